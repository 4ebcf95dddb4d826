/*
 * Checked exception for a failed cloud lookup; the two-argument constructor keeps the underlying
 * I/O or URI error as its cause.
 */
package com.peldadex.mtbp.retail.client.common.exception;

/**
 * 云端条码商品查询失败（条码未知、key或签名错误、通信错误）
 */
public class CloudLookupException extends Exception {

	private static final long serialVersionUID = 1L;

	public CloudLookupException(String message) {
		super(message);
	}

	public CloudLookupException(String message, Throwable cause) {
		super(message, cause);
	}
}
