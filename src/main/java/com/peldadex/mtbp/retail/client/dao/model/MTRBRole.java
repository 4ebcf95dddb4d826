/*
 * A mutable carrier of role data: six private fields, each read and written through a paired
 * getter and setter with no checks, so any field may be null until set.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.List;

/** MT_RB_ROLE 表的记录。 */
public class MTRBRole extends BaseModel {

	/**
	 * The setter keeps the list it is given and the getter hands back that same list, so changes a
	 * caller makes to it show through here.
	 */
	private List<MTRBAuthority> authorityList;
	private Long autoRoleId;
	private Long businessId;
	private Long roleId;
	private String roleName;
	private Long shopId;

	public List<MTRBAuthority> getAuthorityList() { return authorityList; }
	public void setAuthorityList(List<MTRBAuthority> authorityList) { this.authorityList = authorityList; }
	public Long getAutoRoleId() { return autoRoleId; }
	public void setAutoRoleId(Long autoRoleId) { this.autoRoleId = autoRoleId; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Long getRoleId() { return roleId; }
	public void setRoleId(Long roleId) { this.roleId = roleId; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
}
