package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSubServiceType;

import java.util.List;

/**
 * Declares Long-keyed delete, select and update operations for MTRBSubServiceType records, plus
 * inserts of one record or a list.
 */
public interface MTRBSubServiceTypeMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBSubServiceType record);

    int insertSelective(MTRBSubServiceType record);

    MTRBSubServiceType selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBSubServiceType record);

    int updateByPrimaryKey(MTRBSubServiceType record);

    /**
     * Returns void, unlike the single-record inserts, so a batch yields no row count.
     */
    void insertBatch(List<MTRBSubServiceType> subServiceTypelist);
}
