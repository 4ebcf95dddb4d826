/*
 * Holds one String of template contents. Unlike most of these records, it does not extend
 * BaseModel.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_TEMPLATE 表的记录。 */
public class MTRBTemplate {

	private String templateContents;

	public String getTemplateContents() { return templateContents; }
	public void setTemplateContents(String templateContents) { this.templateContents = templateContents; }
}
