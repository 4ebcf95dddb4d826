/*
 * Holds the logged-in session state in static fields: the current user, merchant and shop, plus
 * constants, menu resources and the sync table lists. Setters are called during login, and each
 * getter returns whatever was stored last, or null before that. The hardware serial and the two
 * sync table lists are filled lazily, each inside a synchronized getter, so each is computed or
 * read from the database once. Later database changes are not seen by those lists.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

import com.peldadex.mtbp.retail.client.dao.mapping.MTDSClientSyncTableDescMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTDSServerSyncTableDescMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncTableDesc;
import com.peldadex.mtbp.retail.client.dao.model.MTDSServerSyncTableDesc;
import com.peldadex.mtbp.retail.client.dao.model.MTRBConstant;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.dao.model.MTRBResource;
import com.peldadex.mtbp.retail.client.dao.model.MTRBResourceType;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSeller;
import com.peldadex.mtbp.retail.client.dao.model.MTRBService;
import com.peldadex.mtbp.retail.client.dao.model.MTRBServiceSub;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSubServiceType;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;

/**
 * 登录会话的信息：当前用户（员工，或作为员工的商户）、商户、当前店铺、本机硬件序列号、常量、菜单资源与同步表。
 */
public final class InformationHelperUtil {

	/**
	 * For a merchant login this is a synthetic employee built in setEmployee, so CommonService can
	 * read user, shop and merchant from one object either way.
	 */
	private static MTRBEmployee employee;
	private static MTRBSeller seller;
	private static MTRBShop currentShop;
	private static String hardSerial;
	private static List<MTRBResource> resourceList;
	private static Map<Long, List<MTRBConstant>> constant;
	private static Map<Long, String> constantValueMap;
	private static List<MTDSClientSyncTableDesc> clientSyncTableList;
	private static List<MTDSServerSyncTableDesc> serverSyncTableList;

	private InformationHelperUtil() {
	}

	public static MTRBEmployee getEmployee() {
		return employee;
	}

	/**
	 * 设置当前用户。商户登录时 employee 为 null，由商户信息生成当前用户（用户ID即商户ID）。
	 *
	 * @param employee 登录的员工
	 * @param seller 登录的商户
	 * @param other 不使用
	 */
	public static void setEmployee(MTRBEmployee employee, MTRBSeller seller, Object other) {
		// A non-null employee wins even when a seller is also given; with both null the current
		// user becomes null.
		if (employee == null && seller != null) {
			employee = new MTRBEmployee();
			// The user ID is the seller ID, so log rows written during a merchant login carry the
			// seller ID as their user.
			employee.setUserId(seller.getSellerId());
			employee.setBusinessId(seller.getBusinessId());
			employee.setShopId(seller.getShopId());
			employee.setLoginName(seller.getLoginName());
			employee.setLoginPassword(seller.getLoginPassword());
			employee.setShopList(seller.getShopList());
			employee.setRoleList(seller.getRoleList());
			employee.setAuthorityList(seller.getAuthorityList());
			employee.setRuleList(seller.getRuleList());
			employee.setResourceList(seller.getResourceList());
			employee.setResourceTypeList(seller.getResourceTypeList());
			employee.setServiceList(seller.getServiceList());
			employee.setServiceSubList(seller.getServiceSubList());
			employee.setSubServiceTypeList(seller.getSubServiceTypeList());
		}
		InformationHelperUtil.employee = employee;
	}

	public static MTRBSeller getSeller() {
		return seller;
	}

	public static void setSeller(MTRBSeller seller) {
		InformationHelperUtil.seller = seller;
	}

	public static MTRBShop getCurrentShop() {
		return currentShop;
	}

	public static void setCurrentShop(MTRBShop shop) {
		currentShop = shop;
	}

	/** 本机硬件序列号（只计算一次）。 */
	public static synchronized String getHardSerial() {
		if (hardSerial == null) {
			hardSerial = SystemHardUtil.getHardWareSerial();
		}
		return hardSerial;
	}

	/** 商户的版本标识（"z" 为显示全部菜单的版本）。 */
	public static String getVersionDistinction() {
		// Null before setSeller has been called.
		return seller == null ? null : seller.getVersionDistinction();
	}

	/** 菜单资源：顶层资源，子资源在 subResourceList 中。其余参数不保存。 */
	public static void setResourceList(List<MTRBResource> resources, List<MTRBResourceType> resourceTypes,
			List<MTRBService> services, List<MTRBServiceSub> serviceSubs, List<MTRBSubServiceType> subServiceTypes) {
		resourceList = resources;
	}

	public static List<MTRBResource> getResourceList() {
		return resourceList;
	}

	/** 全部常量：按常量类型分组，并按常量ID记下常量值。 */
	public static void setConstant(List<MTRBConstant> constants) {
		// Both maps are replaced rather than cleared, so a map returned earlier by getConstant or
		// getConstantValueMap keeps the old contents.
		constant = new LinkedHashMap<Long, List<MTRBConstant>>();
		constantValueMap = new HashMap<Long, String>();
		for (MTRBConstant c : constants) {
			// Groups follow the order in which types first appear in the input, and constants
			// within a group keep the input order; for example, type IDs 2, 1, 2 give group 2
			// first, then group 1.
			List<MTRBConstant> group = constant.get(c.getConstantTypeId());
			if (group == null) {
				group = new ArrayList<MTRBConstant>();
				constant.put(c.getConstantTypeId(), group);
			}
			group.add(c);
			// A duplicate constant ID stays in its group twice, but in this map the later value
			// overwrites the earlier one.
			constantValueMap.put(c.getConstantId(), c.getConstantValue());
		}
	}

	/** 常量类型ID → 该类型的常量（按常量ID的顺序）。 */
	public static Map<Long, List<MTRBConstant>> getConstant() {
		// Null before setConstant; SearchListCombo reads a group from this map by type ID.
		return constant;
	}

	/** 常量ID → 常量值。 */
	public static Map<Long, String> getConstantValueMap() {
		return constantValueMap;
	}

	/** 上传到服务器的同步表（含各表的同步列），首次调用时从数据库读取。 */
	public static synchronized List<MTDSClientSyncTableDesc> getClientSyncTableList() {
		if (clientSyncTableList == null) {
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			try {
				// Cached for the rest of the process, including an empty result, so a newly added
				// table row is seen only after a restart.
				clientSyncTableList = session.getMapper(MTDSClientSyncTableDescMapper.class).selectAll();
			} finally {
				session.close();
			}
		}
		return clientSyncTableList;
	}

	/** 从服务器下载的同步表，首次调用时从数据库读取。 */
	public static synchronized List<MTDSServerSyncTableDesc> getServerSyncTableList() {
		if (serverSyncTableList == null) {
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			try {
				serverSyncTableList = session.getMapper(MTDSServerSyncTableDescMapper.class).selectAll();
			} finally {
				session.close();
			}
		}
		return serverSyncTableList;
	}
}
