/*
 * Small BigDecimal helpers for prices: format checks, multiplication and rounding to a scale.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 价格计算：乘法与按小数位数的四舍五入、舍去、进位
 */
public class NumberMath {

	/**
	 * 非负数字，如"0.85"、"12"
	 */
	public static boolean isNumeric(String s) {
		// Digits with an optional fraction only: "12" and "0.85" pass, while "-1", ".5" and "1e3"
		// fail.
		return s.matches("[0-9]+(\\.[0-9]+)?");
	}

	/**
	 * 非负金额，最多两位小数
	 */
	public static boolean isMoney(String s) {
		return CommonCheck.checkMoney(s);
	}

	public static BigDecimal mul(BigDecimal value, BigDecimal value2) {
		return value.multiply(value2);
	}

	public static BigDecimal round(BigDecimal value, int scale) {
		// HALF_UP: 2.345 at scale 2 becomes 2.35.
		return value.setScale(scale, RoundingMode.HALF_UP);
	}

	public static BigDecimal floor(BigDecimal value, int scale) {
		// FLOOR goes toward negative infinity: at scale 2, -2.341 becomes -2.35 and 2.349 becomes
		// 2.34.
		return value.setScale(scale, RoundingMode.FLOOR);
	}

	public static BigDecimal ceil(BigDecimal value, int scale) {
		return value.setScale(scale, RoundingMode.CEILING);
	}
}
