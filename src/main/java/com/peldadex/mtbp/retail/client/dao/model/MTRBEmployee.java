/*
 * Holds one employee row plus the lists attached to it, as a mutable bean whose fields are read
 * and written only through the paired getters and setters below. Every accessor returns the field
 * or stores the argument as given, with no checks, copies or conversions. A list passed in is
 * therefore shared with the caller, and any later change to it shows through this object. The many
 * list fields let one object carry an employee together with its authorities, roles, rules, shops,
 * services and resources at once.
 */
package com.peldadex.mtbp.retail.client.dao.model;

import java.util.List;

/** MT_RB_EMPLOYEE 表的记录。 */
public class MTRBEmployee extends BaseModel {

	private String address;
	/**
	 * Each list is filled or left null independently of the others, and nothing here keeps
	 * authorityList, roleList, resourceList and the rest consistent with each other or with
	 * roleId.
	 */
	private List<MTRBAuthority> authorityList;
	private Long autoUserId;
	private Long businessId;
	private String comment;
	private String loginName;
	private String loginPassword;
	private String managerFlag;
	private String mobileNo;
	private String rejectLoginName;
	private List<MTRBResource> resourceList;
	private List<MTRBResourceType> resourceTypeList;
	/**
	 * Primitive long, unlike the other ids, so it starts at 0 rather than null and an unset role
	 * cannot be told apart from a role id of 0; getRoleId never returns null.
	 */
	private long roleId;
	private List<MTRBRole> roleList;
	/**
	 * roleName is held separately from roleId and roleList, and setting one does not update the
	 * others.
	 */
	private String roleName;
	private List<MTRBRule> ruleList;
	private List<MTRBService> serviceList;
	private List<MTRBServiceSub> serviceSubList;
	private Long shopId;
	private List<MTRBShop> shopList;
	private List<MTRBSubServiceType> subServiceTypeList;
	/**
	 * Both userId and autoUserId are kept, and nothing in this class derives one from the other.
	 */
	private Long userId;
	private String userName;
	private String userSex;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public List<MTRBAuthority> getAuthorityList() { return authorityList; }
	public void setAuthorityList(List<MTRBAuthority> authorityList) { this.authorityList = authorityList; }
	public Long getAutoUserId() { return autoUserId; }
	public void setAutoUserId(Long autoUserId) { this.autoUserId = autoUserId; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getLoginPassword() { return loginPassword; }
	public void setLoginPassword(String loginPassword) { this.loginPassword = loginPassword; }
	public String getManagerFlag() { return managerFlag; }
	public void setManagerFlag(String managerFlag) { this.managerFlag = managerFlag; }
	public String getMobileNo() { return mobileNo; }
	public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }
	public String getRejectLoginName() { return rejectLoginName; }
	public void setRejectLoginName(String rejectLoginName) { this.rejectLoginName = rejectLoginName; }
	public List<MTRBResource> getResourceList() { return resourceList; }
	public void setResourceList(List<MTRBResource> resourceList) { this.resourceList = resourceList; }
	public List<MTRBResourceType> getResourceTypeList() { return resourceTypeList; }
	public void setResourceTypeList(List<MTRBResourceType> resourceTypeList) { this.resourceTypeList = resourceTypeList; }
	public long getRoleId() { return roleId; }
	/**
	 * The parameter is a primitive long, so passing a null Long here throws NullPointerException
	 * on unboxing before the field is touched.
	 */
	public void setRoleId(long roleId) { this.roleId = roleId; }
	public List<MTRBRole> getRoleList() { return roleList; }
	public void setRoleList(List<MTRBRole> roleList) { this.roleList = roleList; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public List<MTRBRule> getRuleList() { return ruleList; }
	public void setRuleList(List<MTRBRule> ruleList) { this.ruleList = ruleList; }
	public List<MTRBService> getServiceList() { return serviceList; }
	public void setServiceList(List<MTRBService> serviceList) { this.serviceList = serviceList; }
	public List<MTRBServiceSub> getServiceSubList() { return serviceSubList; }
	public void setServiceSubList(List<MTRBServiceSub> serviceSubList) { this.serviceSubList = serviceSubList; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public List<MTRBShop> getShopList() { return shopList; }
	public void setShopList(List<MTRBShop> shopList) { this.shopList = shopList; }
	public List<MTRBSubServiceType> getSubServiceTypeList() { return subServiceTypeList; }
	public void setSubServiceTypeList(List<MTRBSubServiceType> subServiceTypeList) { this.subServiceTypeList = subServiceTypeList; }
	public Long getUserId() { return userId; }
	public void setUserId(Long userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserSex() { return userSex; }
	public void setUserSex(String userSex) { this.userSex = userSex; }
}
