/*
 * Link row joining one authority id to one rule id, with audit fields inherited.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_AUTHORITY_RULE 表的记录。 */
public class MTRBAuthorityRule extends BaseModel {

	private Long authorityId;
	private Long ruleId;

	public Long getAuthorityId() { return authorityId; }
	public void setAuthorityId(Long authorityId) { this.authorityId = authorityId; }
	public Long getRuleId() { return ruleId; }
	public void setRuleId(Long ruleId) { this.ruleId = ruleId; }
}
