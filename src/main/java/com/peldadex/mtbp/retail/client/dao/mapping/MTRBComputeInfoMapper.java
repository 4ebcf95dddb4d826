/*
 * Provides Long-keyed insert, lookup, full and selective update, and delete calls for
 * MTRBComputeInfo records.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBComputeInfo;

public interface MTRBComputeInfoMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBComputeInfo record);

    MTRBComputeInfo selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBComputeInfo record);

    int updateByPrimaryKey(MTRBComputeInfo record);
}
