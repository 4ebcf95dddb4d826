package com.peldadex.mtbp.retail.client.dao.mapping;

/**
 * mtbp库存盘点mapper类
 *
 */
public interface MTRBStockInventoryMapper {

}
