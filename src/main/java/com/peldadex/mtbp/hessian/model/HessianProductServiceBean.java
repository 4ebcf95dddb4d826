/*
 * Serializable holder for a product looked up by bar code: the caller sets barCode, and the
 * product, category, brand and template names come back as plain strings. Nothing is checked or
 * derived, and unset properties stay null.
 */
package com.peldadex.mtbp.hessian.model;

import java.io.Serializable;

/**
 * 云端商品信息查询的参数与结果（按条码）。
 */
public class HessianProductServiceBean implements Serializable {

	/**
	 * Keep this value fixed so serialized instances stay readable after the class is rebuilt.
	 */
	private static final long serialVersionUID = -6720913650418213386L;

	private String barCode;
	private String productName;
	private String categoryName;
	private String brandName;
	private String templateName;

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

}
