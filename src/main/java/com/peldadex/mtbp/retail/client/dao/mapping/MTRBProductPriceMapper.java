/*
 * Adds product-price writes and lookups keyed by Long id or by product id, plus a map-driven batch
 * update, to the BaseMapper calls.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;

import java.util.Map;

public interface MTRBProductPriceMapper extends BaseMapper {

    int deleteByPrimaryKey(Long id);

    int insert(MTRBProductPrice record);

    int updateByProductid(MTRBProductPrice productPrice);
    
    int insertSelective(MTRBProductPrice record);

    MTRBProductPrice selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBProductPrice productPrice);

    int updateByPrimaryKey(MTRBProductPrice record);

    /**
     * Returns one MTRBProductPrice for a product id, not a list.
     */
    MTRBProductPrice selectByProductId(Long productId);

    int updateBatch(Map<String,Object> map);

}
