/*
 * Provides Long-keyed create, read, update and delete calls for MTRBPointChangeDetail records,
 * with full and selective forms of insert and update.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBPointChangeDetail;

public interface MTRBPointChangeDetailMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBPointChangeDetail record);

    int insertSelective(MTRBPointChangeDetail record);

    MTRBPointChangeDetail selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBPointChangeDetail record);

    int updateByPrimaryKey(MTRBPointChangeDetail record);

}
