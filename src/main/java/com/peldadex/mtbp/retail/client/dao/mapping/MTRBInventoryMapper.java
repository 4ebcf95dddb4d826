/*
 * Adds inventory insert, delete, update by id or by product, and lookups by product or by a map of
 * business id and store barcode to the BaseMapper calls.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;

import java.util.Map;

public interface MTRBInventoryMapper extends BaseMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBInventory record);

    /**
     * Looks inventory up from an MTRBProduct argument, so the product's fields supply the
     * criteria.
     */
    MTRBInventory selectInventoryInfo(MTRBProduct mtrbProduct);

    int updateByPrimaryKeySelective(MTRBInventory record);

    int updateByProductId(MTRBInventory inventory);

    MTRBInventory selectProductInventoryByBusinessIdAndStoreBarCode(Map<String, Object> map);

    int updateBatch(Map<String,Object> map);

}
