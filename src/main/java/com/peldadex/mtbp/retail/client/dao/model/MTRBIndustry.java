/*
 * Holds only an industry name string beyond what BaseModel provides, with a plain getter and
 * setter.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_INDUSTRY 表的记录。 */
public class MTRBIndustry extends BaseModel {

	private String industryName;

	public String getIndustryName() { return industryName; }
	public void setIndustryName(String industryName) { this.industryName = industryName; }
}
