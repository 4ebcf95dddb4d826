/*
 * Describes a resource with client and service URLs and a description, and lets resources nest
 * into a tree through subResourceList and parentResourceId. The list is stored by reference, and
 * nothing here checks that a child's parentResourceId matches the resource whose list contains it.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.List;

/** MT_RB_RESOURCE 表的记录。 */
public class MTRBResource extends BaseModel {

	private String resourceClientUrl;
	private String resourceDesc;
	private Long resourceId;
	private String resourceServiceUrl;
	/**
	 * Each child is itself an MTRBResource, so code walking the tree must recurse and handle a
	 * null list at any level.
	 */
	private List<MTRBResource> subResourceList;
	private Long parentResourceId;

	public String getResourceClientUrl() { return resourceClientUrl; }
	public void setResourceClientUrl(String resourceClientUrl) { this.resourceClientUrl = resourceClientUrl; }
	public String getResourceDesc() { return resourceDesc; }
	public void setResourceDesc(String resourceDesc) { this.resourceDesc = resourceDesc; }
	public Long getResourceId() { return resourceId; }
	public void setResourceId(Long resourceId) { this.resourceId = resourceId; }
	public String getResourceServiceUrl() { return resourceServiceUrl; }
	public void setResourceServiceUrl(String resourceServiceUrl) { this.resourceServiceUrl = resourceServiceUrl; }
	public List<MTRBResource> getSubResourceList() { return subResourceList; }
	public void setSubResourceList(List<MTRBResource> subResourceList) { this.subResourceList = subResourceList; }
	public Long getParentResourceId() { return parentResourceId; }
	public void setParentResourceId(Long parentResourceId) { this.parentResourceId = parentResourceId; }
}
