/*
 * Pairs a table name with a maximum sync id; both stay null until set.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** 登录应答 JSON 中的服务器同步表及其最大同步ID。 */
public class MTDSServerSyncTableSon {

	private Long maxSyncId;
	private String syncTableName;

	public Long getMaxSyncId() { return maxSyncId; }
	public void setMaxSyncId(Long maxSyncId) { this.maxSyncId = maxSyncId; }
	public String getSyncTableName() { return syncTableName; }
	public void setSyncTableName(String syncTableName) { this.syncTableName = syncTableName; }
}
