/*
 * Server-side description of a sync table: id, name, primary key name, maximum sync id and a type
 * string, without a column list.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_DS_SERVER_SYNC_TABLE_DESC 表的记录。 */
public class MTDSServerSyncTableDesc {

	/**
	 * Long, so null means unset rather than zero.
	 */
	private Long maxSyncId;
	private Long syncTableId;
	private String syncTableName;
	private String syncTablePkName;
	/**
	 * A free String; this class enforces no set of allowed values.
	 */
	private String syncTableType;

	public Long getMaxSyncId() { return maxSyncId; }
	public void setMaxSyncId(Long maxSyncId) { this.maxSyncId = maxSyncId; }
	public Long getSyncTableId() { return syncTableId; }
	public void setSyncTableId(Long syncTableId) { this.syncTableId = syncTableId; }
	public String getSyncTableName() { return syncTableName; }
	public void setSyncTableName(String syncTableName) { this.syncTableName = syncTableName; }
	public String getSyncTablePkName() { return syncTablePkName; }
	public void setSyncTablePkName(String syncTablePkName) { this.syncTablePkName = syncTablePkName; }
	public String getSyncTableType() { return syncTableType; }
	public void setSyncTableType(String syncTableType) { this.syncTableType = syncTableType; }
}
