/*
 * Checked exception carrying only a message; no cause is kept.
 */
package com.peldadex.mtbp.retail.client.common;

/**
 * 客户端处理中的错误，信息用于向用户显示
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientException(String message) {
		super(message);
	}
}
