/*
 * Checks that a value parses as a date under the expression pattern, which defaults to yyyy-MM-dd;
 * an absent or empty value passes.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.text.SimpleDateFormat;
import java.util.Map;

public class validate_date extends BaseValidator {

	@Override
	public String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args) {
		super.setParams(params);
		String val = this.getValue(propertyName);
		String exp = this.getExpression();
		if (exp == null)
			exp = "yyyy-MM-dd";
		if (val != null && val.length() > 0) {
			// Any exception here returns the message that names the expected format, including one
			// thrown for an invalid pattern.
			try {
				SimpleDateFormat format = new SimpleDateFormat(exp);
				format.parse(val);
			} catch (Exception e) {
				return caption + "的输入值不是有效的日期,正确格式为:" + exp + "！";
			}
		}
		return null;
	}

}
