/*
 * Link row joining one authority id to one service id, with audit fields from BaseModel.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_AUTHORITY_SERVICE 表的记录。 */
public class MTRBAuthorityService extends BaseModel {

	private Long authorityId;
	private Long serviceId;

	public Long getAuthorityId() { return authorityId; }
	public void setAuthorityId(Long authorityId) { this.authorityId = authorityId; }
	public Long getServiceId() { return serviceId; }
	public void setServiceId(Long serviceId) { this.serviceId = serviceId; }
}
