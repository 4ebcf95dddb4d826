/*
 * Holds one line's values keyed by restId, with prices as BigDecimal and counts as Integer. The
 * accessors do no computation or checks.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;
import java.util.Date;

/** MT_RB_SALE_REST_DETAIL 表的记录。 */
public class MTRBSaleRestDetail extends BaseModel {

	private Long businessId;
	/**
	 * discount is an Integer here, whereas MTRBSaleDetail keeps discount as a BigDecimal, so this
	 * field cannot hold a fractional value.
	 */
	private Integer discount;
	/**
	 * guaranteePeriod is free text, and no unit or format is checked.
	 */
	private String guaranteePeriod;
	private BigDecimal memberPrice;
	private BigDecimal originalPrice;
	private Long productId;
	private Long restId;
	private Integer saleCount;
	/**
	 * salePrice is stored beside originalPrice, memberPrice and special. Which of them applies to
	 * a sale is not decided in this class.
	 */
	private BigDecimal salePrice;
	/**
	 * The getter returns the stored mutable Date itself, so changing that object changes this
	 * record.
	 */
	private Date saleTime;
	private Long shopId;
	private BigDecimal special;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Integer getDiscount() { return discount; }
	public void setDiscount(Integer discount) { this.discount = discount; }
	public String getGuaranteePeriod() { return guaranteePeriod; }
	public void setGuaranteePeriod(String guaranteePeriod) { this.guaranteePeriod = guaranteePeriod; }
	public BigDecimal getMemberPrice() { return memberPrice; }
	public void setMemberPrice(BigDecimal memberPrice) { this.memberPrice = memberPrice; }
	public BigDecimal getOriginalPrice() { return originalPrice; }
	public void setOriginalPrice(BigDecimal originalPrice) { this.originalPrice = originalPrice; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Long getRestId() { return restId; }
	public void setRestId(Long restId) { this.restId = restId; }
	public Integer getSaleCount() { return saleCount; }
	public void setSaleCount(Integer saleCount) { this.saleCount = saleCount; }
	public BigDecimal getSalePrice() { return salePrice; }
	public void setSalePrice(BigDecimal salePrice) { this.salePrice = salePrice; }
	public Date getSaleTime() { return saleTime; }
	public void setSaleTime(Date saleTime) { this.saleTime = saleTime; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public BigDecimal getSpecial() { return special; }
	public void setSpecial(BigDecimal special) { this.special = special; }
}
