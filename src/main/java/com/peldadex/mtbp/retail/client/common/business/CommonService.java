/*
 * Builds an operation log row from the current user and writes it through the caller's SqlSession,
 * so the row is committed or rolled back together with the caller's own changes.
 */
package com.peldadex.mtbp.retail.client.common.business;

import java.util.Date;

import org.apache.ibatis.session.SqlSession;

import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBOperateLogMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.dao.model.MTRBOperateLog;

/**
 * 公共业务：记录操作日志。
 */
public class CommonService {

	private static final CommonService INSTANCE = new CommonService();

	public static CommonService getInstance() {
		return INSTANCE;
	}

	/**
	 * 在调用方的会话里插入一条操作日志（当前登录用户、店铺、商户，时间为现在）；不提交也不关闭会话，
	 * 由调用方的事务一并提交。
	 *
	 * @param session 调用方的会话
	 * @param operateContent 操作内容
	 * @param operateTypeId 操作类型（MT_RB_CONSTANT 的主键）
	 */
	public void insertOperateLog(SqlSession session, String operateContent, Long operateTypeId) {
		// Requires that InformationHelperUtil.setEmployee has already run; user, shop and merchant
		// all come from that one employee, which for a merchant login is built from the seller.
		MTRBEmployee employee = InformationHelperUtil.getEmployee();
		MTRBOperateLog operateLog = new MTRBOperateLog();
		operateLog.setUserId(employee.getUserId());
		operateLog.setShopId(employee.getShopId());
		operateLog.setBusinessId(employee.getBusinessId());
		operateLog.setOperateTypeId(operateTypeId);
		operateLog.setOperateContent(operateContent);
		operateLog.setOperateTime(new Date());
		session.getMapper(MTRBOperateLogMapper.class).insert(operateLog);
	}
}
