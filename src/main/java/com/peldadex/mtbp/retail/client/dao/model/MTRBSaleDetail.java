/*
 * Holds one sale line. Prices and amounts are BigDecimal, counts and points are Integer, and most
 * ids are Long. A nested MTRBUnits sits beside flat unitId and unitName copies. The accessors only
 * store and return values. None of them links this line to its MTRBSale, recomputes saleAmount
 * from price and count, or keeps the unit fields in step.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;
import java.util.Date;

/** MT_RB_SALE_DETAIL 表的记录。 */
public class MTRBSaleDetail extends BaseModel {

	private String barcode;
	private Long businessId;
	private String categoryName;
	/**
	 * No scale or range is enforced on discount here, and its relation to originalPrice and
	 * salePrice is not computed in this class.
	 */
	private BigDecimal discount;
	private BigDecimal enterPrice;
	private String flag;
	private BigDecimal originalPrice;
	private Long productId;
	private String productName;
	/**
	 * returnCount is a separate Integer, and nothing in this class subtracts it from saleCount.
	 */
	private Integer returnCount;
	/**
	 * saleAmount is stored, not derived. A line with salePrice 2.50 and saleCount 4 holds whatever
	 * amount was set, which need not be 10.00.
	 */
	private BigDecimal saleAmount;
	/**
	 * saleCd is an Integer code and saleCdName holds text for it. The two are set independently,
	 * and nothing here keeps them matched.
	 */
	private Integer saleCd;
	private String saleCdName;
	private Integer saleCount;
	private Long saleDetailId;
	private Long saleId;
	private Integer salePoints;
	/**
	 * BigDecimal.equals is scale-sensitive, so comparing salePrice values with equals treats 2.5
	 * and 2.50 as different, while compareTo treats them as equal.
	 */
	private BigDecimal salePrice;
	private Date saleTime;
	private Long shopId;
	/**
	 * specificationId is a String, although most other ids in this class are Long.
	 */
	private String specificationId;
	private String storeBarcode;
	private Long unitId;
	private String unitName;
	/**
	 * units is an object reference that can disagree with unitId and unitName, because each of the
	 * three has its own setter.
	 */
	private MTRBUnits units;
	private String userName;

	public String getBarcode() { return barcode; }
	public void setBarcode(String barcode) { this.barcode = barcode; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public String getCategoryName() { return categoryName; }
	public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
	public BigDecimal getDiscount() { return discount; }
	public void setDiscount(BigDecimal discount) { this.discount = discount; }
	public BigDecimal getEnterPrice() { return enterPrice; }
	public void setEnterPrice(BigDecimal enterPrice) { this.enterPrice = enterPrice; }
	public String getFlag() { return flag; }
	public void setFlag(String flag) { this.flag = flag; }
	public BigDecimal getOriginalPrice() { return originalPrice; }
	public void setOriginalPrice(BigDecimal originalPrice) { this.originalPrice = originalPrice; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public Integer getReturnCount() { return returnCount; }
	public void setReturnCount(Integer returnCount) { this.returnCount = returnCount; }
	public BigDecimal getSaleAmount() { return saleAmount; }
	public void setSaleAmount(BigDecimal saleAmount) { this.saleAmount = saleAmount; }
	public Integer getSaleCd() { return saleCd; }
	public void setSaleCd(Integer saleCd) { this.saleCd = saleCd; }
	public String getSaleCdName() { return saleCdName; }
	public void setSaleCdName(String saleCdName) { this.saleCdName = saleCdName; }
	public Integer getSaleCount() { return saleCount; }
	public void setSaleCount(Integer saleCount) { this.saleCount = saleCount; }
	public Long getSaleDetailId() { return saleDetailId; }
	public void setSaleDetailId(Long saleDetailId) { this.saleDetailId = saleDetailId; }
	public Long getSaleId() { return saleId; }
	public void setSaleId(Long saleId) { this.saleId = saleId; }
	public Integer getSalePoints() { return salePoints; }
	public void setSalePoints(Integer salePoints) { this.salePoints = salePoints; }
	public BigDecimal getSalePrice() { return salePrice; }
	public void setSalePrice(BigDecimal salePrice) { this.salePrice = salePrice; }
	public Date getSaleTime() { return saleTime; }
	public void setSaleTime(Date saleTime) { this.saleTime = saleTime; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public String getSpecificationId() { return specificationId; }
	public void setSpecificationId(String specificationId) { this.specificationId = specificationId; }
	public String getStoreBarcode() { return storeBarcode; }
	public void setStoreBarcode(String storeBarcode) { this.storeBarcode = storeBarcode; }
	public Long getUnitId() { return unitId; }
	public void setUnitId(Long unitId) { this.unitId = unitId; }
	public String getUnitName() { return unitName; }
	public void setUnitName(String unitName) { this.unitName = unitName; }
	public MTRBUnits getUnits() { return units; }
	public void setUnits(MTRBUnits units) { this.units = units; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
