/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * @return 文字列（UTF-8）的MD5，小写十六进制32位
	 */
	public String MD5Encode(String text) {
		try {
			// A fixed UTF-8 encoding keeps digests of non-ASCII text independent of the platform
			// charset.
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
