/*
 * Declares Integer-keyed delete, select and update operations for MTRBResourceType records, plus
 * inserts of one record or of a list.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBResourceType;

import java.util.List;

public interface MTRBResourceTypeMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBResourceType record);

    int insertSelective(MTRBResourceType record);

    MTRBResourceType selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBResourceType record);

    int updateByPrimaryKey(MTRBResourceType record);

    /**
     * Returns void, unlike the single-record inserts, so a batch gives the caller no row count.
     */
    void insertBatch(List<MTRBResourceType> resourceTypeList);
}
