/*
 * Pairs a seller id with an sRoleId, both Long and null until set, through plain accessors.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_SELLER_S_ROLE 表的记录。 */
public class MTRBSellerSRole extends BaseModel {

	private Long sellerId;
	private Long sRoleId;

	public Long getSellerId() { return sellerId; }
	public void setSellerId(Long sellerId) { this.sellerId = sellerId; }
	public Long getsRoleId() { return sRoleId; }
	public void setsRoleId(Long sRoleId) { this.sRoleId = sRoleId; }
}
