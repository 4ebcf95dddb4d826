/*
 * Holds a single nullable resourceTypeId beyond what BaseModel provides, with a plain getter and
 * setter.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_RESOURCE_TYPE 表的记录。 */
public class MTRBResourceType extends BaseModel {

	private Long resourceTypeId;

	public Long getResourceTypeId() { return resourceTypeId; }
	public void setResourceTypeId(Long resourceTypeId) { this.resourceTypeId = resourceTypeId; }
}
