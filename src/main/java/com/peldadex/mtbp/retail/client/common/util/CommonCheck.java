/*
 * Two regex checks on imported text; each throws on a null string rather than returning false.
 */
package com.peldadex.mtbp.retail.client.common.util;

/**
 * 导入数据的格式检查
 */
public class CommonCheck {

	/** 非负金额，最多两位小数，如"12"、"12.5"、"0.99"；"012"、"1.234"不是 */
	public static final String MONEY = "(0|[1-9][0-9]*)(\\.[0-9]{1,2})?";

	public static boolean checkMoney(String s) {
		return s.matches(MONEY);
	}

	/**
	 * 1到maxLength位的数字
	 */
	public static boolean checkIntegerLength(String s, int maxLength) {
		// maxLength must be at least 1, since {1,0} is an invalid range; with 3, "007" passes and
		// "1234" fails.
		return s.matches("[0-9]{1," + maxLength + "}");
	}
}
