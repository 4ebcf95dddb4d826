/*
 * Record for a computer entry: id, name, a hardToken string, and business and shop ids, with audit
 * fields from BaseModel.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_COMPUTE_INFO 表的记录。 */
public class MTRBComputeInfo extends BaseModel {

	private Long businessId;
	private Long computeId;
	private String computeName;
	private String hardToken;
	private Long shopId;

	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Long getComputeId() { return computeId; }
	public void setComputeId(Long computeId) { this.computeId = computeId; }
	public String getComputeName() { return computeName; }
	public void setComputeName(String computeName) { this.computeName = computeName; }
	public String getHardToken() { return hardToken; }
	public void setHardToken(String hardToken) { this.hardToken = hardToken; }
	/**
	 * Long here, unlike the Integer shopId of brand and category records.
	 */
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
}
