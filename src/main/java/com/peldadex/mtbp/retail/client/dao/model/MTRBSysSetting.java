/*
 * Holds settings for a shop and business as Strings through plain accessors. The allowed values of
 * each setting are not defined or checked here.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_SYS_SETTING 表的记录。 */
public class MTRBSysSetting extends BaseModel {

	private String autoBoot;
	private Long businessId;
	/**
	 * decimalPlace is a String, not a number, so a caller must parse it before use and handle null
	 * or non-numeric text.
	 */
	private String decimalPlace;
	private String profitType;
	private Long shopId;
	/**
	 * wipeZeroWayGoods and wipeZeroWayMoney are two independent Strings, each set through its own
	 * setter.
	 */
	private String wipeZeroWayGoods;
	private String wipeZeroWayMoney;

	public String getAutoBoot() { return autoBoot; }
	public void setAutoBoot(String autoBoot) { this.autoBoot = autoBoot; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public String getDecimalPlace() { return decimalPlace; }
	public void setDecimalPlace(String decimalPlace) { this.decimalPlace = decimalPlace; }
	public String getProfitType() { return profitType; }
	public void setProfitType(String profitType) { this.profitType = profitType; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public String getWipeZeroWayGoods() { return wipeZeroWayGoods; }
	public void setWipeZeroWayGoods(String wipeZeroWayGoods) { this.wipeZeroWayGoods = wipeZeroWayGoods; }
	public String getWipeZeroWayMoney() { return wipeZeroWayMoney; }
	public void setWipeZeroWayMoney(String wipeZeroWayMoney) { this.wipeZeroWayMoney = wipeZeroWayMoney; }
}
