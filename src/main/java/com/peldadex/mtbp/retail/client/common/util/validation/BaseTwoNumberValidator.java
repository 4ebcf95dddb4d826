/*
 * Splits the validator expression at a hyphen into two number strings, for validators that take a
 * min-max range.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

public abstract class BaseTwoNumberValidator extends BaseValidator {
	public String[] parseTwoNumberArgs() {
		String exp = super.getExpression();
		String[] result = new String[2];
		// A leading minus marks a negative first number, so the split point is searched from index
		// 1: "-5-10" gives "-5" and "10", while "3-8" gives "3" and "8".
		if (exp.charAt(0) == '-') {
			// -min2-max2格式
			result[0] = exp.substring(0, exp.indexOf('-', 1));
			result[1] = exp.substring(exp.indexOf('-', 1) + 1);
		} else {
			// min1-max1 格式
			result[0] = exp.substring(0, exp.indexOf('-'));
			result[1] = exp.substring(exp.indexOf('-') + 1);
		}
		return result;
	}
}
