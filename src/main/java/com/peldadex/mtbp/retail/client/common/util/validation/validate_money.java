package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_money extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入有效金额（最多两位小数）！";
	}

	@Override
	public String getRegEx() {
		// Zero or more without leading zeros, at most 2 decimals; "012" and "1.234" fail.
		return "^(0|[1-9][0-9]*)(\\.[0-9]{1,2})?$";
	}

}
