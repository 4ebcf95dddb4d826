/*
 * Adds stock-entry insert, Integer-keyed lookup, update and delete, a per-product list, and a
 * history count and history query to the BaseMapper calls.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;

import java.util.List;
import java.util.Map;

public interface MTRBEnterStockMapper extends BaseMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBEnterStock record);

    MTRBEnterStock selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBEnterStock record);

    int updateByPrimaryKey(MTRBEnterStock record);

    /**
     * Takes an Integer product id, whereas product lookups in MTRBProductMapper use Long.
     */
    List<MTRBEnterStock> selectByProductId(Integer productid);

    int selectProductForEnterStockHistoryCount(MTRBEnterStock mtrbEnterStock);

    List<MTRBEnterStock> selectProductForEnterStockHistory(Map<String,Object> map);
}
