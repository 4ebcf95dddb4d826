/*
 * Holds one product's pauseInventoryCount for a shop and business through plain accessors, and all
 * fields are null until set.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_STOCK_INVENTORY_DETAIL_TEMP 表的记录。 */
public class MTRBStockInventoryDetailTemp extends BaseModel {

	private Long businessId;
	/**
	 * The count is an Integer, so an unset count is null rather than 0, and code that unboxes it
	 * to int must check for null first.
	 */
	private Integer pauseInventoryCount;
	private Long productId;
	private Long shopId;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Integer getPauseInventoryCount() { return pauseInventoryCount; }
	public void setPauseInventoryCount(Integer pauseInventoryCount) { this.pauseInventoryCount = pauseInventoryCount; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
}
