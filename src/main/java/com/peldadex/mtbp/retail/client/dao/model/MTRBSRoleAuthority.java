/*
 * Holds ids plus a start Date and an end Date behind plain accessors. Nothing checks that either
 * date is set or that the start comes before the end.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.Date;

/** MT_RB_S_ROLE_AUTHORITY 表的记录。 */
public class MTRBSRoleAuthority extends BaseModel {

	private Long authorityId;
	private Long businessId;
	private Long sRoleAuthorityId;
	private Date serviceEndTime;
	private Date serviceStartTime;
	private Long sRoleId;

	public Long getAuthorityId() { return authorityId; }
	public void setAuthorityId(Long authorityId) { this.authorityId = authorityId; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	/**
	 * The lowercase s after get and set keeps the JavaBeans property name sRoleAuthorityId.
	 */
	public Long getsRoleAuthorityId() { return sRoleAuthorityId; }
	public void setsRoleAuthorityId(Long sRoleAuthorityId) { this.sRoleAuthorityId = sRoleAuthorityId; }
	/**
	 * The getter returns the stored Date object itself, which is mutable, so a caller that alters
	 * it alters this record.
	 */
	public Date getServiceEndTime() { return serviceEndTime; }
	public void setServiceEndTime(Date serviceEndTime) { this.serviceEndTime = serviceEndTime; }
	public Date getServiceStartTime() { return serviceStartTime; }
	public void setServiceStartTime(Date serviceStartTime) { this.serviceStartTime = serviceStartTime; }
	public Long getsRoleId() { return sRoleId; }
	public void setsRoleId(Long sRoleId) { this.sRoleId = sRoleId; }
}
