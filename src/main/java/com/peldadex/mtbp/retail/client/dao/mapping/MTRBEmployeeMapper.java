/*
 * Covers employee insert, lookups by Long id or by login-name String, updates, counting,
 * map-filtered listing and single or batch delete.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;

import java.util.List;
import java.util.Map;

public interface MTRBEmployeeMapper {
    /**
     * Takes the whole MTRBEmployee record rather than an id, so the delete criteria come from its
     * fields.
     */
    int deleteByPrimaryKey(MTRBEmployee record);

    int insert(MTRBEmployee record);

	MTRBEmployee selectByLoginName(String record);

	MTRBEmployee selectByPrimaryKey(Long id);

	int updateByPrimaryKeySelective(MTRBEmployee record);

    int updateByPrimaryKey(MTRBEmployee record);

	MTRBEmployee selectLoginInfo(Long id);

	Integer selectEmployeeCount(MTRBEmployee mtrbEmployee);

	List<MTRBEmployee> selectEmployeeInfo(Map<String,Object> map);

    int deleteBatchByPrimaryKey(Map map);
    int selectAllCount();
}
