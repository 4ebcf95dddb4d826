/*
 * Accepts only characters in the range U+4E00 to U+9FA5, so letters, digits and spaces fail.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

public class validate_chinese extends BaseRegexValidator {

	@Override
	public String getMessage() {
		return "只能输入汉字！";
	}

	@Override
	public String getRegEx() {
		return "^[\u4E00-\u9FA5]+$";
	}

}
