/*
 * Fails when the field's value differs from the value of another field named by args[0]. The check
 * is skipped if either value is missing or empty.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.util.Map;

public class equals extends BaseValidator {

	@Override
	public String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args) {
		super.setParams(params);
		String val1 = this.getValue(propertyName);
		String val2 = this.getValue(args[0]);
		String caption2 = null;
		// The optional args[1] is the other field's caption; without it, the message refers to the
		// earlier input in general terms.
		if (args.length > 1)
			caption2 = args[1];
		if (val1 != null && val1.length() > 0) {
			if (val2 != null && val2.length() > 0) {
				// The comparison is exact and case-sensitive, and neither value is trimmed.
				if (!val1.equals(val2)) {
					if (caption2 != null) {
						return caption + "和" + caption2 + "的输入不一致";
					} else {
						return caption + "和前面的输入不一致";
					}
				}
			}
		}
		return null;
	}

}
