/*
 * Serializable data holder with nine properties describing a gift that can be redeemed with
 * points, used both as argument and as result. It only stores and returns values. No field is
 * validated, defaulted or derived from another, and each one stays null until its setter is
 * called.
 */
package com.peldadex.mtbp.hessian.model;

import java.io.Serializable;

/**
 * 积分兑换礼品，HessianMemberService.doGetGiftInfo 的参数与结果。
 */
public class HessianGiftServiceBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java serialization of this type compatible as long as the
	 * field set is kept in step on both sides.
	 */
	private static final long serialVersionUID = 4419530312547771153L;

	private Long giftId;
	private String giftName;
	private Integer consumePoint;
	private Integer inventoryCount;
	private Integer consumeCount;
	/**
	 * Not computed from consumePoint and consumeCount here; whoever fills the bean sets it.
	 */
	private Integer consumePointTotal;
	private Long productId;
	private Long shopId;
	private Long businessId;

	public Long getGiftId() {
		return giftId;
	}

	public void setGiftId(Long giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public Integer getConsumePoint() {
		return consumePoint;
	}

	public void setConsumePoint(Integer consumePoint) {
		this.consumePoint = consumePoint;
	}

	public Integer getInventoryCount() {
		return inventoryCount;
	}

	public void setInventoryCount(Integer inventoryCount) {
		this.inventoryCount = inventoryCount;
	}

	public Integer getConsumeCount() {
		return consumeCount;
	}

	public void setConsumeCount(Integer consumeCount) {
		this.consumeCount = consumeCount;
	}

	public Integer getConsumePointTotal() {
		return consumePointTotal;
	}

	public void setConsumePointTotal(Integer consumePointTotal) {
		this.consumePointTotal = consumePointTotal;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Long getShopId() {
		return shopId;
	}

	public void setShopId(Long shopId) {
		this.shopId = shopId;
	}

	public Long getBusinessId() {
		return businessId;
	}

	public void setBusinessId(Long businessId) {
		this.businessId = businessId;
	}

}
