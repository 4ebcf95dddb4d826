/*
 * Holds a Long id and a String name behind plain getters and setters that store and return them
 * unchanged.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_SERVICE 表的记录。 */
public class MTRBService extends BaseModel {

	private Long serviceId;
	private String serviceName;

	public Long getServiceId() { return serviceId; }
	public void setServiceId(Long serviceId) { this.serviceId = serviceId; }
	public String getServiceName() { return serviceName; }
	public void setServiceName(String serviceName) { this.serviceName = serviceName; }
}
