/*
 * Makes and checks salted password hashes: getEncryptedPwd puts a fresh random salt in front of
 * the digest, and validPassword reads that salt back from the stored string to recompute and
 * compare.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * 加盐的密码摘要。保存形式为大写十六进制56位：12字节的随机盐 + MD5(盐 + 密码的UTF-8字节)。<br>
 * 云端服务保存的密码也是这个形式。
 */
public class MD5Salt {

	private static final int SALT_LENGTH = 12;

	/**
	 * @return 保存用的密码（每次盐不同）
	 */
	public static String getEncryptedPwd(String password) throws Exception {
		byte[] salt = new byte[SALT_LENGTH];
		new SecureRandom().nextBytes(salt);
		// 24 salt hex characters plus 32 digest hex characters give the 56-character form.
		return HexFormat.of().withUpperCase().formatHex(salt) + digest(salt, password);
	}

	/**
	 * @param password 输入的密码
	 * @param stored 保存的密码（getEncryptedPwd的结果）
	 */
	public static boolean validPassword(String password, String stored) throws Exception {
		// The first 24 characters are the salt; a stored value shorter than that throws.
		byte[] salt = HexFormat.of().parseHex(stored.substring(0, SALT_LENGTH * 2));
		return digest(salt, password).equalsIgnoreCase(stored.substring(SALT_LENGTH * 2));
	}

	private static String digest(byte[] salt, String password) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The salt is hashed before the password, matching the stored layout.
		md.update(salt);
		return HexFormat.of().withUpperCase().formatHex(md.digest(password.getBytes(StandardCharsets.UTF_8)));
	}
}
