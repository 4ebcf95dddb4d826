/*
 * Links a user to a role within a business and shop as four nullable Long ids, each read and
 * written only through its getter and setter with no validation.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_EMPLOYEE_ROLE 表的记录。 */
public class MTRBEmployeeRole extends BaseModel {

	private Long businessId;
	private Long roleId;
	private Long shopId;
	private Long userId;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Long getRoleId() { return roleId; }
	public void setRoleId(Long roleId) { this.roleId = roleId; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public Long getUserId() { return userId; }
	public void setUserId(Long userId) { this.userId = userId; }
}
