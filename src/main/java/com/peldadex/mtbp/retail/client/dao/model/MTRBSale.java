/*
 * Holds one sale's header values, its detail lines in saleDetailList, and fields such as
 * startSearchTime, endSearchTime and checkCondition beside them. Every accessor stores or returns
 * the value as given. Nothing here computes totals, checks the time window, or keeps the detail
 * list in step with saleCount or saleAmount.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** MT_RB_SALE 表的记录。 */
public class MTRBSale extends BaseModel {

	private Long businessId;
	/**
	 * cardId is a String here, while MTRBSaleRest keeps its cardId as an Integer, so copying
	 * between the two needs a conversion.
	 */
	private String cardId;
	private String checkCondition;
	private String constantValue;
	private Date endSearchTime;
	/**
	 * paymentMode is an Integer here but a String in MTRBSaleRest, and the codes it may take are
	 * not fixed by this class.
	 */
	private Integer paymentMode;
	private String receiptNo;
	private BigDecimal saleAmount;
	/**
	 * saleAmountSum is held apart from saleAmount. This class never derives it from that field or
	 * from the detail lines, so whoever fills the record sets both.
	 */
	private BigDecimal saleAmountSum;
	private Integer saleCount;
	/**
	 * The list is kept by reference: the setter stores the caller's list and the getter returns
	 * it. A null value only means none was set.
	 */
	private List<MTRBSaleDetail> saleDetailList;
	private Long saleId;
	private Integer salePoints;
	private Date saleTime;
	private Long saleUserId;
	private String saleUserName;
	private Long shopId;
	private Date startSearchTime;
	/**
	 * totalDiscount is an Integer, unlike the BigDecimal discount on MTRBSaleDetail, so it cannot
	 * hold a fractional value.
	 */
	private Integer totalDiscount;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public String getCardId() { return cardId; }
	public void setCardId(String cardId) { this.cardId = cardId; }
	public String getCheckCondition() { return checkCondition; }
	public void setCheckCondition(String checkCondition) { this.checkCondition = checkCondition; }
	public String getConstantValue() { return constantValue; }
	public void setConstantValue(String constantValue) { this.constantValue = constantValue; }
	public Date getEndSearchTime() { return endSearchTime; }
	public void setEndSearchTime(Date endSearchTime) { this.endSearchTime = endSearchTime; }
	public Integer getPaymentMode() { return paymentMode; }
	public void setPaymentMode(Integer paymentMode) { this.paymentMode = paymentMode; }
	public String getReceiptNo() { return receiptNo; }
	public void setReceiptNo(String receiptNo) { this.receiptNo = receiptNo; }
	public BigDecimal getSaleAmount() { return saleAmount; }
	public void setSaleAmount(BigDecimal saleAmount) { this.saleAmount = saleAmount; }
	public BigDecimal getSaleAmountSum() { return saleAmountSum; }
	public void setSaleAmountSum(BigDecimal saleAmountSum) { this.saleAmountSum = saleAmountSum; }
	public Integer getSaleCount() { return saleCount; }
	public void setSaleCount(Integer saleCount) { this.saleCount = saleCount; }
	public List<MTRBSaleDetail> getSaleDetailList() { return saleDetailList; }
	public void setSaleDetailList(List<MTRBSaleDetail> saleDetailList) { this.saleDetailList = saleDetailList; }
	public Long getSaleId() { return saleId; }
	public void setSaleId(Long saleId) { this.saleId = saleId; }
	public Integer getSalePoints() { return salePoints; }
	public void setSalePoints(Integer salePoints) { this.salePoints = salePoints; }
	public Date getSaleTime() { return saleTime; }
	public void setSaleTime(Date saleTime) { this.saleTime = saleTime; }
	public Long getSaleUserId() { return saleUserId; }
	public void setSaleUserId(Long saleUserId) { this.saleUserId = saleUserId; }
	public String getSaleUserName() { return saleUserName; }
	public void setSaleUserName(String saleUserName) { this.saleUserName = saleUserName; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public Date getStartSearchTime() { return startSearchTime; }
	public void setStartSearchTime(Date startSearchTime) { this.startSearchTime = startSearchTime; }
	public Integer getTotalDiscount() { return totalDiscount; }
	public void setTotalDiscount(Integer totalDiscount) { this.totalDiscount = totalDiscount; }
}
