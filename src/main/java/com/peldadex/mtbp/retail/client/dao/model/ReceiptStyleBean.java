/*
 * Collects the values for printing a receipt: header details, payment amounts as BigDecimal, point
 * counts as Integer, and a list of ReceiotItemsBean lines. The accessors store and return values
 * unchanged, so the list and the Date are shared with the caller. Nothing here computes change,
 * totals or points, or checks that the item subtotals add up. It does not extend BaseModel.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** 打印小票的内容。 */
public class ReceiptStyleBean {

	private String address;
	private BigDecimal amountReceived;
	private String bankcardNumber;
	private String cardno;
	private String cashier;
	/**
	 * change is held as set, and nothing here subtracts one amount from another to produce it.
	 */
	private BigDecimal change;
	private Integer credits;
	/**
	 * The Date is kept by reference, so changing it after setDate also changes what this bean
	 * returns.
	 */
	private Date date;
	/**
	 * Each item's subtotal and unitPrice are Double, while the amounts here are BigDecimal, so
	 * combining them needs a conversion such as BigDecimal.valueOf.
	 */
	private List<ReceiotItemsBean> items;
	private String machineNumber;
	private String paymentMethod;
	private String phone;
	/**
	 * pointHistory, credits and theIntegeral are three separate Integer fields. Each is null until
	 * set, and none is derived from another here.
	 */
	private Integer pointHistory;
	private String prefernetialName;
	/**
	 * prefernetialPrice is set independently of prefernetialName, so either can be null without
	 * the other.
	 */
	private BigDecimal prefernetialPrice;
	private BigDecimal received;
	private String serialNumber;
	private Integer theIntegeral;
	/**
	 * totlePackage is an Integer kept apart from items, so it need not equal items.size().
	 */
	private Integer totlePackage;
	private BigDecimal xiaoReceived;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public BigDecimal getAmountReceived() { return amountReceived; }
	public void setAmountReceived(BigDecimal amountReceived) { this.amountReceived = amountReceived; }
	public String getBankcardNumber() { return bankcardNumber; }
	public void setBankcardNumber(String bankcardNumber) { this.bankcardNumber = bankcardNumber; }
	public String getCardno() { return cardno; }
	public void setCardno(String cardno) { this.cardno = cardno; }
	public String getCashier() { return cashier; }
	public void setCashier(String cashier) { this.cashier = cashier; }
	public BigDecimal getChange() { return change; }
	public void setChange(BigDecimal change) { this.change = change; }
	public Integer getCredits() { return credits; }
	public void setCredits(Integer credits) { this.credits = credits; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public List<ReceiotItemsBean> getItems() { return items; }
	public void setItems(List<ReceiotItemsBean> items) { this.items = items; }
	public String getMachineNumber() { return machineNumber; }
	public void setMachineNumber(String machineNumber) { this.machineNumber = machineNumber; }
	public String getPaymentMethod() { return paymentMethod; }
	public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public Integer getPointHistory() { return pointHistory; }
	public void setPointHistory(Integer pointHistory) { this.pointHistory = pointHistory; }
	public String getPrefernetialName() { return prefernetialName; }
	public void setPrefernetialName(String prefernetialName) { this.prefernetialName = prefernetialName; }
	public BigDecimal getPrefernetialPrice() { return prefernetialPrice; }
	public void setPrefernetialPrice(BigDecimal prefernetialPrice) { this.prefernetialPrice = prefernetialPrice; }
	public BigDecimal getReceived() { return received; }
	public void setReceived(BigDecimal received) { this.received = received; }
	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public Integer getTheIntegeral() { return theIntegeral; }
	public void setTheIntegeral(Integer theIntegeral) { this.theIntegeral = theIntegeral; }
	public Integer getTotlePackage() { return totlePackage; }
	public void setTotlePackage(Integer totlePackage) { this.totlePackage = totlePackage; }
	public BigDecimal getXiaoReceived() { return xiaoReceived; }
	public void setXiaoReceived(BigDecimal xiaoReceived) { this.xiaoReceived = xiaoReceived; }
}
