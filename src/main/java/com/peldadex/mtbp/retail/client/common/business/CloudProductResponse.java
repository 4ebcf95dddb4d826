/*
 * Jackson target for the lookup answer. The only field read is sdkProductGuess, and any other JSON
 * property is skipped through ignoreUnknown, so additional server fields do not break parsing.
 */
package com.peldadex.mtbp.retail.client.common.business;

import java.math.BigDecimal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 云端商品查询结果：{"sdkProductGuess":{"productName":"…","sellPrice":12.50}}。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudProductResponse {

	/**
	 * Null when the answer has no sdkProductGuess object, so callers must check it before reading
	 * the name or price.
	 */
	private SdkProductGuess sdkProductGuess;

	public SdkProductGuess getSdkProductGuess() {
		return sdkProductGuess;
	}

	public void setSdkProductGuess(SdkProductGuess sdkProductGuess) {
		this.sdkProductGuess = sdkProductGuess;
	}

	/** 推测的商品：名称与售价（售价可为 null）。 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SdkProductGuess {

		private String productName;
		private BigDecimal sellPrice;

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public BigDecimal getSellPrice() {
			return sellPrice;
		}

		public void setSellPrice(BigDecimal sellPrice) {
			this.sellPrice = sellPrice;
		}
	}
}
