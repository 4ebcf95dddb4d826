/*
 * Holds supplier contact, bank and web details as Strings plus numeric ids. The accessors store
 * and return each value unchanged, with no format checks.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_SUPPLIER 表的记录。 */
public class MTRBSupplier extends BaseModel {

	private String accountName;
	/**
	 * accountNo is a String, so leading zeros and separators are kept as set, and no length or
	 * digit check happens here.
	 */
	private String accountNo;
	private Long businessId;
	private String contactPerson;
	/**
	 * contactPhone and mobileNo are separate String fields. Either can be null, and nothing here
	 * requires one of them.
	 */
	private String contactPhone;
	private String depositBank;
	/**
	 * industryId is an Integer, unlike the Long ids elsewhere in this class.
	 */
	private Integer industryId;
	private String mobileNo;
	private Long shopId;
	private String supplierAddress;
	/**
	 * supplierCommont is free text, and this class enforces no length limit on it.
	 */
	private String supplierCommont;
	private String supplierFaxno;
	/**
	 * supplierId, shopId and businessId are Long wrappers, so any of them can be null, and code
	 * that unboxes them must check first.
	 */
	private Long supplierId;
	/**
	 * supplierMail, supplierWebsite and supplierFaxno are stored as given, and no email, URL or
	 * number format is checked.
	 */
	private String supplierMail;
	private String supplierName;
	private String supplierQq;
	private String supplierWebsite;

	public String getAccountName() { return accountName; }
	public void setAccountName(String accountName) { this.accountName = accountName; }
	public String getAccountNo() { return accountNo; }
	public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public String getContactPerson() { return contactPerson; }
	public void setContactPerson(String contactPerson) { this.contactPerson = contactPerson; }
	public String getContactPhone() { return contactPhone; }
	public void setContactPhone(String contactPhone) { this.contactPhone = contactPhone; }
	public String getDepositBank() { return depositBank; }
	public void setDepositBank(String depositBank) { this.depositBank = depositBank; }
	public Integer getIndustryId() { return industryId; }
	public void setIndustryId(Integer industryId) { this.industryId = industryId; }
	public String getMobileNo() { return mobileNo; }
	public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public String getSupplierAddress() { return supplierAddress; }
	public void setSupplierAddress(String supplierAddress) { this.supplierAddress = supplierAddress; }
	public String getSupplierCommont() { return supplierCommont; }
	public void setSupplierCommont(String supplierCommont) { this.supplierCommont = supplierCommont; }
	public String getSupplierFaxno() { return supplierFaxno; }
	public void setSupplierFaxno(String supplierFaxno) { this.supplierFaxno = supplierFaxno; }
	public Long getSupplierId() { return supplierId; }
	public void setSupplierId(Long supplierId) { this.supplierId = supplierId; }
	public String getSupplierMail() { return supplierMail; }
	public void setSupplierMail(String supplierMail) { this.supplierMail = supplierMail; }
	public String getSupplierName() { return supplierName; }
	public void setSupplierName(String supplierName) { this.supplierName = supplierName; }
	public String getSupplierQq() { return supplierQq; }
	public void setSupplierQq(String supplierQq) { this.supplierQq = supplierQq; }
	public String getSupplierWebsite() { return supplierWebsite; }
	public void setSupplierWebsite(String supplierWebsite) { this.supplierWebsite = supplierWebsite; }
}
