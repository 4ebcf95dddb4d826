/*
 * Holds member card details returned by the server as JSON: balance, points, discount, card type
 * and status. It does not extend BaseModel, so it carries no common fields from there, and nothing
 * here parses or checks values.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;

/** 会员卡信息（服务器返回的 JSON）。 */
public class MTRBMember {

	private BigDecimal balance;
	private String cardId;
	private String cardTypeName;
	private Integer currentPoint;
	private String customerName;
	/**
	 * Integer fields stay null when absent rather than defaulting to 0, so callers must check
	 * before unboxing; how discount and pointProportion are scaled is not defined here.
	 */
	private Integer discount;
	private Integer pointProportion;
	private String status;

	public BigDecimal getBalance() { return balance; }
	public void setBalance(BigDecimal balance) { this.balance = balance; }
	public String getCardId() { return cardId; }
	public void setCardId(String cardId) { this.cardId = cardId; }
	public String getCardTypeName() { return cardTypeName; }
	public void setCardTypeName(String cardTypeName) { this.cardTypeName = cardTypeName; }
	public Integer getCurrentPoint() { return currentPoint; }
	public void setCurrentPoint(Integer currentPoint) { this.currentPoint = currentPoint; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
	public Integer getDiscount() { return discount; }
	public void setDiscount(Integer discount) { this.discount = discount; }
	public Integer getPointProportion() { return pointProportion; }
	public void setPointProportion(Integer pointProportion) { this.pointProportion = pointProportion; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
