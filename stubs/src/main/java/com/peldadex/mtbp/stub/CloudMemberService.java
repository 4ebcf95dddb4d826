/*
 * 云端服务器的替身（stand-in for the cloud server）中的 HessianMemberService，按客户端的调用写成：
 * 会员卡查询与变更（收银 changeType "1"、积分兑换 "3"、退货 "5"），积分兑换礼品列表。
 * 状态码与客户端 ProductsTellerView.states_* 的文字一致：10 卡不存在，11 正常，18 余额不足，19 积分不足，
 * 20 不能在本店使用（商户账号不对或本机不是该商户登记的电脑）；数据里卡的状态另有 12 未激活、13 挂失、14 冻结、
 * 15 无效、16 过期、17 注销。
 */
package com.peldadex.mtbp.stub;

import static com.peldadex.mtbp.stub.CloudServer.LOCK;
import static com.peldadex.mtbp.stub.CloudServer.MAPPER;
import static com.peldadex.mtbp.stub.CloudServer.data;
import static com.peldadex.mtbp.stub.CloudServer.find;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.peldadex.mtbp.hessian.model.HessianGiftServiceBean;
import com.peldadex.mtbp.hessian.model.HessianMemberPointExchangeDetailBean;
import com.peldadex.mtbp.hessian.model.HessianMemberServiceBean;
import com.peldadex.mtbp.hessian.service.HessianMemberService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CloudMemberService implements HessianMemberService {

	/** 返回会员卡（MTRBMember 的 JSON，status 为卡状态）；卡号为空时返回空串 */
	@Override
	public String doGetCardInfo(HessianMemberServiceBean hessianMemberServiceBean) {
		synchronized (LOCK) {
			return card(hessianMemberServiceBean, false);
		}
	}

	/** 正常卡按 amount 扣余额（负数即退回）、按 point 加积分（负数即扣除），兑换时记到礼品上；返回变更后的卡 */
	@Override
	public String doUpdateCardInfo(HessianMemberServiceBean hessianMemberServiceBean) {
		synchronized (LOCK) {
			return card(hessianMemberServiceBean, true);
		}
	}

	private String card(HessianMemberServiceBean bean, boolean update) {
		if (bean.getCardCode() == null || bean.getCardCode().isBlank()) {
			return "";
		}
		ObjectNode seller = CloudServer.account(bean.getLoginName(), bean.getLoginPassword());
		if (seller == null) {
			return status("20");
		}
		long businessId = seller.path("businessId").asLong();
		if (!CloudServer.computerOf(businessId, bean.getHardSerial())) {
			return status("20");
		}
		ObjectNode card = null;
		for (JsonNode node : data.path("cards")) {
			if (node.path("businessId").asLong() == businessId && node.path("cardCode").asText().equals(bean.getCardCode())) {
				card = (ObjectNode) node;
			}
		}
		if (card == null) {
			return status("10");
		}
		if (!update || !"11".equals(card.path("status").asText())) {
			return card.toString();
		}
		BigDecimal balance = card.path("balance").decimalValue()
				.subtract(bean.getAmount() == null ? BigDecimal.ZERO : bean.getAmount());
		int point = card.path("currentPoint").asInt() + bean.getPoint();
		if (balance.signum() < 0) {
			return card.deepCopy().put("status", "18").toString();
		}
		if (point < 0) {
			// 退货扣回的积分最多扣到 0；兑换时积分不够则拒绝
			if (!"5".equals(bean.getChangeType())) {
				return card.deepCopy().put("status", "19").toString();
			}
			point = 0;
		}
		card.put("balance", balance).put("currentPoint", point);
		if (bean.getHessianMemberPointExchangeDetailBeanList() != null) {
			for (HessianMemberPointExchangeDetailBean detail : bean.getHessianMemberPointExchangeDetailBeanList()) {
				ObjectNode gift = find(data.path("gifts"), "giftId", detail.getGiftId());
				if (gift != null) {
					int count = detail.getExchangeCount() == null ? 0 : detail.getExchangeCount();
					int each = detail.getExchangePoint() == null ? gift.path("consumePoint").asInt() : detail.getExchangePoint();
					gift.put("inventoryCount", gift.path("inventoryCount").asInt() - count)
							.put("consumeCount", gift.path("consumeCount").asInt() + count)
							.put("consumePointTotal", gift.path("consumePointTotal").asInt() + count * each);
				}
			}
		}
		CloudServer.save();
		return card.toString();
	}

	private static String status(String status) {
		return MAPPER.createObjectNode().put("status", status).toString();
	}

	/** 该商户的礼品（不限店铺或限本店），按礼品名包含查询 */
	@Override
	public List<HessianGiftServiceBean> doGetGiftInfo(HessianGiftServiceBean hessianGiftServiceBean) {
		synchronized (LOCK) {
			String name = hessianGiftServiceBean.getGiftName() == null ? "" : hessianGiftServiceBean.getGiftName();
			List<HessianGiftServiceBean> gifts = new ArrayList<HessianGiftServiceBean>();
			for (JsonNode gift : data.path("gifts")) {
				if (gift.path("businessId").asText().equals(String.valueOf(hessianGiftServiceBean.getBusinessId()))
						&& (!gift.hasNonNull("shopId")
								|| gift.path("shopId").asText().equals(String.valueOf(hessianGiftServiceBean.getShopId())))
						&& gift.path("giftName").asText().contains(name)) {
					gifts.add(MAPPER.convertValue(gift, HessianGiftServiceBean.class));
				}
			}
			return gifts;
		}
	}
}
