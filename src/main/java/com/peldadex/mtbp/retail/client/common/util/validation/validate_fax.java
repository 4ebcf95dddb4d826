package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_fax extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入有效的传真号码！";
	}

	@Override
	public String getRegEx() {
		// Same form as a fixed-line phone number.
		return "^(0[0-9]{2,3}-?)?[0-9]{7,8}(-[0-9]{1,6})?$";
	}

}
