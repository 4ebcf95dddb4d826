/*
 * Pattern and message for a QQ number, picked by class name from a rule string.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_qq extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入有效的QQ号码！";
	}

	@Override
	public String getRegEx() {
		// 5 to 11 digits, not starting with 0.
		return "^[1-9][0-9]{4,10}$";
	}

}
