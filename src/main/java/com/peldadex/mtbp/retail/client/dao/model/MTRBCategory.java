/*
 * Category record with audit fields from BaseModel, scoped by business and shop ids.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_CATEGORY 表的记录。 */
public class MTRBCategory extends BaseModel {

	private Long businessId;
	private Long categoryId;
	private String categoryName;
	/**
	 * Integer here, while the category and business ids are Long.
	 */
	private Integer shopId;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Long getCategoryId() { return categoryId; }
	public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
	public String getCategoryName() { return categoryName; }
	public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
	public Integer getShopId() { return shopId; }
	public void setShopId(Integer shopId) { this.shopId = shopId; }
}
