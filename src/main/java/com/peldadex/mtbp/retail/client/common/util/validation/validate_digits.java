/*
 * Accepts positive integers with no leading zero: "10" passes, while "0" and "05" fail.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_digits extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入大于0的整数！";
	}

	@Override
	public String getRegEx() {
		return "^[1-9][0-9]*$";
	}

}
