package com.peldadex.mtbp.retail.client.common.util.validation;

import java.math.BigDecimal;
import java.util.Map;

public class min_value extends BaseValidator {

	@Override
	public String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args) {
		super.setParams(params);
		String val = this.getValue(propertyName);
		if (val != null && val.trim().length() > 0) {
			// The limit is args[0]. A value that is not a number is left to the format rules.
			// "1" against min_value-1 passes, "0.5" fails.
			try {
				BigDecimal limit = new BigDecimal(args[0]);
				if (new BigDecimal(val.trim()).compareTo(limit) < 0) {
					return caption + "不能小于" + args[0] + "！";
				}
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

}
