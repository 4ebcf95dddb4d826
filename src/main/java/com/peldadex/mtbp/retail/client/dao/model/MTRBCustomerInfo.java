package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_CUSTOMER_INFO 表的记录。 */
public class MTRBCustomerInfo {

}
