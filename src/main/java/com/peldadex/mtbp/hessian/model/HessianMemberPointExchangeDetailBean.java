/*
 * Serializable holder for one entry of a points exchange: a gift id, an exchange count and an
 * exchange point value. A list of these rides inside HessianMemberServiceBean. All three fields
 * use wrapper types, so each stays null until set.
 */
package com.peldadex.mtbp.hessian.model;

import java.io.Serializable;

public class HessianMemberPointExchangeDetailBean implements Serializable  {

	private static final long serialVersionUID = 7091228200474638428L;

	private Long giftId;
	private Integer exchangeCount;
	private Integer exchangePoint;

    public Long getGiftId () {
        return this.giftId;
    }

    public void setGiftId (Long giftId) {
        this.giftId = giftId;
    }
    public Integer getExchangeCount () {
        return this.exchangeCount;
    }

    public void setExchangeCount (Integer exchangeCount) {
        this.exchangeCount = exchangeCount;
    }
    public Integer getExchangePoint () {
        return this.exchangePoint;
    }

    public void setExchangePoint (Integer exchangePoint) {
        this.exchangePoint = exchangePoint;
    }

	
}
