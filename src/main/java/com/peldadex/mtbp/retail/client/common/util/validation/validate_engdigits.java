/*
 * Regex rule that accepts only ASCII letters and digits, such as "AB12345678".
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_engdigits extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入英文字母或数字！";
	}

	@Override
	public String getRegEx() {
		// Needs at least one character; "AB-123" fails on its hyphen.
		return "^[a-zA-Z0-9]+$";
	}

}
