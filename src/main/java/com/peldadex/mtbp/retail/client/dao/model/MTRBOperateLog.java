/*
 * Records one operation log entry: who acted, in which business and shop, what type of operation,
 * its content and when. Getters and setters store and return values as given.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.Date;

/** MT_RB_OPERATE_LOG 表的记录。 */
public class MTRBOperateLog extends BaseModel {

	private Long businessId;
	/**
	 * operateBeginTime and operateEndTime sit beside the single operateTime, and nothing here
	 * requires begin to precede end or operateTime to fall between them.
	 */
	private Date operateBeginTime;
	private String operateContent;
	private Date operateEndTime;
	/**
	 * Dates are stored by reference, so later mutation of a passed Date shows through this log
	 * object.
	 */
	private Date operateTime;
	private Long operateTypeId;
	private Long userId;
	private String userName;
	private Long shopId;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Date getOperateBeginTime() { return operateBeginTime; }
	public void setOperateBeginTime(Date operateBeginTime) { this.operateBeginTime = operateBeginTime; }
	public String getOperateContent() { return operateContent; }
	public void setOperateContent(String operateContent) { this.operateContent = operateContent; }
	public Date getOperateEndTime() { return operateEndTime; }
	public void setOperateEndTime(Date operateEndTime) { this.operateEndTime = operateEndTime; }
	public Date getOperateTime() { return operateTime; }
	public void setOperateTime(Date operateTime) { this.operateTime = operateTime; }
	public Long getOperateTypeId() { return operateTypeId; }
	public void setOperateTypeId(Long operateTypeId) { this.operateTypeId = operateTypeId; }
	public Long getUserId() { return userId; }
	public void setUserId(Long userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
}
