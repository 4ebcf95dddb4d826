/*
 * Money rule that reuses the shared pattern string from CommonCheck.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import com.peldadex.mtbp.retail.client.common.util.CommonCheck;

public class validate_money extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入有效金额（最多两位小数）！";
	}

	@Override
	public String getRegEx() {
		// The anchors make the whole input match.
		return "^" + CommonCheck.MONEY + "$";
	}

}
