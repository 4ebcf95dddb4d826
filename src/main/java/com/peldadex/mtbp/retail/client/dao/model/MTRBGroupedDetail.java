/*
 * Carries a product's entry count and price within a business and shop, together with a
 * storeBarcode, as a plain bean with unchecked accessors.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;

/** MT_RB_GROUPED_DETAIL 表的记录。 */
public class MTRBGroupedDetail extends BaseModel {

	private Long businessId;
	private Integer enterCount;
	/**
	 * Typed String here, whereas MTRBEnterStock holds enterMode as Integer, so moving a value
	 * between the two needs an explicit conversion.
	 */
	private String enterMode;
	/**
	 * Stored as given; the BigDecimal keeps whatever scale it was set with and is not normalised.
	 */
	private BigDecimal enterPrice;
	private Long productId;
	private String productName;
	private Long shopId;
	private String storeBarcode;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Integer getEnterCount() { return enterCount; }
	public void setEnterCount(Integer enterCount) { this.enterCount = enterCount; }
	public String getEnterMode() { return enterMode; }
	public void setEnterMode(String enterMode) { this.enterMode = enterMode; }
	public BigDecimal getEnterPrice() { return enterPrice; }
	public void setEnterPrice(BigDecimal enterPrice) { this.enterPrice = enterPrice; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public String getStoreBarcode() { return storeBarcode; }
	public void setStoreBarcode(String storeBarcode) { this.storeBarcode = storeBarcode; }
}
