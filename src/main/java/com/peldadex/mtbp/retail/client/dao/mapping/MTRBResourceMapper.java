/*
 * Declares keyed delete, select and update operations for MTRBResource records with Integer ids,
 * plus inserts of one record or a whole list.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBResource;

import java.util.List;

public interface MTRBResourceMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBResource record);

    int insertSelective(MTRBResource record);

    MTRBResource selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBResource record);

    int updateByPrimaryKey(MTRBResource record);

    /**
     * Returns void, so callers get no count of inserted rows from a list insert.
     */
    void insertBatch(List<MTRBResource> resourceList);
}
