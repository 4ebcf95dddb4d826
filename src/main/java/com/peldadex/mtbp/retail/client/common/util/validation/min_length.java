/*
 * Fails when a non-blank value's trimmed length is below the limit given in args[0]. Absent, empty
 * and blank values pass, so this check does not catch emptiness.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.util.Map;

public class min_length extends BaseValidator {

	@Override
	public String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args) {
		super.setParams(params);
		String val = this.getValue(propertyName);
		int min = 0;
		try {
			// If args[0] is missing or is not an integer, min stays 0 and no value fails.
			min = Integer.parseInt(args[0]);
		} catch (Exception e) {
		}
		if (val != null && val.length() > 0) {
			if (val.trim().length() > 0 && val.trim().length() < min) {
				return caption + "的长度不能小于" + min + ", 当前长度为" + val.trim().length() + "！";
			}
		}
		return null;
	}

}
