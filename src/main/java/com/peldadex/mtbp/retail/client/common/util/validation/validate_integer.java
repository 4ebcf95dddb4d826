package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_integer extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入整数！";
	}

	@Override
	public String getRegEx() {
		// Whole numbers, zero and negatives included; "007" and "1.0" fail.
		return "^(0|-?[1-9][0-9]*)$";
	}

}
