/*
 * Constant value record linked to a type by constantTypeId, without BaseModel's audit fields.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_CONSTANT 表的记录。 */
public class MTRBConstant {

	private Long constantId;
	/**
	 * Stored as text; any conversion is left to callers.
	 */
	private String constantValue;
	private Long constantTypeId;

	public Long getConstantId() { return constantId; }
	public void setConstantId(Long constantId) { this.constantId = constantId; }
	public String getConstantValue() { return constantValue; }
	public void setConstantValue(String constantValue) { this.constantValue = constantValue; }
	public Long getConstantTypeId() { return constantTypeId; }
	public void setConstantTypeId(Long constantTypeId) { this.constantTypeId = constantTypeId; }
}
