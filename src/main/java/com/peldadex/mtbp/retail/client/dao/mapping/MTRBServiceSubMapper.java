/*
 * Declares Long-keyed delete, select and update operations for MTRBServiceSub records, plus
 * inserts of one record or of a list.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBServiceSub;

import java.util.List;

public interface MTRBServiceSubMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBServiceSub record);

    int insertSelective(MTRBServiceSub record);

    MTRBServiceSub selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBServiceSub record);

    int updateByPrimaryKey(MTRBServiceSub record);

    /**
     * Returns void, so callers get no count of inserted rows.
     */
    void insertBatch(List<MTRBServiceSub> serviceSubList);
}
