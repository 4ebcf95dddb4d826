/*
 * Serializable result of a data recovery. It holds a request count, the highest sync id reached,
 * and the rows to insert, each row a map of keys to values. The values must themselves be
 * serializable for the bean to cross the wire.
 */
package com.peldadex.mtbp.hessian.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RecoverResultBean implements Serializable {
	private static final long serialVersionUID = -1425102026352070267L;
	private Integer requestCount;
	private Long maxSyncId;
	/**
	 * Each map is one row. The setter stores the given list without copying it.
	 */
	private List<Map<String,Object>> insertColumnValueMapList;
	
	public Long getMaxSyncId() {
		return maxSyncId;
	}
	public void setMaxSyncId(Long maxSyncId) {
		this.maxSyncId = maxSyncId;
	}
	public Integer getRequestCount() {
		return requestCount;
	}
	public void setRequestCount(Integer requestCount) {
		this.requestCount = requestCount;
	}
	public List<Map<String, Object>> getInsertColumnValueMapList() {
		return insertColumnValueMapList;
	}
	public void setInsertColumnValueMapList(
			List<Map<String, Object>> insertColumnValueMapList) {
		this.insertColumnValueMapList = insertColumnValueMapList;
	}
}
