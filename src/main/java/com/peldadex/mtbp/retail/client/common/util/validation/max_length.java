/*
 * Fails when the trimmed value is longer than the limit given in args[0]; absent, empty and blank
 * values pass.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.util.Map;

public class max_length extends BaseValidator {

	@Override
	public String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args) {
		super.setParams(params);
		String val = this.getValue(propertyName);
		int max = 0;
		// If args[0] is missing or is not an integer, max stays 0, so any non-blank value fails.
		try {
			max = Integer.parseInt(args[0]);
		} catch (Exception e) {
		}
		if (val != null && val.length() > 0) {
			if (val.trim().length() > 0 && val.trim().length() > max) {
				return caption + "的最大长度为" + max + ", 当前长度为" + val.trim().length() + "！";
			}

		}
		return null;
	}

}
