/*
 * Base class for validators. It holds the request parameter map that each validation call sets
 * first, plus the args and expression properties, and reads a named field's first value from that
 * map.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.util.Map;

/**
 * 基础校验类，为Java校验器(IValidator)的实现提供基类
 */
public abstract class BaseValidator implements IValidator {
	/**
	 * Every doValidation call replaces this through setParams, so its contents belong to the most
	 * recent call.
	 */
	private Map<String, String[]> params;

	private String[] args;

	private String expression;

	@SuppressWarnings("unchecked")
	public Map getParams() {
		return params;
	}

	@SuppressWarnings("unchecked")
	public void setParams(Map params) {
		this.params = params;
	}

	@Override
	public String[] getArgs() {
		return args;
	}

	@Override
	public void setArgs(String[] args) {
		this.args = args;
	}

	public String[] getValues(String propertyName) {
		return params.get(propertyName);
	}

	/**
	 * Returns only the first submitted value for the field, or null when the field is absent from
	 * the map.
	 */
	public String getValue(String propertyName) {
		String[] vals = getValues(propertyName);
		if (vals != null)
			return vals[0];
		return null;
	}

	@Override
	public String getExpression() {
		return expression;
	}

	@Override
	public void setExpression(String expression) {
		this.expression = expression;
	}
}
