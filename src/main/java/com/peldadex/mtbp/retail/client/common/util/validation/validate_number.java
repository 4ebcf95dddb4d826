package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_number extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入数字！";
	}

	@Override
	public String getRegEx() {
		// A plain decimal number such as "0.85" or "-2"; ".5" and "1e3" fail.
		return "^-?[0-9]+(\\.[0-9]+)?$";
	}

}
