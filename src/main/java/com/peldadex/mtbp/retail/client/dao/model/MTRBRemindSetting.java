/*
 * Holds alert settings for one product in a business and shop: whether shelf-life, stock and
 * holiday alerts are on, their thresholds, and the product's current stock, name, unit and expiry
 * date. The class only stores these values; it does not compare stockNumber with stockAlertNumber
 * or expiredDate with shelfLifeAlertDay, so deciding when to alert is left to its callers.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.Date;

/** MT_RB_REMIND_SETTING 表的记录。 */
public class MTRBRemindSetting extends BaseModel {

	private Long businessId;
	/**
	 * expiredDate is a mutable Date kept by reference.
	 */
	private Date expiredDate;
	/**
	 * Alert switches are Strings, not booleans, so their on value is whatever the caller stores
	 * and compares against.
	 */
	private String holidayAlert;
	private Long productId;
	private String productName;
	private Long remindSettingId;
	private String shelfLifeAlert;
	/**
	 * Threshold counts are nullable Integers; unboxing an unset one throws NullPointerException.
	 */
	private Integer shelfLifeAlertDay;
	private Long shopId;
	private String stockAlert;
	private Integer stockAlertNumber;
	private Integer stockNumber;
	private String unitName;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Date getExpiredDate() { return expiredDate; }
	public void setExpiredDate(Date expiredDate) { this.expiredDate = expiredDate; }
	public String getHolidayAlert() { return holidayAlert; }
	public void setHolidayAlert(String holidayAlert) { this.holidayAlert = holidayAlert; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public Long getRemindSettingId() { return remindSettingId; }
	public void setRemindSettingId(Long remindSettingId) { this.remindSettingId = remindSettingId; }
	public String getShelfLifeAlert() { return shelfLifeAlert; }
	public void setShelfLifeAlert(String shelfLifeAlert) { this.shelfLifeAlert = shelfLifeAlert; }
	public Integer getShelfLifeAlertDay() { return shelfLifeAlertDay; }
	public void setShelfLifeAlertDay(Integer shelfLifeAlertDay) { this.shelfLifeAlertDay = shelfLifeAlertDay; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public String getStockAlert() { return stockAlert; }
	public void setStockAlert(String stockAlert) { this.stockAlert = stockAlert; }
	public Integer getStockAlertNumber() { return stockAlertNumber; }
	public void setStockAlertNumber(Integer stockAlertNumber) { this.stockAlertNumber = stockAlertNumber; }
	public Integer getStockNumber() { return stockNumber; }
	public void setStockNumber(Integer stockNumber) { this.stockNumber = stockNumber; }
	public String getUnitName() { return unitName; }
	public void setUnitName(String unitName) { this.unitName = unitName; }
}
