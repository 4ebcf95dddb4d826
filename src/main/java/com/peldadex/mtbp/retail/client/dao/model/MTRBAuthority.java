/*
 * Authority record with audit fields from BaseModel. Besides its own four columns, it carries nine
 * lists of related records. Three lists hold link classes, each pairing an authorityId with a
 * resource, rule or service id. The other six hold the target record types. Every list is null
 * until set, and the setters keep the caller's list reference.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.List;

/** MT_RB_AUTHORITY 表的记录。 */
public class MTRBAuthority extends BaseModel {

	private String authorityDesc;
	private Long authorityId;
	/**
	 * Link rows carry their own authorityId; this class does not tie that value to its own
	 * authorityId.
	 */
	private List<MTRBAuthorityResource> authorityResourceList;
	private List<MTRBAuthorityRule> authorityRuleList;
	private List<MTRBAuthorityService> authorityServiceList;
	/**
	 * A String type code; this class enforces no allowed values.
	 */
	private String authorityType;
	/**
	 * Integer, while authorityId is Long.
	 */
	private Integer moduleId;
	/**
	 * Target record lists; these start null, so check them before iterating.
	 */
	private List<MTRBResource> resourceList;
	private List<MTRBResourceType> resourceTypeList;
	private List<MTRBRule> ruleList;
	private List<MTRBService> serviceList;
	private List<MTRBServiceSub> serviceSubList;
	private List<MTRBSubServiceType> subServiceTypeList;

	public String getAuthorityDesc() { return authorityDesc; }
	public void setAuthorityDesc(String authorityDesc) { this.authorityDesc = authorityDesc; }
	public Long getAuthorityId() { return authorityId; }
	public void setAuthorityId(Long authorityId) { this.authorityId = authorityId; }
	public List<MTRBAuthorityResource> getAuthorityResourceList() { return authorityResourceList; }
	public void setAuthorityResourceList(List<MTRBAuthorityResource> authorityResourceList) { this.authorityResourceList = authorityResourceList; }
	public List<MTRBAuthorityRule> getAuthorityRuleList() { return authorityRuleList; }
	public void setAuthorityRuleList(List<MTRBAuthorityRule> authorityRuleList) { this.authorityRuleList = authorityRuleList; }
	public List<MTRBAuthorityService> getAuthorityServiceList() { return authorityServiceList; }
	public void setAuthorityServiceList(List<MTRBAuthorityService> authorityServiceList) { this.authorityServiceList = authorityServiceList; }
	public String getAuthorityType() { return authorityType; }
	public void setAuthorityType(String authorityType) { this.authorityType = authorityType; }
	public Integer getModuleId() { return moduleId; }
	public void setModuleId(Integer moduleId) { this.moduleId = moduleId; }
	public List<MTRBResource> getResourceList() { return resourceList; }
	public void setResourceList(List<MTRBResource> resourceList) { this.resourceList = resourceList; }
	public List<MTRBResourceType> getResourceTypeList() { return resourceTypeList; }
	public void setResourceTypeList(List<MTRBResourceType> resourceTypeList) { this.resourceTypeList = resourceTypeList; }
	public List<MTRBRule> getRuleList() { return ruleList; }
	public void setRuleList(List<MTRBRule> ruleList) { this.ruleList = ruleList; }
	public List<MTRBService> getServiceList() { return serviceList; }
	public void setServiceList(List<MTRBService> serviceList) { this.serviceList = serviceList; }
	public List<MTRBServiceSub> getServiceSubList() { return serviceSubList; }
	public void setServiceSubList(List<MTRBServiceSub> serviceSubList) { this.serviceSubList = serviceSubList; }
	public List<MTRBSubServiceType> getSubServiceTypeList() { return subServiceTypeList; }
	public void setSubServiceTypeList(List<MTRBSubServiceType> subServiceTypeList) { this.subServiceTypeList = subServiceTypeList; }
}
