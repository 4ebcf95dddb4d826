/*
 * 云端服务器的替身（stand-in for the cloud server）中的 HessianService，按客户端的调用写成：
 * 登录验证（LoginDialog.accountInitialize 读的商户 JSON）、电脑绑定、商品信息、找回密码、序列号升级（购买，总是未付）。
 */
package com.peldadex.mtbp.stub;

import static com.peldadex.mtbp.stub.CloudServer.LOCK;
import static com.peldadex.mtbp.stub.CloudServer.MAPPER;
import static com.peldadex.mtbp.stub.CloudServer.data;
import static com.peldadex.mtbp.stub.CloudServer.find;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.peldadex.mtbp.hessian.model.HessianProductServiceBean;
import com.peldadex.mtbp.hessian.service.HessianService;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudHessianService implements HessianService {

	/** 账号密码正确时返回该商户的整套数据（MTRBSeller 的 JSON），否则返回空串（客户端当作拒绝） */
	@Override
	public String doAuthentication(String userName, String passWord) throws IOException {
		synchronized (LOCK) {
			ObjectNode seller = find(data.path("sellers"), "loginName", userName);
			if (seller == null || seller != CloudServer.account(userName, passWord)) {
				return "";
			}
			long businessId = seller.path("businessId").asLong();
			ObjectNode json = MAPPER.createObjectNode();
			for (String field : new String[] { "sellerId", "businessId", "loginName", "loginPassword", "sellerName",
					"mobile", "email" }) {
				json.set(field, seller.path(field));
			}
			json.set("shopList", select(data.path("shops"), "businessId", businessId));
			json.set("computeInfoList", select(data.path("computers"), "businessId", businessId));
			ArrayNode sellerRoles = select(data.path("sellerSRoles"), "sellerId", seller.path("sellerId").asLong());
			json.set("sellerSRoleList", sellerRoles);
			ArrayNode roles = MAPPER.createArrayNode();
			ArrayNode roleAuthorities = MAPPER.createArrayNode();
			Set<Long> authorityIds = new HashSet<Long>();
			for (JsonNode sellerRole : sellerRoles) {
				long roleId = sellerRole.path("sRoleId").asLong();
				roles.addAll(select(data.path("sRoles"), "sRoleId", roleId));
				for (JsonNode roleAuthority : select(data.path("sRoleAuthorities"), "sRoleId", roleId)) {
					roleAuthorities.add(((ObjectNode) roleAuthority).put("businessId", businessId));
					authorityIds.add(roleAuthority.path("authorityId").asLong());
				}
			}
			json.set("sRoleList", roles);
			json.set("sRoleAuthorityList", roleAuthorities);
			ArrayNode authorities = json.putArray("authorityList");
			for (JsonNode authority : data.path("authorities")) {
				if (authorityIds.contains(authority.path("authorityId").asLong())) {
					authorities.add(authority(authority));
				}
			}
			ArrayNode sons = json.putArray("serverSyncTableSonList");
			for (JsonNode tableName : data.path("syncTables")) {
				long max = 0;
				for (JsonNode entry : CloudServer.table(tableName.asText())) {
					if (entry.path("key").asText().startsWith(businessId + "|")) {
						max = Math.max(max, entry.path("syncId").asLong());
					}
				}
				sons.addObject().put("syncTableName", tableName.asText()).put("maxSyncId", max);
			}
			return json.toString();
		}
	}

	/** 一个权限及其九个列表（资源、资源类型、规则、服务、子服务、子服务类型和三张关联表） */
	private ObjectNode authority(JsonNode source) {
		ObjectNode authority = source.deepCopy();
		authority.remove(List.of("resourceIds", "ruleIds", "serviceIds"));
		ArrayNode resources = link(authority, source, "resourceIds", "resources", "resourceId", "authorityResource");
		link(authority, source, "ruleIds", "rules", "ruleId", "authorityRule");
		ArrayNode services = link(authority, source, "serviceIds", "services", "serviceId", "authorityService");
		ArrayNode types = authority.putArray("resourceTypeList");
		for (JsonNode type : data.path("resourceTypes")) {
			if (find(resources, "resourceTypeId", type.path("resourceTypeId").asLong()) != null) {
				types.add(type);
			}
		}
		ArrayNode subs = authority.putArray("serviceSubList");
		for (JsonNode sub : data.path("serviceSubs")) {
			if (find(services, "serviceId", sub.path("serviceId").asLong()) != null) {
				subs.add(sub);
			}
		}
		ArrayNode subTypes = authority.putArray("subServiceTypeList");
		for (JsonNode type : data.path("subServiceTypes")) {
			if (find(subs, "subServiceTypeId", type.path("subServiceTypeId").asLong()) != null) {
				subTypes.add(type);
			}
		}
		return authority;
	}

	/** 例如 resourceIds → resourceList 与 authorityResourceList（关联行的 id = 权限id*1000+序号） */
	private ArrayNode link(ObjectNode authority, JsonNode source, String idsField, String table, String idField,
			String linkName) {
		ArrayNode list = authority.putArray(idField.replace("Id", "List"));
		ArrayNode links = authority.putArray(linkName + "List");
		long authorityId = source.path("authorityId").asLong();
		int i = 0;
		for (JsonNode id : source.path(idsField)) {
			JsonNode row = find(data.path(table), idField, id.asLong());
			if (row != null) {
				list.add(row);
				links.addObject().put(linkName + "Id", authorityId * 1000 + ++i).put("authorityId", authorityId)
						.put(idField, id.asLong());
			}
		}
		return list;
	}

	private static ArrayNode select(JsonNode array, String field, long value) {
		ArrayNode result = MAPPER.createArrayNode();
		for (JsonNode node : array) {
			if (node.path(field).asLong() == value) {
				result.add(node.deepCopy());
			}
		}
		return result;
	}

	/**
	 * 参数是 MTRBComputeInfo 的 JSON。店铺属于该商户且未绑定时登记一台新电脑并绑定，返回新电脑 id；
	 * 已绑定在这台电脑（同一 hardToken）上时返回原 id；否则返回 -1。
	 */
	@Override
	public Long doBinding(String userToken) {
		synchronized (LOCK) {
			JsonNode info;
			try {
				info = MAPPER.readTree(userToken);
			} catch (IOException e) {
				return -1L;
			}
			ObjectNode shop = find(data.path("shops"), "shopId", info.path("shopId").asLong());
			if (shop == null || shop.path("businessId").asLong() != info.path("businessId").asLong()) {
				return -1L;
			}
			if (shop.path("computeId").isNumber()) {
				JsonNode bound = find(data.path("computers"), "computeId", shop.path("computeId").asLong());
				return bound != null && bound.path("hardToken").asText().equals(info.path("hardToken").asText())
						? shop.path("computeId").asLong() : -1L;
			}
			long computeId = 0;
			for (JsonNode computer : data.path("computers")) {
				computeId = Math.max(computeId, computer.path("computeId").asLong());
			}
			computeId++;
			data.withArrayProperty("computers").addObject().put("computeId", computeId)
					.put("businessId", info.path("businessId").asLong()).put("shopId", shop.path("shopId").asLong())
					.put("hardToken", info.path("hardToken").asText()).put("computeName", info.path("computeName").asText());
			shop.put("computeId", computeId);
			CloudServer.save();
			return computeId;
		}
	}

	/** 按条码查商品库：找到时返回 HessianProductServiceBean 的 JSON，找不到时商品名为空（客户端再去云端查） */
	@Override
	public String doGetProductInfo(HessianProductServiceBean hessianProductServiceBean) {
		synchronized (LOCK) {
			ObjectNode product = find(data.path("products"), "barCode", hessianProductServiceBean.getBarCode());
			return product != null ? product.toString()
					: MAPPER.createObjectNode().put("barCode", hessianProductServiceBean.getBarCode()).toString();
		}
	}

	@Override
	public Integer doGetVersion() {
		throw new UnsupportedOperationException("doGetVersion");
	}

	/** 找回密码第一步：按登录名返回商户的手机号（没有时为邮箱），未知用户返回 null */
	@Override
	public String doGetInformation(String receiptNo) {
		synchronized (LOCK) {
			ObjectNode seller = find(data.path("sellers"), "loginName", receiptNo);
			if (seller == null) {
				return null;
			}
			return seller.hasNonNull("mobile") ? seller.path("mobile").asText() : seller.path("email").asText(null);
		}
	}

	@Override
	public String doGetTransmission(String dataStr) {
		throw new UnsupportedOperationException("doGetTransmission");
	}

	/** 找回密码第三步：收到明文新密码，按客户端的散列存法保存 */
	@Override
	public void changePassword(String loginName, String loginPassword) {
		synchronized (LOCK) {
			ObjectNode seller = find(data.path("sellers"), "loginName", loginName);
			if (seller == null) {
				throw new IllegalArgumentException("unknown login name: " + loginName);
			}
			seller.put("loginPassword", CloudServer.hashPassword(loginPassword));
			CloudServer.save();
		}
	}

	/** 序列号升级是购买：总是答未付，即 SystemUpgradeDialog 的 0（SystemUpgrade.order：订单尚未付款，不能升级） */
	@Override
	public int doPromotionBySerialNo(String userToken, Long priceListId, Long pricingStrategy,
			String preferentialInstance, Long productId) {
		return 0;
	}
}
