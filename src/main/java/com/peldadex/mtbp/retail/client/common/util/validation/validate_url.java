package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_url extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入有效的网址！";
	}

	@Override
	public String getRegEx() {
		// Host with at least one dot, optional http(s) scheme, port and path.
		return "^(https?://)?[\\w-]+(\\.[\\w-]+)+(:[0-9]+)?(/\\S*)?$";
	}

}
