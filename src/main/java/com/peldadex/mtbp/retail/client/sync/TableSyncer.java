/*
 * Synchronises one sync table at a time with the server over Hessian. syncClientTable takes the
 * local changes from SyncChangeSet, builds parameterised INSERT and UPDATE text plus the column
 * names and types, and sends them with doSyncServer. It then records the outcome. syncServerTable
 * asks doSyncClient for rows past the stored max sync id and hands them to ServerSyncWriter. Both
 * first reload the max sync id and get a record number from getSyncRecordNo2, which reuses an
 * unfinished record.
 */
package com.peldadex.mtbp.retail.client.sync;

import com.peldadex.mtbp.hessian.model.ColumnType;
import com.peldadex.mtbp.hessian.model.SyncClientBean;
import com.peldadex.mtbp.hessian.model.SyncClientCondition;
import com.peldadex.mtbp.hessian.model.SyncServiceBean;
import com.peldadex.mtbp.hessian.service.SyncService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.JacksonFactory;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.dao.mapping.MTDSClientSyncRecordMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTDSClientSyncTableColumnMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTDSClientSyncTableDescMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTDSServerSyncTableDescMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncRecord;
import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncTableColumn;
import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncTableDesc;
import com.peldadex.mtbp.retail.client.dao.model.MTDSServerSyncTableDesc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * @ClassName: TableSyncer
 * @Description: 处理表数据的同步类
 * 
 */
public class TableSyncer {
	/**
	 * Returns false when no record number is obtained, when the reply holds no inserts or updates,
	 * or when writing throws. A blank reply or an RPC exception leaves the bean null, nothing is
	 * written and the result is true.
	 */
	public boolean syncServerTable(MTDSServerSyncTableDesc table,
			Map<String,Object> serviceInfoMap) throws SQLException {
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		MTDSServerSyncTableDescMapper serverSyncTableDescMapper = sqlSession.getMapper(MTDSServerSyncTableDescMapper.class);
		MTDSServerSyncTableDesc serverTableDesc=serverSyncTableDescMapper.selectByPrimaryKey(table.getSyncTableId());
		// The caller's table object is updated in place, so the request starts from the saved max
		// sync id rather than the value loaded earlier.
		table.setMaxSyncId(serverTableDesc.getMaxSyncId());
		sqlSession.close();
		
		//	获取或新建本表的同步流水号
		String syncRecordNo=getSyncRecordNo2(table.getSyncTableId(),
				"1");
		// Pull runs pass sync type "1" and push runs "0"; a blank number means getSyncRecordNo2
		// failed.
		if(StringUtils.isBlank(syncRecordNo)){
			return false;
		}
		SyncClientCondition syncCondition = new SyncClientCondition();
		//	填充Condition
		Long bussinessId =	Long.parseLong(String.valueOf(serviceInfoMap.get("bussinessId")));
		Long shopId= Long.parseLong(String.valueOf(serviceInfoMap.get("shopId")));
		String hardToken= String.valueOf(serviceInfoMap.get("hardToken"));
		String userName= String.valueOf(serviceInfoMap.get("userName"));
		String password= String.valueOf(serviceInfoMap.get("password"));
		syncCondition.setBusinessId(bussinessId);
		syncCondition.setShopeId(shopId);
		syncCondition.setHardToken(hardToken);
		syncCondition.setUserName(userName);
		syncCondition.setPassword(password);
		syncCondition.setSyncRecordNo(syncRecordNo);
		syncCondition.setMaxSyncId(table.getMaxSyncId());
		syncCondition.setTableName(CommonUtil.changeToLowcase(table.getSyncTableName()));
		syncCondition.setTablePkName(table.getSyncTablePkName());
		
		SyncClientBean syncClientBean = null;
		String resultJSON = null;
		try {
			// 	注意Condition的流水号替换成新获取的
			HessianProxyFactory hessianProxyFactory = new HessianProxyFactory(
					SyncService.class, PropertiesUtil.getServerInfoValue("mtbp.sync.url")
							+ "mtbpsync"
							+ "/syncService.hessian");
			// The endpoint is the mtbp.sync.url property with mtbpsync/syncService.hessian
			// appended directly, so the property value must supply its own trailing separator.
			SyncService syncService = (SyncService) hessianProxyFactory.create();
			resultJSON = syncService.doSyncClient(syncCondition);
			if(StringUtils.isBlank(resultJSON)){
				syncClientBean=null;
			}else{
				syncClientBean=
						JacksonFactory.fromJson(resultJSON, SyncClientBean.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			syncClientBean=null;
		}

		
		//	把RPC的返回bean写入本地数据库
		if (syncClientBean != null) {
			//	判断是否有相关同步操作 
			if(!hasSyncChanges(syncClientBean)){
				return false;
			}
			// ServerSyncWriter swallows errors from its own transaction, so this catch sees only
			// errors raised while it builds its parameters.
			ServerSyncWriter serverSyncWriter = new ServerSyncWriter();
			try {
				serverSyncWriter.applyServerChanges(syncClientBean, table);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true; 
	}
	
	//	判断是否有同步发生
	private boolean hasSyncChanges(SyncClientBean bean){
		// A reply without column types counts as no change even if it carries rows.
		if(bean.getColumnTypeMap()==null){
			return false;
		}
		if(bean.getInsertColumnValueMapList()!=null&&bean.getInsertColumnValueMapList().size()>0){
			return true;
		}
		if(bean.getUpdateColumnValueMapList()!=null&&bean.getUpdateColumnValueMapList().size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Pushes this table's local changes. Returns false when there is no record number, no changed
	 * rows, or saving the outcome throws; otherwise true, including when the RPC failed and was
	 * handled as result 0.
	 */
	public boolean syncClientTable(MTDSClientSyncTableDesc table,	Map<String,Object> serviceInfoMap,
			final SyncTimerTask task) throws Exception {
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		MTDSClientSyncTableDescMapper clientSyncTableDescMapper = sqlSession.getMapper(MTDSClientSyncTableDescMapper.class);
		MTDSClientSyncTableDesc clientTableDesc=	clientSyncTableDescMapper.selectByPrimaryKey(table.getSyncTableId());
		table.setMaxSyncId(clientTableDesc.getMaxSyncId());
		sqlSession.close();
		
		//	获取或新建本表的同步流水号
		String syncRecordNo=getSyncRecordNo2(table.getSyncTableId()
				,"0");
		if(StringUtils.isBlank(syncRecordNo)){
			return false;
		}
		SyncServiceBean syncServiceBean = new SyncServiceBean();
		// The change set supplies the insert rows, update rows and max sync id sent below; both
		// row lists are read with size() here, so they must be non-null.
		SyncChangeSet changes = new SyncChangeSet(table);
		//	判断本表的同步情况
		if(changes.getUpdateRows().size()==0&&changes.getInsertRows().size()==0){
			return false;
		}
		//	填充Condition
		Long bussinessId =	Long.parseLong(String.valueOf(serviceInfoMap.get("bussinessId")));
		Long shopId= Long.parseLong(String.valueOf(serviceInfoMap.get("shopId")));
		String hardToken= String.valueOf(serviceInfoMap.get("hardToken"));
		String userName= String.valueOf(serviceInfoMap.get("userName"));
		String password= String.valueOf(serviceInfoMap.get("password"));
		syncServiceBean.setBusinessId(bussinessId);
		syncServiceBean.setShopeId(shopId);
		syncServiceBean.setHardToken(hardToken);
		syncServiceBean.setUserName(userName);
		syncServiceBean.setPassword(password);
		
		syncServiceBean.setSyncRecordNo(syncRecordNo);
		syncServiceBean.setInsertColumnValueMapList(changes.getInsertRows());
		syncServiceBean.setUpdateColumnValueMapList(changes.getUpdateRows());
		if ((changes.getUpdateRows() != null)
				&& (changes.getUpdateRows().size() != 0)) {
			// SQL text is built only for the kinds of change present, so the other SQL field of
			// the bean stays unset.
			String updateSql = buildUpdateSql(table.getColumnList(), table.getSyncTableName(), table.getSyncTablePkName());
			syncServiceBean.setUpdateSql(updateSql);
		}

		if ((changes.getInsertRows() != null)
				&& (changes.getInsertRows().size() != 0)) {
			String insertSql = buildInsertSql(table.getColumnList(), table.getSyncTableName());
			syncServiceBean.setInsertSql(insertSql);
		}

		SqlSession tSqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		MTDSClientSyncTableColumnMapper clientSyncTableColumnMapper 
			= tSqlSession.getMapper(MTDSClientSyncTableColumnMapper.class);
		// Column names and types come from the stored column rows for this table, in the order the
		// mapper returns them, and are sent with the SQL.
		List<MTDSClientSyncTableColumn> clientSyncTableColumnList = clientSyncTableColumnMapper.selectByTableId(table.getSyncTableId());
		tSqlSession.close();
		List columnNameList=new ArrayList<String>();
		Map columnTypeMap=new HashMap();
		for(MTDSClientSyncTableColumn column:clientSyncTableColumnList){
			columnNameList.add(column.getSyncTableColumnName());
			columnTypeMap.put(column.getSyncTableColumnName(), ColumnType.convertBySqlType(column.getSyncTableColumnType()));
		}
		syncServiceBean.setColumnList(columnNameList);
		syncServiceBean.setColumnTypeMap(columnTypeMap);
		
		// This max sync id is what gets saved locally when the server answers 1.
		syncServiceBean.setMaxSyncId(changes.getMaxSyncId());
		
		Long result = null;
		try {
			HessianProxyFactory hessianProxyFactory = new HessianProxyFactory(
					SyncService.class, PropertiesUtil.getServerInfoValue("mtbp.sync.url")
							+ "mtbpsync"
							+ "/syncService.hessian");
			SyncService syncService = (SyncService) hessianProxyFactory.create();
			result = syncService.doSyncServer(syncServiceBean);
		} catch (Exception e) {
			e.printStackTrace();
			// An RPC failure is handled like result 0: the record is closed and the max sync id
			// stays as it was.
			result=Long.parseLong("0");
		}
		//	如果结果是2	那么  需要取消定时器 关闭软件
		if(new Long("2").equals(result)){
			//	取消定时器
			task.cancel();
			// Result 2 stops further runs of the task and schedules work on the SWT UI thread.
			// That work sets the stored user state to 300, clears the login name and token, and
			// shows an error box. The program exits once the box returns a button code of zero or
			// more.
			Display.getDefault();
			//	提示异常
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PropertiesUtil.setServerinfoValue("mtbp.userstate", "300");
					PropertiesUtil.setServerinfoValue("mtbp.login.name", "");
					PropertiesUtil.setServerinfoValue("mtbp.login.token", "");
					Shell parent = new Shell(SWT.NONE);
					MessageBox dialog =new MessageBox(parent, SWT.ICON_ERROR); 
					dialog.setText("错误"); 
					dialog.setMessage("系统检测到该账户有异常，请按确定按钮退出程序之后重新启动程序！"); 
					int res = dialog.open(); 
					if(res>=0){
					    System.exit(0);
					}
				}
			});
			
		}
		//获取sqlSession
		SqlSession sqlSession2 = SessionFactoryHolder.getSessionFactory().openSession();
		TransactionFactory transactionFactory = new JdbcTransactionFactory();
		//声明事务
        Transaction tx = transactionFactory.newTransaction(sqlSession2.getConnection());
        try {
        	//	如果成功
            if ((new Long(1L)).equals(result)) {
                // Result 1: the change set's max id becomes the table's new max sync id, and the
                // record gets state 1 so the next run starts a new record.
                MTDSClientSyncTableDescMapper r=
                sqlSession2.getMapper(MTDSClientSyncTableDescMapper.class);
                MTDSClientSyncTableDesc record = new MTDSClientSyncTableDesc();
                record.setSyncTableId(table.getSyncTableId());
                record.setMaxSyncId(changes.getMaxSyncId());
                r.updateByPrimaryKeySelective(record);
                //	修改这个相关的同步记录描述
            	MTDSClientSyncRecordMapper s = sqlSession2.getMapper(MTDSClientSyncRecordMapper.class);
            	MTDSClientSyncRecord rr = new MTDSClientSyncRecord();
            	rr.setSyncRecordNo(syncRecordNo);
            	rr.setSyncState("1");
            	s.updateByPrimaryKeySelective(rr);
            	//	 如果 暂时没有东西需要更改
            } else if (new Long(0L).equals(result)) {
               // 修改这个相关的同步记录描述
				MTDSClientSyncRecordMapper s = sqlSession2.getMapper(MTDSClientSyncRecordMapper.class);
				// Result 0 changes only the record state and leaves the max sync id where it was.
				MTDSClientSyncRecord rr = new MTDSClientSyncRecord();
            	rr.setSyncRecordNo(syncRecordNo);
            	rr.setSyncState("1");
            	s.updateByPrimaryKeySelective(rr);
            	//	否则 说明是返回了错误的maxId 需要重新更改
            } else {
            	//	更改这个相关的表描述
                MTDSClientSyncTableDescMapper r=
                        sqlSession2.getMapper(MTDSClientSyncTableDescMapper.class);
                // Any other value is stored as the max sync id; for example, a reply of 57 sets it
                // to 57, and the record is still closed with state 1.
                MTDSClientSyncTableDesc record = new MTDSClientSyncTableDesc();
                record.setSyncTableId(table.getSyncTableId());
                record.setMaxSyncId(result);
                r.updateByPrimaryKeySelective(record);
                //	修改这个相关的同步记录描述
                MTDSClientSyncRecordMapper s = sqlSession2.getMapper(MTDSClientSyncRecordMapper.class);
                MTDSClientSyncRecord rr = new MTDSClientSyncRecord();
            	rr.setSyncRecordNo(syncRecordNo);
            	rr.setSyncState("1");
            	s.updateByPrimaryKeySelective(rr);
            }
        } catch (Exception e) {
        	// Any failure while saving the outcome is rolled back and makes the method return
        	// false.
        	tx.rollback();
        	e.printStackTrace();
        	return false;
        }	finally{
    		tx.close();
    	}
		return true;
	}
	
	/**
	 * Returns the record number for this table. A new UUID is used, inserted with the given sync
	 * type and current times, when there is no record or the first one found has state "1".
	 * Otherwise that record's number is reused, so an unfinished sync continues under the same
	 * number. Returns null if the insert throws.
	 */
	private String getSyncRecordNo2(Long tableId, String syncType) throws SQLException {
		//	判断同步状态 如果是1  即  已完成同步  则来新的同步  否则  还是使用原同步
		String syncRecordNo=null;
		//获取sqlSession
		TransactionFactory transactionFactory = new JdbcTransactionFactory();
        SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
        Transaction tx = transactionFactory.newTransaction(sqlSession.getConnection());        //声明事务
        MTDSClientSyncRecordMapper cr = sqlSession.getMapper(MTDSClientSyncRecordMapper.class);
        // Only the first returned row is examined.
        List<MTDSClientSyncRecord> cs = cr.selectLastSyncRecord(tableId);
        try {
			if(cs==null||cs.size()==0){
				syncRecordNo=UUID.randomUUID().toString();
				//	插入数据
				MTDSClientSyncRecord t = new MTDSClientSyncRecord();
				t.setSyncTableId(tableId);
				t.setSyncRecordNo(syncRecordNo);
				t.setSyncType(syncType);
				t.setCreateTime(new Date());
				t.setUpdateTime(new Date());
				cr.insert(t);
			}else if("1".equals(cs.get(0).getSyncState())){
				syncRecordNo=UUID.randomUUID().toString();
				//	插入数据
				MTDSClientSyncRecord t = new MTDSClientSyncRecord();
				t.setSyncTableId(tableId);
				t.setSyncRecordNo(syncRecordNo);
				t.setSyncType(syncType);
				t.setCreateTime(new Date());
				t.setUpdateTime(new Date());
				cr.insert(t);
			}else{
				syncRecordNo=cs.get(0).getSyncRecordNo();
			}
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return null;
		}	finally{
        	tx.close();
        }
		return syncRecordNo;
	}

	/**
	 * Builds a statement with one ? per column, in list order. Example: table T with columns A, B
	 * gives " INSERT INTO T( A, B)  VALUES ( ? ,  ? ) ".
	 */
	private String buildInsertSql(List<MTDSClientSyncTableColumn> columnList, String tableName) {
        StringBuffer insertColumnName = new StringBuffer(" INSERT INTO ");
        insertColumnName.append(tableName).append("( ");
        for (int i = 0; i < columnList.size(); ++i) {
            MTDSClientSyncTableColumn insertColumn = (MTDSClientSyncTableColumn) columnList
                    .get(i);
            if ((i + 1) == (columnList.size() - 0))
                insertColumnName.append(insertColumn.getSyncTableColumnName()).append(") ");
            else {
                insertColumnName.append(insertColumn.getSyncTableColumnName()).append(", ");
            }
       }
        insertColumnName.append(" VALUES (");
        for (int i = 0; i < columnList.size(); ++i) {          
            if ((i + 1) == (columnList.size() - 0))
            	insertColumnName.append(" ? ").append(") ");
            else
            	insertColumnName.append(" ? ").append(", ");
        }
        return insertColumnName.toString();
    }

    /**
     * Leaves BUSINESS_ID, SHOP_ID and the key column, matched ignoring case, out of the SET list.
     * They are bound last in the WHERE clause, in that order.
     */
    private String buildUpdateSql(List<MTDSClientSyncTableColumn> columnList, String tableName, String tablePkName) {
        StringBuffer updateColumnName = new StringBuffer(" UPDATE ");
        updateColumnName.append(tableName).append(" SET ");
        for (int i = 0; i < columnList.size(); ++i) {
            MTDSClientSyncTableColumn dynamicsListImportColumn = (MTDSClientSyncTableColumn) columnList
                    .get(i);
            if ((!("BUSINESS_ID"
                    .equalsIgnoreCase(dynamicsListImportColumn
                    .getSyncTableColumnName())))
                    && (!("SHOP_ID")
                    		.equalsIgnoreCase(dynamicsListImportColumn
                    		.getSyncTableColumnName())
                    ) && (!(tablePkName.equalsIgnoreCase(dynamicsListImportColumn
                            .getSyncTableColumnName())))) {
                // The comma is dropped after position size-4, so the text is well formed only when
                // the three excluded columns are the last three. Example: NAME, PRICE,
                // BUSINESS_ID, SHOP_ID, ID with key ID gives " UPDATE T SET NAME = ?,  PRICE = ?
                // WHERE BUSINESS_ID = ? AND SHOP_ID = ? AND ID = ? ".
                if ((i + 1) == (columnList.size() - 3))
                    updateColumnName.append(dynamicsListImportColumn.getSyncTableColumnName()).append( " = ? ");
                else {
                    updateColumnName.append(dynamicsListImportColumn.getSyncTableColumnName()).append( " = ?,  ");
                }
                
            }

        }
        updateColumnName.append(" WHERE BUSINESS_ID = ? AND SHOP_ID = ? AND ").append(tablePkName).append( " = ? ");
        return updateColumnName.toString();
    }

}
