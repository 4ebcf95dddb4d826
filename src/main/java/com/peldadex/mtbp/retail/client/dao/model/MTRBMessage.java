/*
 * Holds just a message id and title, does not extend BaseModel, and exposes both through plain
 * getter and setter pairs.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_MESSAGE 表的记录。 */
public class MTRBMessage {

	private Long messageId;
	private String messageTitle;

	public Long getMessageId() { return messageId; }
	public void setMessageId(Long messageId) { this.messageId = messageId; }
	public String getMessageTitle() { return messageTitle; }
	public void setMessageTitle(String messageTitle) { this.messageTitle = messageTitle; }
}
