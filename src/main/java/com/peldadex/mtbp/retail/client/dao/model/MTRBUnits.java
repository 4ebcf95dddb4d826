/*
 * Holds a unit's id and name for a shop and business through plain accessors.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_UNITS 表的记录。 */
public class MTRBUnits extends BaseModel {

	private Long businessId;
	/**
	 * shopId is an Integer here while other records use Long, so passing it across needs a
	 * conversion.
	 */
	private Integer shopId;
	private Long unitId;
	private String unitName;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Integer getShopId() { return shopId; }
	public void setShopId(Integer shopId) { this.shopId = shopId; }
	public Long getUnitId() { return unitId; }
	public void setUnitId(Long unitId) { this.unitId = unitId; }
	public String getUnitName() { return unitName; }
	public void setUnitName(String unitName) { this.unitName = unitName; }
}
