/*
 * Records the on-hand count of one product in a business and shop; all five values are nullable
 * wrappers, and the accessors neither check nor derive anything.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_INVENTORY 表的记录。 */
public class MTRBInventory extends BaseModel {

	private Long businessId;
	/**
	 * Null means unset, not zero; unboxing a null count throws NullPointerException.
	 */
	private Integer inventoryCount;
	private Long inventoryId;
	private Long productId;
	private Long shopId;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Integer getInventoryCount() { return inventoryCount; }
	public void setInventoryCount(Integer inventoryCount) { this.inventoryCount = inventoryCount; }
	public Long getInventoryId() { return inventoryId; }
	public void setInventoryId(Long inventoryId) { this.inventoryId = inventoryId; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
}
