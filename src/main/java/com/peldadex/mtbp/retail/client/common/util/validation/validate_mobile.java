/*
 * Pattern and message for an eleven-digit mobile number, picked by class name from a rule string.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_mobile extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入11位手机号码！";
	}

	@Override
	public String getRegEx() {
		// Eleven digits starting with 1.
		return "^1[0-9]{10}$";
	}

}
