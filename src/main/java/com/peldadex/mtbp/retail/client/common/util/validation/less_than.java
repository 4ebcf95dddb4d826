/*
 * Requires the field's value to be strictly less than the value of the field named by args[0]. The
 * optional args[1] gives that field's caption, and the check is skipped if either value is missing
 * or empty.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.util.Map;

public class less_than extends BaseValidator {

	@Override
	public String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args) {
		super.setParams(params);
		String val1 = this.getValue(propertyName);
		String val2 = this.getValue(args[0]);
		String caption2 = null;
		if (args.length > 1)
			caption2 = args[1];

		if (val1 != null && val1.length() > 0) {
			if (val2 != null && val2.length() > 0) {
				boolean isInvalid = false;
				// When both values parse as doubles they are compared as numbers, so "9" is less
				// than "10". If either fails to parse, the comparison falls back to string order,
				// where "9" is not less than "10".
				try {
					isInvalid = (Double.parseDouble(val1) >= Double
							.parseDouble(val2));
				} catch (Exception e) {
					isInvalid = (val1.compareTo(val2) >= 0);
				}
				// Equal values also fail, since the test is greater than or equal.
				if (isInvalid) {
					if (caption2 != null) {
						return caption + "的输入值" + val1 + "必须小于" + caption2
								+ "的值" + val2 + "！";
					} else {
						return caption + "的输入值" + val1 + "必须小于前面的值" + val2
								+ "！";
					}
				}
			}
		}
		return null;
	}

}
