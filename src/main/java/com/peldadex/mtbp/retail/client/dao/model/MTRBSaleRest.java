/*
 * Holds a set of sale values with plain accessors that store and return them unchanged, and every
 * field starts null.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;

/** MT_RB_SALE_REST 表的记录。 */
public class MTRBSaleRest extends BaseModel {

	private Long businessId;
	/**
	 * cardId is an Integer here but a String in MTRBSale, so values moved between the two need
	 * converting.
	 */
	private Integer cardId;
	/**
	 * paymentMode is a String here, while MTRBSale uses an Integer for the field of the same name.
	 */
	private String paymentMode;
	private String receiptNo;
	/**
	 * MTRBSaleRestDetail carries a restId of the same type, but this class holds no list of those
	 * details.
	 */
	private Long restId;
	private BigDecimal saleAmount;
	private Integer saleCount;
	private Integer salePoints;
	private Long shopId;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Integer getCardId() { return cardId; }
	public void setCardId(Integer cardId) { this.cardId = cardId; }
	public String getPaymentMode() { return paymentMode; }
	public void setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; }
	public String getReceiptNo() { return receiptNo; }
	public void setReceiptNo(String receiptNo) { this.receiptNo = receiptNo; }
	public Long getRestId() { return restId; }
	public void setRestId(Long restId) { this.restId = restId; }
	public BigDecimal getSaleAmount() { return saleAmount; }
	public void setSaleAmount(BigDecimal saleAmount) { this.saleAmount = saleAmount; }
	public Integer getSaleCount() { return saleCount; }
	public void setSaleCount(Integer saleCount) { this.saleCount = saleCount; }
	public Integer getSalePoints() { return salePoints; }
	public void setSalePoints(Integer salePoints) { this.salePoints = salePoints; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
}
