/*
 * Provides Long-keyed create, read, update and delete calls for MTRBConstant records, plus an
 * unfiltered selectAll that returns the records as a list.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBConstant;

import java.util.List;

public interface MTRBConstantMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBConstant record);

    int insertSelective(MTRBConstant record);

    MTRBConstant selectByPrimaryKey(Long id);

    List<MTRBConstant> selectAll();

    int updateByPrimaryKeySelective(MTRBConstant record);

    int updateByPrimaryKey(MTRBConstant record);
}
