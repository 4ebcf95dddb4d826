/*
 * Holds five Long identifiers in private fields, each exposed through a getter and setter that
 * store and return the value as given, with no checks.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_ROLE_AUTHORITY 表的记录。 */
public class MTRBRoleAuthority extends BaseModel {

	/**
	 * These are wrapper types rather than long, so each id is null until its setter runs.
	 */
	private Long authorityId;
	private Long businessId;
	private Long roleId;
	private Long shopId;
	private Long syncId;

	public Long getAuthorityId() { return authorityId; }
	public void setAuthorityId(Long authorityId) { this.authorityId = authorityId; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Long getRoleId() { return roleId; }
	public void setRoleId(Long roleId) { this.roleId = roleId; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public Long getSyncId() { return syncId; }
	public void setSyncId(Long syncId) { this.syncId = syncId; }
}
