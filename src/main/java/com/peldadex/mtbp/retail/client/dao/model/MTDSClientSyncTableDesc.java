/*
 * Describes a synchronised table: its id, its name, its primary key column name, its maximum sync
 * id and its column list.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.List;

/** MT_DS_CLIENT_SYNC_TABLE_DESC 表的记录。 */
public class MTDSClientSyncTableDesc {

	/**
	 * The list reference is stored as given, so later changes to the caller's list are visible
	 * here; it is null until set.
	 */
	private List<MTDSClientSyncTableColumn> columnList;
	private Long maxSyncId;
	private Long syncTableId;
	private String syncTableName;
	private String syncTablePkName;

	public List<MTDSClientSyncTableColumn> getColumnList() { return columnList; }
	public void setColumnList(List<MTDSClientSyncTableColumn> columnList) { this.columnList = columnList; }
	public Long getMaxSyncId() { return maxSyncId; }
	public void setMaxSyncId(Long maxSyncId) { this.maxSyncId = maxSyncId; }
	public Long getSyncTableId() { return syncTableId; }
	public void setSyncTableId(Long syncTableId) { this.syncTableId = syncTableId; }
	public String getSyncTableName() { return syncTableName; }
	public void setSyncTableName(String syncTableName) { this.syncTableName = syncTableName; }
	public String getSyncTablePkName() { return syncTablePkName; }
	public void setSyncTablePkName(String syncTablePkName) { this.syncTablePkName = syncTablePkName; }
}
