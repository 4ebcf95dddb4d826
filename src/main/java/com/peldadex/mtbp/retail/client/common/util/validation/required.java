/*
 * Fails when the field is absent, empty or only whitespace, returning the caption with a not-empty
 * message; any other value passes.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.util.Map;

public class required extends BaseValidator {

	@Override
	public String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args) {
		super.setParams(params);
		String val = this.getValue(propertyName);
		if (val == null || val.length() == 0 || val.trim().length() == 0) {
			return caption + "不能为空！";
		}
		return null;
	}

}
