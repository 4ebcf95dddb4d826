/*
 * Describes one stock-entry record for a product, combining quantity, price, batch and shelf-life
 * values with optional embedded brand and category objects. Accessors store and return fields as
 * given without copying, so the Date values and nested objects are shared with whoever set them.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;
import java.util.Date;

/** MT_RB_ENTER_STOCK 表的记录。 */
public class MTRBEnterStock extends BaseModel {

	/**
	 * Brand and category are carried as whole objects alongside the plain categoryId, and nothing
	 * here keeps category and categoryId in agreement.
	 */
	private MTRBBrand brand;
	private Long businessId;
	private MTRBCategory category;
	private Long categoryId;
	/**
	 * Integer, so a missing count is null rather than 0; callers doing arithmetic must check for
	 * null before unboxing.
	 */
	private Integer enterCount;
	private Long enterStockId;
	private Integer enterMode;
	/**
	 * BigDecimal keeps the price exact; BigDecimal.equals also compares scale, so 1.0 and 1.00 are
	 * unequal under equals while compareTo treats them as equal.
	 */
	private BigDecimal enterPrice;
	/**
	 * java.util.Date is mutable and is stored by reference, so changing a Date after passing it to
	 * a setter also changes this record.
	 */
	private Date expiredDate;
	/**
	 * Period and unit are kept as separate fields, and no expiry is computed from productionDate
	 * here, so expiredDate is set independently.
	 */
	private Integer guaranteePeriod;
	private String guaranteeUnit;
	private Date operateEndTime;
	private Date operateStartTime;
	private Long productId;
	private String productName;
	private Date productionDate;
	private String purchaseBatch;
	private Long shopId;
	private Long supplierId;

	public MTRBBrand getBrand() { return brand; }
	public void setBrand(MTRBBrand brand) { this.brand = brand; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public MTRBCategory getCategory() { return category; }
	public void setCategory(MTRBCategory category) { this.category = category; }
	public Long getCategoryId() { return categoryId; }
	public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
	public Integer getEnterCount() { return enterCount; }
	public void setEnterCount(Integer enterCount) { this.enterCount = enterCount; }
	public Long getEnterStockId() { return enterStockId; }
	public void setEnterStockId(Long enterStockId) { this.enterStockId = enterStockId; }
	public Integer getEnterMode() { return enterMode; }
	public void setEnterMode(Integer enterMode) { this.enterMode = enterMode; }
	public BigDecimal getEnterPrice() { return enterPrice; }
	public void setEnterPrice(BigDecimal enterPrice) { this.enterPrice = enterPrice; }
	public Date getExpiredDate() { return expiredDate; }
	public void setExpiredDate(Date expiredDate) { this.expiredDate = expiredDate; }
	public Integer getGuaranteePeriod() { return guaranteePeriod; }
	public void setGuaranteePeriod(Integer guaranteePeriod) { this.guaranteePeriod = guaranteePeriod; }
	public String getGuaranteeUnit() { return guaranteeUnit; }
	public void setGuaranteeUnit(String guaranteeUnit) { this.guaranteeUnit = guaranteeUnit; }
	public Date getOperateEndTime() { return operateEndTime; }
	public void setOperateEndTime(Date operateEndTime) { this.operateEndTime = operateEndTime; }
	public Date getOperateStartTime() { return operateStartTime; }
	public void setOperateStartTime(Date operateStartTime) { this.operateStartTime = operateStartTime; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public Date getProductionDate() { return productionDate; }
	public void setProductionDate(Date productionDate) { this.productionDate = productionDate; }
	public String getPurchaseBatch() { return purchaseBatch; }
	public void setPurchaseBatch(String purchaseBatch) { this.purchaseBatch = purchaseBatch; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public Long getSupplierId() { return supplierId; }
	public void setSupplierId(Long supplierId) { this.supplierId = supplierId; }
}
