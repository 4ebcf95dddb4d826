/*
 * Accepts one or more ASCII letters only: "abc" passes, while "abc1" fails.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_alpha extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入英文字母！";
	}

	@Override
	public String getRegEx() {
		return "^[a-zA-Z]+$";
	}

}
