/*
 * Holds an id and two URL strings through plain accessors.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_SERVICE_SUB 表的记录。 */
public class MTRBServiceSub extends BaseModel {

	/**
	 * Both URLs are plain Strings. Nothing here parses, validates or joins them, so a malformed
	 * value passes through as set.
	 */
	private String serviceClientUrl;
	private String serviceServerUrl;
	private Long serviceSubId;

	public String getServiceClientUrl() { return serviceClientUrl; }
	public void setServiceClientUrl(String serviceClientUrl) { this.serviceClientUrl = serviceClientUrl; }
	public String getServiceServerUrl() { return serviceServerUrl; }
	public void setServiceServerUrl(String serviceServerUrl) { this.serviceServerUrl = serviceServerUrl; }
	public Long getServiceSubId() { return serviceSubId; }
	public void setServiceSubId(Long serviceSubId) { this.serviceSubId = serviceSubId; }
}
