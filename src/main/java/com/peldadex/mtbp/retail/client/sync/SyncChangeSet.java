/*
 * The constructor reads the rows of one client sync table that the mapper returns for that table's
 * stored MAX_SYNC_ID, and sorts them into an insert list and an update list. The getters only
 * return what the constructor built, together with the highest SYNC_ID seen. That value stays at
 * the stored value, or 0, when no row comes back.
 */
package com.peldadex.mtbp.retail.client.sync;

import com.peldadex.mtbp.retail.client.dao.mapping.SyncTableMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncTableDesc;
import com.peldadex.mtbp.retail.client.dao.model.SyncTable;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 一张客户端同步表待上传的变更：同步ID大于该表MAX_SYNC_ID的行。
 * 修改时间晚于创建时间的行作为修改行，其余作为新增行。
 */
public class SyncChangeSet {

	private List<Map<String, Object>> insertRows = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> updateRows = new ArrayList<Map<String, Object>>();
	private Long maxSyncId;

	public SyncChangeSet(MTDSClientSyncTableDesc table) {
		maxSyncId = table.getMaxSyncId() == null ? 0L : table.getMaxSyncId();
		SyncTable syncTable = new SyncTable();
		syncTable.setTableName(table.getSyncTableName());
		syncTable.setSyncId(maxSyncId);
		// Opened only to read; closed in finally even when the query or a cast fails.
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		try {
			for (Map<String, Object> row : sqlSession.getMapper(SyncTableMapper.class).selectSyncTableRecord(syncTable)) {
				// Removing SYNC_ID leaves it out of the row maps in both lists; example: a stored
				// MAX_SYNC_ID of 7 and rows with 9 and 8 give a maxSyncId of 9.
				maxSyncId = Math.max(maxSyncId, ((Number) row.remove("SYNC_ID")).longValue());
				Date createTime = (Date) row.get("CREATE_TIME");
				Date updateTime = (Date) row.get("UPDATE_TIME");
				// A row missing either time goes to the insert list, as does one whose update time
				// equals its creation time.
				if (createTime != null && updateTime != null && updateTime.after(createTime)) {
					updateRows.add(row);
				} else {
					insertRows.add(row);
				}
			}
		} finally {
			sqlSession.close();
		}
	}

	public List<Map<String, Object>> getInsertRows() {
		return insertRows;
	}

	public List<Map<String, Object>> getUpdateRows() {
		return updateRows;
	}

	public Long getMaxSyncId() {
		return maxSyncId;
	}
}
