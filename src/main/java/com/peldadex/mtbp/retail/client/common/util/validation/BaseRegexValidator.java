/*
 * Checks one form value against a regular expression that the subclass supplies. An absent or
 * empty value passes, and a value that does not match returns the caption followed by the subclass
 * message.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.util.Map;

public abstract class BaseRegexValidator extends BaseValidator {
	@Override
	public String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args) {
		super.setParams(params);
		String val = this.getValue(propertyName);
		if (val != null && val.length() > 0) {
			// String.matches tests the whole value, so a value that only partly matches still
			// fails.
			if (val.matches(this.getRegEx()) == false)
				return caption + this.getMessage();
		}
		return null;
	}

	public abstract String getRegEx();

	public abstract String getMessage();
}
