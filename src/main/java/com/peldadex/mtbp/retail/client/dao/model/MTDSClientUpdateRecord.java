package com.peldadex.mtbp.retail.client.dao.model;

/** MT_DS_CLIENT_UPDATE_RECORD 表的记录。 */
public class MTDSClientUpdateRecord {

}
