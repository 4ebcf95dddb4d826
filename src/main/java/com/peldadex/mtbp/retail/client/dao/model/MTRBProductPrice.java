/*
 * Holds the prices for one product in a business and shop, including a special price with a
 * validity period. Money is kept as BigDecimal and period bounds as Date, stored by reference
 * through unchecked accessors. This class only stores the fields; no method here decides whether
 * the special price applies.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;
import java.util.Date;

/** MT_RB_PRODUCT_PRICE 表的记录。 */
public class MTRBProductPrice extends BaseModel {

	private Long businessId;
	private BigDecimal customerPrice;
	/**
	 * enableSpecials is a flag string, not a boolean, so the reader must handle both a null value
	 * and any text it does not expect.
	 */
	private String enableSpecials;
	/**
	 * latestPurchasePrice and latestSalePrice are plain stored values; this class does not update
	 * them when customerPrice changes.
	 */
	private BigDecimal latestPurchasePrice;
	private BigDecimal latestSalePrice;
	private Long priceId;
	private Long productId;
	private Long shopId;
	/**
	 * specials, specialsPeriodStart, specialsPeriodEnd, specialsPeriodWeek and specialsPeriodCateg
	 * are independent fields, and nothing here checks that start precedes end.
	 */
	private BigDecimal specials;
	private String specialsPeriodCateg;
	private Date specialsPeriodEnd;
	private Date specialsPeriodStart;
	private String specialsPeriodWeek;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	/**
	 * BigDecimal is immutable, so sharing the returned value cannot alter this record, whereas the
	 * Date fields can be mutated through a returned reference.
	 */
	public BigDecimal getCustomerPrice() { return customerPrice; }
	public void setCustomerPrice(BigDecimal customerPrice) { this.customerPrice = customerPrice; }
	public String getEnableSpecials() { return enableSpecials; }
	public void setEnableSpecials(String enableSpecials) { this.enableSpecials = enableSpecials; }
	public BigDecimal getLatestPurchasePrice() { return latestPurchasePrice; }
	public void setLatestPurchasePrice(BigDecimal latestPurchasePrice) { this.latestPurchasePrice = latestPurchasePrice; }
	public BigDecimal getLatestSalePrice() { return latestSalePrice; }
	public void setLatestSalePrice(BigDecimal latestSalePrice) { this.latestSalePrice = latestSalePrice; }
	public Long getPriceId() { return priceId; }
	public void setPriceId(Long priceId) { this.priceId = priceId; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public BigDecimal getSpecials() { return specials; }
	public void setSpecials(BigDecimal specials) { this.specials = specials; }
	public String getSpecialsPeriodCateg() { return specialsPeriodCateg; }
	public void setSpecialsPeriodCateg(String specialsPeriodCateg) { this.specialsPeriodCateg = specialsPeriodCateg; }
	public Date getSpecialsPeriodEnd() { return specialsPeriodEnd; }
	public void setSpecialsPeriodEnd(Date specialsPeriodEnd) { this.specialsPeriodEnd = specialsPeriodEnd; }
	public Date getSpecialsPeriodStart() { return specialsPeriodStart; }
	public void setSpecialsPeriodStart(Date specialsPeriodStart) { this.specialsPeriodStart = specialsPeriodStart; }
	public String getSpecialsPeriodWeek() { return specialsPeriodWeek; }
	public void setSpecialsPeriodWeek(String specialsPeriodWeek) { this.specialsPeriodWeek = specialsPeriodWeek; }
}
