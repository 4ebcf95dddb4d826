/*
 * Brand record with audit fields from BaseModel, scoped by business and shop ids.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_BRAND 表的记录。 */
public class MTRBBrand extends BaseModel {

	private Long brandId;
	private String brandName;
	private Long businessId;
	/**
	 * Integer here, while the brand and business ids are Long.
	 */
	private Integer shopId;

	public Long getBrandId() { return brandId; }
	public void setBrandId(Long brandId) { this.brandId = brandId; }
	public String getBrandName() { return brandName; }
	public void setBrandName(String brandName) { this.brandName = brandName; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Integer getShopId() { return shopId; }
	public void setShopId(Integer shopId) { this.shopId = shopId; }
}
