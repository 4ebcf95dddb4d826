/*
 * Holds a business id, an id and a name behind plain accessors, and all three start null.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_S_ROLE 表的记录。 */
public class MTRBSRole extends BaseModel {

	private Long businessId;
	private Long sRoleId;
	private String sRoleName;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	/**
	 * The lowercase s after get keeps the JavaBeans property name sRoleId. A getter named
	 * getSRoleId would map to SRoleId instead.
	 */
	public Long getsRoleId() { return sRoleId; }
	public void setsRoleId(Long sRoleId) { this.sRoleId = sRoleId; }
	public String getsRoleName() { return sRoleName; }
	public void setsRoleName(String sRoleName) { this.sRoleName = sRoleName; }
}
