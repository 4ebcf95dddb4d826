package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_VERSION_DETAIL 表的记录。 */
public class MTRBVersionDetail {

}
