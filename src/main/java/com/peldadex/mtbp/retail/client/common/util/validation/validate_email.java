package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_email extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入有效的邮箱地址！";
	}

	@Override
	public String getRegEx() {
		// name@domain with at least one dot in the domain.
		return "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
	}

}
