/*
 * Contract for a field validator: doValidation returns a message on failure or null on success.
 * Each validator also carries an expression and args that configure its check.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.util.Map;

/**
 * Java校验器接口
 * 
 * <pre>
 * expression:表达式，例如日期的格式
 * args: 参数，用以进行实际的验证。例如，最大长度的最大值
 * </pre>
 */
public interface IValidator {
	/**
	 * 校验指定属性的值
	 * 
	 * @return 校验失败时的提示信息，校验通过时返回null
	 */
	String doValidation(String propertyName, String caption,
			Map<String, String[]> params, String... args);

	String[] getArgs();

	void setArgs(String[] args);

	String getExpression();

	void setExpression(String expression);
}
