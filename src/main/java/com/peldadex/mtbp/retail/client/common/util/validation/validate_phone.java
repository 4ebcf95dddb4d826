package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_phone extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入有效的电话号码！";
	}

	@Override
	public String getRegEx() {
		// Optional area code, 7 or 8 digits, optional extension: "010-12345678-123".
		return "^(0[0-9]{2,3}-?)?[0-9]{7,8}(-[0-9]{1,6})?$";
	}

}
