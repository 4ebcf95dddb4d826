/*
 * Holds a Long id and a String name, both null until set, behind plain getters and setters with no
 * checks.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_RULE 表的记录。 */
public class MTRBRule extends BaseModel {

	private Long ruleId;
	private String ruleName;

	public Long getRuleId() { return ruleId; }
	public void setRuleId(Long ruleId) { this.ruleId = ruleId; }
	public String getRuleName() { return ruleName; }
	public void setRuleName(String ruleName) { this.ruleName = ruleName; }
}
