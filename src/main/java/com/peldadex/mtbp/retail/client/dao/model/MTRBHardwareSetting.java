/*
 * Holds device settings for a barcode reader, customer display, money box and receipt printer,
 * every one as a String with a plain getter and setter. No field is parsed or validated here, so
 * flags and ports keep whatever text the caller stored, and unset values are null. Unlike most
 * records in this package it declares no businessId or shopId field of its own.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_HARDWARE_SETTING 表的记录。 */
public class MTRBHardwareSetting extends BaseModel {

	/**
	 * The fields ending in Use are flag strings rather than booleans, so any comparison against
	 * them is done by the caller, which must also handle null.
	 */
	private String barCodeUse;
	private String customerDisplayPort;
	private String customerDisplayType;
	private String customerDisplayUse;
	private String manualPrint;
	private String moneyBoxPort;
	private String moneyBoxUse;
	private String receiptPrintName;
	/**
	 * Port values are held as text, not numbers, so no range check applies.
	 */
	private String receiptPrintPort;
	private String receiptPrintUse;

	public String getBarCodeUse() { return barCodeUse; }
	public void setBarCodeUse(String barCodeUse) { this.barCodeUse = barCodeUse; }
	public String getCustomerDisplayPort() { return customerDisplayPort; }
	public void setCustomerDisplayPort(String customerDisplayPort) { this.customerDisplayPort = customerDisplayPort; }
	public String getCustomerDisplayType() { return customerDisplayType; }
	public void setCustomerDisplayType(String customerDisplayType) { this.customerDisplayType = customerDisplayType; }
	public String getCustomerDisplayUse() { return customerDisplayUse; }
	public void setCustomerDisplayUse(String customerDisplayUse) { this.customerDisplayUse = customerDisplayUse; }
	public String getManualPrint() { return manualPrint; }
	public void setManualPrint(String manualPrint) { this.manualPrint = manualPrint; }
	public String getMoneyBoxPort() { return moneyBoxPort; }
	public void setMoneyBoxPort(String moneyBoxPort) { this.moneyBoxPort = moneyBoxPort; }
	public String getMoneyBoxUse() { return moneyBoxUse; }
	public void setMoneyBoxUse(String moneyBoxUse) { this.moneyBoxUse = moneyBoxUse; }
	public String getReceiptPrintName() { return receiptPrintName; }
	public void setReceiptPrintName(String receiptPrintName) { this.receiptPrintName = receiptPrintName; }
	public String getReceiptPrintPort() { return receiptPrintPort; }
	public void setReceiptPrintPort(String receiptPrintPort) { this.receiptPrintPort = receiptPrintPort; }
	public String getReceiptPrintUse() { return receiptPrintUse; }
	public void setReceiptPrintUse(String receiptPrintUse) { this.receiptPrintUse = receiptPrintUse; }
}
