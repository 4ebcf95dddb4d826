/*
 * Link row joining one authority id to one resource id, with audit fields from BaseModel.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_AUTHORITY_RESOURCE 表的记录。 */
public class MTRBAuthorityResource extends BaseModel {

	private Long authorityId;
	private Long resourceId;

	public Long getAuthorityId() { return authorityId; }
	public void setAuthorityId(Long authorityId) { this.authorityId = authorityId; }
	public Long getResourceId() { return resourceId; }
	public void setResourceId(Long resourceId) { this.resourceId = resourceId; }
}
