package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_CARD_INFO 表的记录。 */
public class MTRBCardInfo {

}
