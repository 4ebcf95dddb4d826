/*
 * Holds a shop id, a name and a computeId, each null until its setter runs. The accessors store
 * and return values unchanged, with no checks.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_SHOP 表的记录。 */
public class MTRBShop extends BaseModel {

	private Long computeId;
	private Long shopId;
	private String shopName;

	public Long getComputeId() { return computeId; }
	public void setComputeId(Long computeId) { this.computeId = computeId; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public String getShopName() { return shopName; }
	public void setShopName(String shopName) { this.shopName = shopName; }
}
