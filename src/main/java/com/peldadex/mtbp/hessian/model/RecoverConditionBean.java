/*
 * Serializable request naming a merchant, shop, device token, login credentials and one table,
 * used to ask for that table's full data. The class only carries the values; it checks none of
 * them, and each field is null until set.
 */
package com.peldadex.mtbp.hessian.model;

import java.io.Serializable;

/**
 * SyncService.recoverClientData 的请求：取回一个商户某张表的全部数据。
 */
public class RecoverConditionBean implements Serializable {

	private static final long serialVersionUID = -5106427336941262250L;

	private Long businessId;
	private Long shopeId;
	private String hardToken;
	private String userName;
	private String password;
	/**
	 * Only one table name is carried, so recovering several tables takes one request per table.
	 */
	private String tableName;

	public Long getBusinessId() {
		return businessId;
	}

	public void setBusinessId(Long businessId) {
		this.businessId = businessId;
	}

	public Long getShopeId() {
		return shopeId;
	}

	public void setShopeId(Long shopeId) {
		this.shopeId = shopeId;
	}

	public String getHardToken() {
		return hardToken;
	}

	public void setHardToken(String hardToken) {
		this.hardToken = hardToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

}
