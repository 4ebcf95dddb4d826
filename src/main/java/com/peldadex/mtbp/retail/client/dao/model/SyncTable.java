/*
 * Plain holder passed to SyncTableMapper.selectSyncTableRecord; SyncChangeSet fills it with a sync
 * table's name and that table's MAX_SYNC_ID, using 0 when the stored value is null.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** SyncTableMapper 的查询条件：同步表名与同步ID。 */
public class SyncTable {

	private String tableName;
	private Long syncId;

	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public Long getSyncId() { return syncId; }
	public void setSyncId(Long syncId) { this.syncId = syncId; }
}
