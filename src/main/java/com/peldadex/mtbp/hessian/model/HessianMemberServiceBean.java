/*
 * Serializable request and response bean for member-card calls. It carries login credentials, shop
 * and business ids, card identifiers, money values as BigDecimal, point counts and a list of
 * exchange detail entries. HessianMemberService takes it as its parameter type, and it is
 * otherwise a plain set of getters and setters with no logic.
 */
package com.peldadex.mtbp.hessian.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class HessianMemberServiceBean implements Serializable  {

	private static final long serialVersionUID = -346581538272123279L;

	private String loginName;

	/**
	 * Not transient, so the password travels as plain text whenever the bean is serialized.
	 */
	private String loginPassword;

	private Long shopId;

	private String cardCode;

	private String hardSerial;

	private BigDecimal balance;

	/**
	 * currentPoint and point are primitive ints, so an unset value reads as 0 rather than null,
	 * unlike the BigDecimal and Long fields.
	 */
	private int currentPoint;

	private int point;
	
	private BigDecimal amount;

	private String changeType;

	private String receiptNo;

	private Long businessId;

	/**
	 * Eleven consecutive codes from "10" to "20", all held as Strings. Compare them with equals,
	 * not ==, because they are Strings.
	 */
	public static final String STATES_10 = "10";

	public static final String STATES_11 = "11";

	public static final String STATES_12 = "12";

	public static final String STATES_13 = "13";

	public static final String STATES_14 = "14";

	public static final String STATES_15 = "15";

	public static final String STATES_16 = "16";

	public static final String STATES_17 = "17";

	public static final String STATES_18 = "18";

	public static final String STATES_19 = "19";

	public static final String STATES_20 = "20";

	/**
	 * The setter stores the caller's list reference and the getter hands back that same list.
	 * Changes made through either side therefore show up in the bean.
	 */
	private List<HessianMemberPointExchangeDetailBean> hessianMemberPointExchangeDetailBeanList;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public Long getShopId() {
		return shopId;
	}

	public void setShopId(Long shopId) {
		this.shopId = shopId;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getHardSerial() {
		return hardSerial;
	}

	public void setHardSerial(String hardSerial) {
		this.hardSerial = hardSerial;
	}

	public int getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(int currentPoint) {
		this.currentPoint = currentPoint;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getChangeType() {

		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public String getReceiptNo() {

		return receiptNo;
	}

	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}

	public Long getBusinessId() {

		return businessId;
	}

	public void setBusinessId(Long businessId) {
		this.businessId = businessId;
	}

	public List<HessianMemberPointExchangeDetailBean> getHessianMemberPointExchangeDetailBeanList() {
		return hessianMemberPointExchangeDetailBeanList;
	}

	public void setHessianMemberPointExchangeDetailBeanList(List<HessianMemberPointExchangeDetailBean> hessianMemberPointExchangeDetailBeanList) {
		this.hessianMemberPointExchangeDetailBeanList = hessianMemberPointExchangeDetailBeanList;
	}

}
