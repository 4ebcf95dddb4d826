/*
 * Superclass holding audit and dropdown fields for table records. setUpdateData stamps the current
 * time and the logged-in employee's user id. setInsertData and setDeleteData both call it first,
 * then set the create fields or the delete flag.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.Date;

import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;

/** 表记录的公共部分：下拉列表的 id/显示值，审计字段及其按登录用户和当前时间的填写（新增、更新、逻辑删除）。 */
public class BaseModel {

	private Long comboId;
	private String comboValue;
	private Date createTime;
	private Long createUserId;
	private Date updateTime;
	private Long updateUserId;
	private String delFlag;

	public Long getComboId() { return comboId; }
	public void setComboId(Long comboId) { this.comboId = comboId; }
	public String getComboValue() { return comboValue; }
	public void setComboValue(String comboValue) { this.comboValue = comboValue; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public Long getCreateUserId() { return createUserId; }
	public void setCreateUserId(Long createUserId) { this.createUserId = createUserId; }
	public Date getUpdateTime() { return updateTime; }
	public void setUpdateTime(Date updateTime) { this.updateTime = updateTime; }
	public Long getUpdateUserId() { return updateUserId; }
	public void setUpdateUserId(Long updateUserId) { this.updateUserId = updateUserId; }
	public String getDelFlag() { return delFlag; }
	public void setDelFlag(String delFlag) { this.delFlag = delFlag; }

	public void setInsertData() {
		setUpdateData();
		// The create and update fields share the same Date object and user id, so a new record's
		// stamps are equal.
		createTime = updateTime;
		createUserId = updateUserId;
		// "0" marks a record that is not deleted; setDeleteData writes "1".
		delFlag = "0";
	}

	public void setUpdateData() {
		// The time comes from the local clock.
		updateTime = new Date();
		updateUserId = InformationHelperUtil.getEmployee().getUserId();
	}

	public void setDeleteData() {
		setUpdateData();
		delFlag = "1";
	}
}
