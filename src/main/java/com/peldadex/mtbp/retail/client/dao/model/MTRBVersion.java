package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_VERSION 表的记录。 */
public class MTRBVersion {

}
