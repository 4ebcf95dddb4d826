package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_POINT_CHANGE_DETAIL 表的记录。 */
public class MTRBPointChangeDetail {

}
