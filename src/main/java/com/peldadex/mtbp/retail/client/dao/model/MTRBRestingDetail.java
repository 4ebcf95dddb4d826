package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_RESTING_DETAIL 表的记录。 */
public class MTRBRestingDetail {

}
