/*
 * Holds a column's name and numeric type code.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_DS_CLIENT_SYNC_TABLE_COLUMN 表的记录。 */
public class MTDSClientSyncTableColumn {

	private String syncTableColumnName;
	/**
	 * Integer, so an unset type is null and unboxing it throws NullPointerException.
	 */
	private Integer syncTableColumnType;

	public String getSyncTableColumnName() { return syncTableColumnName; }
	public void setSyncTableColumnName(String syncTableColumnName) { this.syncTableColumnName = syncTableColumnName; }
	public Integer getSyncTableColumnType() { return syncTableColumnType; }
	public void setSyncTableColumnType(Integer syncTableColumnType) { this.syncTableColumnType = syncTableColumnType; }
}
