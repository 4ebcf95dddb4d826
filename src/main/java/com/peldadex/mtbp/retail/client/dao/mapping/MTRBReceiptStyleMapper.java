/*
 * Stores MTRBReceiptStyle records; deletes take an Integer id while lookup takes a Long named
 * businessId, so callers deal with two key types.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBReceiptStyle;

public interface MTRBReceiptStyleMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBReceiptStyle record);

    int insertSelective(MTRBReceiptStyle record);

    MTRBReceiptStyle selectByPrimaryKey(Long businessId);

    int updateByPrimaryKeySelective(MTRBReceiptStyle record);

    int updateByPrimaryKey(MTRBReceiptStyle record);
}
