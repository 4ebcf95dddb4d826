/*
 * Declares three sync operations. doSyncServer takes a SyncServiceBean and returns a Long, while
 * the other two take condition beans and return Strings. All three may throw IOException.
 */
package com.peldadex.mtbp.hessian.service;

import com.peldadex.mtbp.hessian.model.RecoverConditionBean;
import com.peldadex.mtbp.hessian.model.SyncClientCondition;
import com.peldadex.mtbp.hessian.model.SyncServiceBean;

import java.io.IOException;

public interface SyncService {
	Long doSyncServer(SyncServiceBean syncServiceBean)throws IOException;
	String doSyncClient(SyncClientCondition syncClientCondition)throws IOException;
	String recoverClientData(RecoverConditionBean recoverConditionBean)throws IOException;
}
