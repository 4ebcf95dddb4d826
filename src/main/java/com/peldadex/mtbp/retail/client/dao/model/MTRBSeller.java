/*
 * Bundles a seller's own fields with many lists of related records, such as roles, authorities,
 * shops, services and sync entries, so one object can carry them together. Every accessor stores
 * or returns a reference unchanged: lists are neither copied nor created, and each stays null
 * until its setter is called. Nothing here checks that the lists agree with one another or with
 * sellerId, shopId and businessId.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.List;

/** MT_RB_SELLER 表的记录。 */
public class MTRBSeller extends BaseModel {

	/**
	 * This list and MTRBRole.authorityList both hold MTRBAuthority objects, but they are separate
	 * references, and filling one does not fill the other.
	 */
	private List<MTRBAuthority> authorityList;
	private Long businessId;
	private List<MTRBComputeInfo> computeInfoList;
	private String loginName;
	/**
	 * loginPassword is a plain String that this class does not process, so the getter returns
	 * exactly what was set.
	 */
	private String loginPassword;
	/**
	 * sRoleAuthorityList, sRoleList and sellerSRoleList are set independently. The sRoleId values
	 * in sellerSRoleList are not resolved against sRoleList here.
	 */
	private List<MTRBSRoleAuthority> sRoleAuthorityList;
	private List<MTRBSRole> sRoleList;
	private Long sellerId;
	private List<MTRBSellerSRole> sellerSRoleList;
	/**
	 * This list holds MTDSServerSyncTableSon items, a type from outside the MTRB group, by
	 * reference like the other lists.
	 */
	private List<MTDSServerSyncTableSon> serverSyncTableSonList;
	private Long shopId;
	private List<MTRBShop> shopList;
	/**
	 * versionDistinction is an unchecked String, and no set of allowed values is enforced here.
	 */
	private String versionDistinction;
	private List<MTRBRole> roleList;
	private List<MTRBRule> ruleList;
	private List<MTRBResource> resourceList;
	private List<MTRBResourceType> resourceTypeList;
	private List<MTRBService> serviceList;
	private List<MTRBServiceSub> serviceSubList;
	private List<MTRBSubServiceType> subServiceTypeList;

	public List<MTRBAuthority> getAuthorityList() { return authorityList; }
	public void setAuthorityList(List<MTRBAuthority> authorityList) { this.authorityList = authorityList; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public List<MTRBComputeInfo> getComputeInfoList() { return computeInfoList; }
	public void setComputeInfoList(List<MTRBComputeInfo> computeInfoList) { this.computeInfoList = computeInfoList; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getLoginPassword() { return loginPassword; }
	public void setLoginPassword(String loginPassword) { this.loginPassword = loginPassword; }
	/**
	 * The lowercase s after get and set keeps the JavaBeans property names sRoleAuthorityList and
	 * sRoleList. A getter named getSRoleList would map to SRoleList instead.
	 */
	public List<MTRBSRoleAuthority> getsRoleAuthorityList() { return sRoleAuthorityList; }
	public void setsRoleAuthorityList(List<MTRBSRoleAuthority> sRoleAuthorityList) { this.sRoleAuthorityList = sRoleAuthorityList; }
	public List<MTRBSRole> getsRoleList() { return sRoleList; }
	public void setsRoleList(List<MTRBSRole> sRoleList) { this.sRoleList = sRoleList; }
	public Long getSellerId() { return sellerId; }
	public void setSellerId(Long sellerId) { this.sellerId = sellerId; }
	public List<MTRBSellerSRole> getSellerSRoleList() { return sellerSRoleList; }
	public void setSellerSRoleList(List<MTRBSellerSRole> sellerSRoleList) { this.sellerSRoleList = sellerSRoleList; }
	public List<MTDSServerSyncTableSon> getServerSyncTableSonList() { return serverSyncTableSonList; }
	public void setServerSyncTableSonList(List<MTDSServerSyncTableSon> serverSyncTableSonList) { this.serverSyncTableSonList = serverSyncTableSonList; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	/**
	 * The getter returns the same list that was set, so a caller that adds shops through it
	 * changes this seller's list too.
	 */
	public List<MTRBShop> getShopList() { return shopList; }
	public void setShopList(List<MTRBShop> shopList) { this.shopList = shopList; }
	public String getVersionDistinction() { return versionDistinction; }
	public void setVersionDistinction(String versionDistinction) { this.versionDistinction = versionDistinction; }
	public List<MTRBRole> getRoleList() { return roleList; }
	public void setRoleList(List<MTRBRole> roleList) { this.roleList = roleList; }
	public List<MTRBRule> getRuleList() { return ruleList; }
	public void setRuleList(List<MTRBRule> ruleList) { this.ruleList = ruleList; }
	public List<MTRBResource> getResourceList() { return resourceList; }
	public void setResourceList(List<MTRBResource> resourceList) { this.resourceList = resourceList; }
	public List<MTRBResourceType> getResourceTypeList() { return resourceTypeList; }
	public void setResourceTypeList(List<MTRBResourceType> resourceTypeList) { this.resourceTypeList = resourceTypeList; }
	public List<MTRBService> getServiceList() { return serviceList; }
	public void setServiceList(List<MTRBService> serviceList) { this.serviceList = serviceList; }
	public List<MTRBServiceSub> getServiceSubList() { return serviceSubList; }
	public void setServiceSubList(List<MTRBServiceSub> serviceSubList) { this.serviceSubList = serviceSubList; }
	public List<MTRBSubServiceType> getSubServiceTypeList() { return subServiceTypeList; }
	public void setSubServiceTypeList(List<MTRBSubServiceType> subServiceTypeList) { this.subServiceTypeList = subServiceTypeList; }
}
