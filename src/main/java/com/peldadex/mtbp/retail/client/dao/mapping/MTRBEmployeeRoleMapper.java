/*
 * Provides Integer-keyed create, read, update and delete calls for MTRBEmployeeRole records, plus
 * update and delete variants selected by user.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployeeRole;

import java.util.Map;

public interface MTRBEmployeeRoleMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBEmployeeRole record);

    int insertSelective(MTRBEmployeeRole record);

    MTRBEmployeeRole selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBEmployeeRole record);

    int updateByPrimaryKey(MTRBEmployeeRole record);

	/**
	 * Takes a role record, not a bare user id, so the filter comes from its fields.
	 */
	int deleteByUserId(MTRBEmployeeRole employeeRole);

    int updateByUserId(MTRBEmployeeRole employeeRole);

    int deleteBatchByUserId(Map map);
}
