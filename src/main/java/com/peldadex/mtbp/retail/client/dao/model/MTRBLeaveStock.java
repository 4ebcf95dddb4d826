/*
 * Describes one outgoing stock movement, with count, mode and price for a product in a business
 * and shop, stored through unchecked getters and setters.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;

/** MT_RB_LEAVE_STOCK 表的记录。 */
public class MTRBLeaveStock extends BaseModel {

	private Long businessId;
	private Integer leaveCount;
	/**
	 * Integer like enterMode in MTRBEnterStock; the meaning of each code is not defined in this
	 * class.
	 */
	private Integer leaveMode;
	/**
	 * BigDecimal keeps the price exact, free of binary floating-point rounding.
	 */
	private BigDecimal leavePrice;
	private Long productId;
	private Long shopId;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Integer getLeaveCount() { return leaveCount; }
	public void setLeaveCount(Integer leaveCount) { this.leaveCount = leaveCount; }
	public Integer getLeaveMode() { return leaveMode; }
	public void setLeaveMode(Integer leaveMode) { this.leaveMode = leaveMode; }
	public BigDecimal getLeavePrice() { return leavePrice; }
	public void setLeavePrice(BigDecimal leavePrice) { this.leavePrice = leavePrice; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
}
