/*
 * Holds a single Long id, null until set, through one getter and setter pair.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_SUB_SERVICE_TYPE 表的记录。 */
public class MTRBSubServiceType extends BaseModel {

	private Long subServiceTypeId;

	public Long getSubServiceTypeId() { return subServiceTypeId; }
	public void setSubServiceTypeId(Long subServiceTypeId) { this.subServiceTypeId = subServiceTypeId; }
}
