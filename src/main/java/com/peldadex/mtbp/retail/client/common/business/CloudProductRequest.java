/*
 * Immutable holder of the app key, secret and bar code for one lookup; CloudProductClient puts the
 * key and bar code in the query and uses the secret only to build the sign.
 */
package com.peldadex.mtbp.retail.client.common.business;

/**
 * 云端商品查询请求：应用 key、secret 与条码。
 */
public class CloudProductRequest {

	private final String appKey;
	private final String appSecret;
	private final String barcode;

	public CloudProductRequest(String appKey, String appSecret, String barcode) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.barcode = barcode;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getBarcode() {
		return barcode;
	}
}
