/*
 * Applies one pull of server-side changes to a local table. applyServerChanges turns each update
 * row into a SET fragment and a "PK = value" condition, and asks buildInsertParams for the
 * multi-row insert parameters. It then uses one session to optionally clear the table, insert, run
 * each update and store the bean's max sync id on the table's sync description. An exception
 * inside that session is rolled back and printed, not rethrown.
 */
package com.peldadex.mtbp.retail.client.sync;

import com.peldadex.mtbp.hessian.model.ColumnType;
import com.peldadex.mtbp.hessian.model.SyncClientBean;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dao.mapping.MTDSServerSyncTableDescMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.SyncTableMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTDSServerSyncTableDesc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

/**
 * @ClassName: ServerSyncWriter
 * @Description: 将服务器返回的同步数据写入本地动态表
 * 
 */
public class ServerSyncWriter {
	/**
	 * Tables whose insert column list keeps the primary key column; for any other table
	 * buildInsertParams drops the column named pkName. The match is by exact, case-sensitive table
	 * name.
	 */
	private String[] fullColumnTables = { "MT_RB_EMPLOYEE", "MT_RB_ROLE",
			"MT_RB_PRODUCT", "MT_RB_INVENTORY", "MT_RB_CATEGORY",
			"MT_RB_REMIND_SETTING", "MT_RB_RECEIPT_STYLE", "MT_RB_SALE_DETAIL",
			"MT_RB_SALE", "MT_RB_PRODUCT_PRICE", "MT_RB_ENTER_STOCK",
			"MT_RB_LEAVE_STOCK", "MT_RB_SUPPLIER", "MT_RB_GROUPED_DETAIL",
			"MT_RB_STOCK_INVENTORY_DETAIL","MT_RB_BRAND","MT_RB_UNITS"};

	/**
	 * Returns null when there are no insert rows, and callers use that to skip the insert.
	 * Otherwise the map holds tableName, columnStr (comma-joined) and list, with one comma-joined
	 * value string per row in columnList order. A null pkName keeps every column. Example: columns
	 * ID, NAME with pkName ID give columnStr NAME for an unlisted table and ID,NAME for a listed
	 * one.
	 */
	public Map<String, Object> buildInsertParams(SyncClientBean syncClientBean,String tableName,String pkName) {
		List columnList = syncClientBean.getColumnList();
		Map<String, ColumnType> columnTypeMap = syncClientBean.getColumnTypeMap();
		List insertRowList = syncClientBean.getInsertColumnValueMapList();
		List columnValueList = new ArrayList();
		Map<String, Object> params = null;
		StringBuffer columnName = new StringBuffer();
		boolean isFullWithHead=false;
		for(int i=0;i<fullColumnTables.length;i++){
			if(fullColumnTables[i].equals(tableName)){
				isFullWithHead=true;
				break;
			}
		}
		
        if ((insertRowList != null) && (insertRowList.size() > 0)) {
            params = new HashMap<String, Object>();
            for (Iterator iterator = insertRowList.iterator(); iterator.hasNext(); ) {
                // Insert rows are keyed by lower-case column names, so a row without that key
                // passes a null value to generateInsertColumnValueSql.
                Map row = (Map) iterator.next();
                StringBuffer rowStr = new StringBuffer();
                for (int i = 0; i < columnList.size(); ++i) {
                    String column = (String) columnList.get(i);
                    if (isFullWithHead||!column.equals(pkName)) {
                        ColumnType col = (ColumnType) columnTypeMap.get(column);
                        Object columnValue = row.get(column.toLowerCase());
                        rowStr.append(CommonUtil.generateInsertColumnValueSql(
                                columnValue, col)).append(",");
                    }
                }
                // Drops the trailing comma; at least one column must be kept, or the substring end
                // of -1 throws.
                columnValueList.add(rowStr.substring(0, rowStr.length() - 1));
            }
            for (int i = 0; i < columnList.size(); ++i) {
                if (isFullWithHead||!columnList.get(i).equals(pkName)) {
                    columnName.append((String) columnList.get(i)).append(",");
                }
            }
            String columnStr = columnName.substring(0, columnName.length() - 1);
            params.put("tableName", tableName);
            params.put("columnStr", columnStr);
            params.put("list", columnValueList);
        }

        return params;
    }

    /**
     * Writes one server reply into the local table and advances its max sync id. Each update row's
     * SET text and key condition are kept at the same index in two parallel lists.
     */
    public void applyServerChanges(SyncClientBean syncClientBean,
                                    MTDSServerSyncTableDesc serverSyncTableDesc)
            throws SQLException {
    	String tableName = serverSyncTableDesc.getSyncTableName();
        Map updateParams = new HashMap();
        // pkName is null here, so the insert keeps every column whatever the table.
        Map addParams = buildInsertParams(syncClientBean, tableName, null);
        List columnList = syncClientBean.getColumnList();
        Map<String, ColumnType> columnTypeMap = syncClientBean.getColumnTypeMap();
        List updateRowList = syncClientBean.getUpdateColumnValueMapList();
        List<String> updateColumnNamesList = new ArrayList<String>();
        List<String> whereColumnList = new ArrayList<String>();
        
        if ((updateRowList != null) && (updateRowList.size() > 0)) {
        	updateParams=new HashMap();
            for(Object obj:updateRowList){
            	String whereColumnName = null;
            	StringBuffer updateColumnNames=new StringBuffer();
            	Map row=(Map)obj;
                for (int i = 0; i < columnList.size(); ++i) {
                	String columnName=(String)columnList.get(i);
                	ColumnType columnType=(ColumnType)columnTypeMap.get(columnName);
                	// Update rows are read with the column name exactly as listed, unlike insert
                	// rows, which use lower case.
                	Object value=row.get(columnName);
                	// The key column, matched ignoring case, goes into the WHERE text and not the
                	// SET list; its value must be non-null or toString throws.
                	if(columnName.equalsIgnoreCase(serverSyncTableDesc.getSyncTablePkName())){
                		whereColumnName=value.toString();
                	}else{
                		// The separator is left off only after the last entry of columnList.
                		if((i+1)==columnList.size()){
                			updateColumnNames.append(CommonUtil.generateUpdateColumnValueSql(value,columnType,columnName));
                		}else{
                			updateColumnNames.append(CommonUtil.generateUpdateColumnValueSql(value,columnType,columnName)).append(", ");
                		}
                	}
                }
                updateColumnNamesList.add(updateColumnNames.toString());
                // The key value is appended as is; for example, key ID with value 15 gives ID =
                // 15.
                whereColumnList.add(serverSyncTableDesc.getSyncTablePkName()+" = "+whereColumnName);
            }
            //	2.更新的值
            updateParams.put("tableName", serverSyncTableDesc.getSyncTableName());
        }
        TransactionFactory transactionFactory = new JdbcTransactionFactory();
        SqlSession sqlSession = SessionFactoryHolder.getSessionFactory()
                .openSession();
        Transaction tx = transactionFactory.newTransaction(sqlSession
                .getConnection());
        try {
            SyncTableMapper r = sqlSession.getMapper(SyncTableMapper.class);
            int addSyncRecord = 0;
            if (addParams != null) {
            	//	如果 是type==2 那么需要在添加数据记录的同时删除所有数据
            	if("2".equals(serverSyncTableDesc.getSyncTableType())){
            		// The delete runs before the insert in the same session, so a type 2 table
            		// ends up holding only the rows of this pull.
            		Map deleteMap = new HashMap();
            		deleteMap.put("tableName", tableName);
            		r.deleteAll(deleteMap);
            	}
                r.insertSyncTableRecord(addParams);
            }
            //	修改同步记录
            if (updateParams != null) {
                // Runs once per collected update row and zero times when there were none;
                // tableName stays set while columnValue and tablePk are replaced on each pass.
                for (int i = 0; i < updateColumnNamesList.size(); ++i) {
                    String updateColumnNames = (String) updateColumnNamesList.get(i);
                    String whereColumn = (String) whereColumnList.get(i);
                    updateParams.put("columnValue", updateColumnNames);
                    updateParams.put("tablePk", whereColumn);
                    r.updateSyncTableRecord(updateParams);
                }
            }
            //	修改同步状态
            MTDSServerSyncTableDescMapper s = sqlSession
                    .getMapper(MTDSServerSyncTableDescMapper.class);
            // Only the id and max sync id are set on this record, and it is written after the
            // inserts and updates above.
            MTDSServerSyncTableDesc tempMTDSServerSyncTableDesc = new MTDSServerSyncTableDesc();

            tempMTDSServerSyncTableDesc.setSyncTableId(serverSyncTableDesc
                    .getSyncTableId());
            tempMTDSServerSyncTableDesc.setMaxSyncId(syncClientBean
                    .getMaxSyncId());

            s.updateByPrimaryKeySelective(tempMTDSServerSyncTableDesc);
        } catch (Exception e) {
            // After rollback the exception is swallowed, so database errors raised here do not
            // reach the caller's catch.
            tx.rollback();
            e.printStackTrace();
        } finally {
            tx.close();
            sqlSession.close();
        }
    }
}
