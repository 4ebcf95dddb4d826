/*
 * Bean with an ad id and title, without BaseModel's audit fields.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_AD 表的记录。 */
public class MTRBAd {

	private Long adId;
	private String adTitle;

	public Long getAdId() { return adId; }
	public void setAdId(Long adId) { this.adId = adId; }
	public String getAdTitle() { return adTitle; }
	public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
}
