/*
 * Declares Integer-keyed delete, select and update operations for MTRBService records, plus
 * single-record and list inserts.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBService;

import java.util.List;

public interface MTRBServiceMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBService record);

    int insertSelective(MTRBService record);

    MTRBService selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBService record);

    int updateByPrimaryKey(MTRBService record);

    /**
     * Returns void, so a list insert reports no row count to the caller.
     */
    void insertBatch(List<MTRBService> serviceList);
}
