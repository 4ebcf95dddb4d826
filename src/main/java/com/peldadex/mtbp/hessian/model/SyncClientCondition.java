/*
 * Serializable request for incremental sync. Besides the same identity and credential fields as
 * RecoverConditionBean, it names a table, its primary key column, a sync record number and the
 * highest sync ID the client already holds. Values are carried as set, with no checks or defaults.
 */
package com.peldadex.mtbp.hessian.model;

import java.io.Serializable;

/**
 * SyncService.doSyncClient 的请求：取服务器同步表中比客户端最大同步ID新的记录。
 */
public class SyncClientCondition implements Serializable {

	private static final long serialVersionUID = 3378262925113705421L;

	private Long businessId;
	private Long shopeId;
	private String hardToken;
	private String userName;
	private String password;
	private String syncRecordNo;
	/**
	 * Null until set; the boxed Long lets a request go out without any prior sync ID, and whatever
	 * receives it decides how null is treated.
	 */
	private Long maxSyncId;
	private String tableName;
	/**
	 * Paired with tableName; nothing here ties the two together, so the caller must set them
	 * consistently.
	 */
	private String tablePkName;

	public Long getBusinessId() {
		return businessId;
	}

	public void setBusinessId(Long businessId) {
		this.businessId = businessId;
	}

	public Long getShopeId() {
		return shopeId;
	}

	public void setShopeId(Long shopeId) {
		this.shopeId = shopeId;
	}

	public String getHardToken() {
		return hardToken;
	}

	public void setHardToken(String hardToken) {
		this.hardToken = hardToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSyncRecordNo() {
		return syncRecordNo;
	}

	public void setSyncRecordNo(String syncRecordNo) {
		this.syncRecordNo = syncRecordNo;
	}

	public Long getMaxSyncId() {
		return maxSyncId;
	}

	public void setMaxSyncId(Long maxSyncId) {
		this.maxSyncId = maxSyncId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTablePkName() {
		return tablePkName;
	}

	public void setTablePkName(String tablePkName) {
		this.tablePkName = tablePkName;
	}

}
