/*
 * Serializable bean carrying one batch of sync data toward a client. It holds column names, rows
 * to update and rows to insert as key-to-value maps, a ColumnType for each key, and the highest
 * sync id in the batch. It shares its serialVersionUID with RecoverResultBean and SyncServiceBean,
 * though the classes differ.
 */
package com.peldadex.mtbp.hessian.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SyncClientBean implements Serializable{
	private static final long serialVersionUID = -1425102026352070267L;
	private List<String> columnList;
	private List<Map<String,Object>> updateColumnValueMapList;
	private List<Map<String,Object>> insertColumnValueMapList;
	/**
	 * Values are ColumnType constants, so serializing this map needs ColumnType on both ends.
	 */
	private Map<String,ColumnType> columnTypeMap;
	/**
	 * A Long, so it stays null until set, which differs from a sync id of 0.
	 */
	private Long maxSyncId;
	
	public Long getMaxSyncId() {
		return maxSyncId;
	}
	public void setMaxSyncId(Long maxSyncId) {
		this.maxSyncId = maxSyncId;
	}
	public List<String> getColumnList() {
		return columnList;
	}
	public void setColumnList(List<String> columnList) {
		this.columnList = columnList;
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
	public Map<String, ColumnType> getColumnTypeMap() {
		return columnTypeMap;
	}
	public void setColumnTypeMap(Map<String, ColumnType> columnTypeMap) {
		this.columnTypeMap = columnTypeMap;
	}
	
}
