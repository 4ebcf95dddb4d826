/*
 * Fails a shelf life value whose trimmed length is greater than a fixed limit of 5; an absent or
 * empty value passes.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.util.Map;

public class shelfLife_max_length extends BaseValidator {

	@Override
	public String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args) {
		super.setParams(params);
		String val = this.getValue(propertyName);		
		int max = 0;
		try {
			max = val.trim().length();
		} catch (Exception e) {
		}
		max = 5;
		if (val != null && val.length() > 0) {
			// Only length is checked, not content: "123456" fails, while "abcde" passes.
			if (val.trim().length() > 0 && val.trim().length() > max) {
				return caption + "的长度不能大于" + max + ", 当前长度为" + val.trim().length()+"！";
			}

		}
		return null;
	}

}
