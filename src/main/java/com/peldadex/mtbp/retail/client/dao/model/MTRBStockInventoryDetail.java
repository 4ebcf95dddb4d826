/*
 * Holds per-product counts for a shop and business through plain accessors.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_STOCK_INVENTORY_DETAIL 表的记录。 */
public class MTRBStockInventoryDetail extends BaseModel {

	private Long businessId;
	/**
	 * differenceCount is stored, not computed. Nothing here derives it from enterCount and
	 * inventoryCount, so a record with 10 and 8 keeps whatever difference was set, and the sign
	 * convention is left to the caller.
	 */
	private Integer differenceCount;
	private Integer enterCount;
	private Integer inventoryCount;
	private Long productId;
	private Long shopId;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Integer getDifferenceCount() { return differenceCount; }
	public void setDifferenceCount(Integer differenceCount) { this.differenceCount = differenceCount; }
	public Integer getEnterCount() { return enterCount; }
	public void setEnterCount(Integer enterCount) { this.enterCount = enterCount; }
	public Integer getInventoryCount() { return inventoryCount; }
	public void setInventoryCount(Integer inventoryCount) { this.inventoryCount = inventoryCount; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
}
