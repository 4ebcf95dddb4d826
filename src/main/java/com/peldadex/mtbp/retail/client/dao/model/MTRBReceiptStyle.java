/*
 * Holds receipt layout settings for a business and shop: title and closing text, plus font name,
 * shape and size for the title, content, end and default sections. Every field is stored and
 * returned as set, with no range checks on sizes and no fallback from one section to another.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_RECEIPT_STYLE 表的记录。 */
public class MTRBReceiptStyle extends BaseModel {

	/**
	 * bottomWelcomeWords and receiptTitle are stored verbatim, including any empty string.
	 */
	private String bottomWelcomeWords;
	private Long businessId;
	private String contentFont;
	/**
	 * Shape fields are free text, and no allowed set of values is enforced here.
	 */
	private String contentFontShape;
	/**
	 * Sizes are nullable Integers where null means unset, and nothing here substitutes
	 * defalutFontSize for a missing section size.
	 */
	private Integer contentFontSize;
	/**
	 * Bean-property mapping derives the property names defalutFontSize and defalutFontUse from
	 * these accessors, so renaming them changes the mapped names.
	 */
	private Integer defalutFontSize;
	private String defalutFontUse;
	private String endFont;
	private String endFontShape;
	private Integer endFontSize;
	private String receiptTitle;
	private Long shopId;
	/**
	 * templateId is an Integer, while the other ids in this class are Long.
	 */
	private Integer templateId;
	private String titleFont;
	private String titleFontShape;
	private Integer titleFontSize;

	public String getBottomWelcomeWords() { return bottomWelcomeWords; }
	public void setBottomWelcomeWords(String bottomWelcomeWords) { this.bottomWelcomeWords = bottomWelcomeWords; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public String getContentFont() { return contentFont; }
	public void setContentFont(String contentFont) { this.contentFont = contentFont; }
	public String getContentFontShape() { return contentFontShape; }
	public void setContentFontShape(String contentFontShape) { this.contentFontShape = contentFontShape; }
	public Integer getContentFontSize() { return contentFontSize; }
	public void setContentFontSize(Integer contentFontSize) { this.contentFontSize = contentFontSize; }
	public Integer getDefalutFontSize() { return defalutFontSize; }
	public void setDefalutFontSize(Integer defalutFontSize) { this.defalutFontSize = defalutFontSize; }
	public String getDefalutFontUse() { return defalutFontUse; }
	public void setDefalutFontUse(String defalutFontUse) { this.defalutFontUse = defalutFontUse; }
	public String getEndFont() { return endFont; }
	public void setEndFont(String endFont) { this.endFont = endFont; }
	public String getEndFontShape() { return endFontShape; }
	public void setEndFontShape(String endFontShape) { this.endFontShape = endFontShape; }
	public Integer getEndFontSize() { return endFontSize; }
	public void setEndFontSize(Integer endFontSize) { this.endFontSize = endFontSize; }
	public String getReceiptTitle() { return receiptTitle; }
	public void setReceiptTitle(String receiptTitle) { this.receiptTitle = receiptTitle; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public Integer getTemplateId() { return templateId; }
	public void setTemplateId(Integer templateId) { this.templateId = templateId; }
	public String getTitleFont() { return titleFont; }
	public void setTitleFont(String titleFont) { this.titleFont = titleFont; }
	public String getTitleFontShape() { return titleFontShape; }
	public void setTitleFontShape(String titleFontShape) { this.titleFontShape = titleFontShape; }
	public Integer getTitleFontSize() { return titleFontSize; }
	public void setTitleFontSize(Integer titleFontSize) { this.titleFontSize = titleFontSize; }
}
