/*
 * Plain bean for one sync record row: six nullable fields with direct getters and setters. It does
 * not extend BaseModel, so only callers set its create and update times; the audit stamping
 * methods do not.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.Date;

/** MT_DS_CLIENT_SYNC_RECORD 表的记录。 */
public class MTDSClientSyncRecord {

	/**
	 * Dates are held by reference; no copy is made on get or set.
	 */
	private Date createTime;
	private String syncRecordNo;
	private String syncState;
	private Long syncTableId;
	private String syncType;
	private Date updateTime;

	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public String getSyncRecordNo() { return syncRecordNo; }
	public void setSyncRecordNo(String syncRecordNo) { this.syncRecordNo = syncRecordNo; }
	public String getSyncState() { return syncState; }
	public void setSyncState(String syncState) { this.syncState = syncState; }
	public Long getSyncTableId() { return syncTableId; }
	public void setSyncTableId(Long syncTableId) { this.syncTableId = syncTableId; }
	public String getSyncType() { return syncType; }
	public void setSyncType(String syncType) { this.syncType = syncType; }
	public Date getUpdateTime() { return updateTime; }
	public void setUpdateTime(Date updateTime) { this.updateTime = updateTime; }
}
