/*
 * Serializable request bean for SyncService.doSyncServer. It carries the caller's business and
 * shop ids, credentials and a hard token, a sync record number, and update and insert SQL strings.
 * Alongside these go the column list, the update and insert rows as key-to-value maps with a
 * ColumnType per key, and the highest sync id. Every field is a reference type and stays null
 * until its setter runs. The setters store collections by reference without copying them.
 */
package com.peldadex.mtbp.hessian.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SyncServiceBean implements Serializable{
	private static final long serialVersionUID = -1425102026352070267L;
	private Long businessId;
	/**
	 * Named shopeId as it stands; its getter and setter follow the same spelling.
	 */
	private Long shopeId;
	private String userName;
	/**
	 * password and hardToken are ordinary fields, not transient, so they are serialized with every
	 * request.
	 */
	private String password;
	private String hardToken;
	private String syncRecordNo;
	/**
	 * updateSql and insertSql are held as raw SQL text, separate from the row maps that hold the
	 * values.
	 */
	private String updateSql;
	private String insertSql;
	private List<String> columnList;
	private List<Map<String,Object>> updateColumnValueMapList;
	private List<Map<String,Object>> insertColumnValueMapList;
	private Map<String,ColumnType> columnTypeMap;
	private Long maxSyncId;

	public Long getMaxSyncId() {
		return maxSyncId;
	}

	public void setMaxSyncId(Long maxSyncId) {
		this.maxSyncId = maxSyncId;
	}

	public String getUpdateSql() {
		return updateSql;
	}

	public void setUpdateSql(String updateSql) {
		this.updateSql = updateSql;
	}

	public String getInsertSql() {
		return insertSql;
	}

	public void setInsertSql(String insertSql) {
		this.insertSql = insertSql;
	}

	public List<Map<String, Object>> getUpdateColumnValueMapList() {
		return updateColumnValueMapList;
	}

	public void setUpdateColumnValueMapList(
			List<Map<String, Object>> updateColumnValueMapList) {
		this.updateColumnValueMapList = updateColumnValueMapList;
	}
	
	public List<Map<String, Object>> getInsertColumnValueMapList() {
		return insertColumnValueMapList;
	}

	public void setInsertColumnValueMapList(
			List<Map<String, Object>> insertColumnValueMapList) {
		this.insertColumnValueMapList = insertColumnValueMapList;
	}

	public String getSyncRecordNo() {
		return syncRecordNo;
	}
	
	public void setSyncRecordNo(String syncRecordNo) {
		this.syncRecordNo = syncRecordNo;
	}

	public List<String> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<String> columnList) {
		this.columnList = columnList;
	}

	public Map<String, ColumnType> getColumnTypeMap() {
		return columnTypeMap;
	}

	public void setColumnTypeMap(Map<String, ColumnType> columnTypeMap) {
		this.columnTypeMap = columnTypeMap;
	}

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

	public String getHardToken() {
		return hardToken;
	}

	public void setHardToken(String hardToken) {
		this.hardToken = hardToken;
	}
}
