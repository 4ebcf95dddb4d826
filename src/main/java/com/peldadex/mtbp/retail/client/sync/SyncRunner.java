/*
 * Recovers local data from the sync service one table at a time. For each server sync table it
 * sends the login's business, shop, device token and credentials together with the table name,
 * then parses the JSON answer. It works out from local metadata which columns and types to write
 * and hands the rows to ServerSyncWriter. For a table with an auto-increment key that received
 * rows, it moves the key's next value past the largest id. Tables are processed in list order; one
 * blank answer stops the run with 0, and tables already written stay in place.
 */
package com.peldadex.mtbp.retail.client.sync;

import com.peldadex.mtbp.hessian.model.ColumnType;
import com.peldadex.mtbp.hessian.model.RecoverConditionBean;
import com.peldadex.mtbp.hessian.model.RecoverResultBean;
import com.peldadex.mtbp.hessian.model.SyncClientBean;
import com.peldadex.mtbp.hessian.service.SyncService;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.JacksonFactory;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.AlterTableMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.SyncTableMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTDSServerSyncTableDesc;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;

/**
 * 数据恢复：注册后从服务器取回本商户各服务器同步表的全部数据，写入本地数据库。
 */
public class SyncRunner {

	/**
	 * @return 0 恢复失败，1 恢复成功
	 */
	public int execute() throws Exception {
		SyncService syncService = (SyncService) new HessianProxyFactory(SyncService.class,
				PropertiesUtil.getServerInfoValue("mtbp.sync.url") + "mtbpsync" + "/syncService.hessian").create();
		RecoverConditionBean condition = new RecoverConditionBean();
		condition.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
		condition.setShopeId(InformationHelperUtil.getCurrentShop().getShopId());
		condition.setHardToken(InformationHelperUtil.getHardSerial());
		condition.setUserName(InformationHelperUtil.getSeller().getLoginName());
		condition.setPassword(InformationHelperUtil.getSeller().getLoginPassword());
		// The same condition object is reused; only its table name changes between calls.
		for (MTDSServerSyncTableDesc table : InformationHelperUtil.getServerSyncTableList()) {
			condition.setTableName(table.getSyncTableName());
			String resultJSON = syncService.recoverClientData(condition);
			if (StringUtils.isBlank(resultJSON)) {
				return 0;
			}
			RecoverResultBean result = JacksonFactory.fromJson(resultJSON, RecoverResultBean.class);
			SyncClientBean syncClientBean = new SyncClientBean();
			syncClientBean.setInsertColumnValueMapList(result.getInsertColumnValueMapList());
			syncClientBean.setMaxSyncId(result.getMaxSyncId());
			// Columns must be described before writing, since the writer receives the column list
			// and type map set here.
			boolean identityKey = describeColumns(syncClientBean, table);
			new ServerSyncWriter().applyServerChanges(syncClientBean, table);
			// Without new rows the key counter is left as it is.
			if (identityKey && result.getInsertColumnValueMapList() != null
					&& !result.getInsertColumnValueMapList().isEmpty()) {
				continueIdentity(table);
			}
		}
		return 1;
	}

	/** 恢复的行带有服务器上的主键：自增主键的表从最大编号之后继续编号 */
	private void continueIdentity(MTDSServerSyncTableDesc table) {
		// Auto-commit session, so the ALTER issued through AlterTableMapper takes effect without
		// an explicit commit.
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession(true);
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tableName", table.getSyncTableName());
			param.put("pkName", table.getSyncTablePkName());
			Long maxId = sqlSession.getMapper(SyncTableMapper.class).selectMaxId(param);
			// Example: a largest id of 41 gives restartWith "42", so the next generated id follows
			// the recovered rows.
			param.put("restartWith", String.valueOf(maxId + 1));
			sqlSession.getMapper(AlterTableMapper.class).alterTable(param);
		} catch (Exception e) {
			// Any failure, checked or not, reaches execute as an unchecked exception.
			throw new RuntimeException(e);
		} finally {
			sqlSession.close();
		}
	}

	/**
	 * 列名与列类型取自本地表结构（只取服务器返回的行中出现的列）。
	 *
	 * @return 该表的主键是否自增
	 */
	private boolean describeColumns(SyncClientBean syncClientBean, MTDSServerSyncTableDesc table) throws Exception {
		boolean identityKey = false;
		List<String> columnList = new ArrayList<String>();
		Map<String, ColumnType> columnTypeMap = new HashMap<String, ColumnType>();
		Set<String> rowColumns = new HashSet<String>();
		if (syncClientBean.getInsertColumnValueMapList() != null) {
			for (Map<String, Object> row : syncClientBean.getInsertColumnValueMapList()) {
				rowColumns.addAll(row.keySet());
			}
		}
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		try {
			// Columns are looked up by table name in any schema; JDBC returns them ordered by
			// position, which fixes the order of the column list.
			ResultSet rs = sqlSession.getConnection().getMetaData().getColumns(null, null, table.getSyncTableName(), null);
			while (rs.next()) {
				String column = rs.getString("COLUMN_NAME");
				if (column.equals(table.getSyncTablePkName())) {
					// Decided from the primary key column whether or not the server rows contain
					// it.
					identityKey = "YES".equals(rs.getString("IS_AUTOINCREMENT"));
				}
				// The local name is lower-cased before the lookup, so a row key matches only in
				// lower case; columns the rows never mention are left out.
				if (rowColumns.contains(column.toLowerCase())) {
					columnList.add(column);
					// The JDBC type code is turned into the ColumnType the writer uses.
					columnTypeMap.put(column, ColumnType.convertBySqlType(rs.getInt("DATA_TYPE")));
				}
			}
			rs.close();
		} finally {
			sqlSession.close();
		}
		syncClientBean.setColumnList(columnList);
		syncClientBean.setColumnTypeMap(columnTypeMap);
		return identityKey;
	}
}
