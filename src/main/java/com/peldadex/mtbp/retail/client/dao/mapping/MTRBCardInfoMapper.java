/*
 * Provides Integer-keyed create, read, update and delete calls for MTRBCardInfo records, with full
 * and selective update variants.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBCardInfo;

public interface MTRBCardInfoMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBCardInfo record);

    int insertSelective(MTRBCardInfo record);

    MTRBCardInfo selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBCardInfo record);

    int updateByPrimaryKey(MTRBCardInfo record);
}
