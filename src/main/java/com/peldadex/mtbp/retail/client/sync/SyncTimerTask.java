/*
 * Runs one sync pass from a timer. It first pushes each client-side sync table to the server, then
 * pulls each server-side sync table, sharing one TableSyncer and one credentials map. An exception
 * from any table ends the rest of the pass and is printed.
 */
package com.peldadex.mtbp.retail.client.sync;

import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncTableDesc;
import com.peldadex.mtbp.retail.client.dao.model.MTDSServerSyncTableDesc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * @ClassName: SyncTimerTask
 * @Description: 同步定时类
 * 
 */
public class SyncTimerTask extends TimerTask {

	// 商家保持不变的id
	private Long businessId = 0L;
	// 带商家id的授权码，合法性检查
	private String hardToken;
	private String userName;
	private String password;
	private Long shopId = 0L;

	public SyncTimerTask(Long businessId, Long shopId,
			String hardToken,String userName, String password) {
		super();
		this.businessId = businessId;
		this.shopId = shopId;
		this.hardToken = hardToken;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public void run() {
		TableSyncer syncer = new TableSyncer();
		Map<String, Object> serviceInfoMap = new HashMap<String, Object>();
		// The key is spelled bussinessId because TableSyncer reads it under that exact spelling.
		serviceInfoMap.put("bussinessId", businessId);
		serviceInfoMap.put("shopId", shopId);
		serviceInfoMap.put("hardToken", hardToken);
		serviceInfoMap.put("userName", userName);
		serviceInfoMap.put("password", password);
		//	循环同步
		try {
			List<MTDSClientSyncTableDesc> syncClientList = InformationHelperUtil
					.getClientSyncTableList();
			for (MTDSClientSyncTableDesc client : syncClientList) {
				// The task passes itself so TableSyncer can cancel it when the server returns
				// result 2.
				syncer.syncClientTable(client, serviceInfoMap,this);
			}
			List<MTDSServerSyncTableDesc> syncServerList = InformationHelperUtil
					.getServerSyncTableList();
			for (MTDSServerSyncTableDesc server : syncServerList) {
				syncer.syncServerTable(server, serviceInfoMap);
			}
		} catch (Exception e) {
			System.out.println("同步出现异常:" + e.getMessage());
			e.printStackTrace();
		}
	}
}
