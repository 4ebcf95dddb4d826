/*
 * Declares role persistence operations plus lookups for all roles, employee roles, a role by its
 * name and a total role count.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBRole;

import java.util.List;

public interface MTRBRoleMapper {
	
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBRole record);

    /**
     * Takes a Long id, whereas deleteByPrimaryKey takes an Integer, so an id passed between the
     * two needs converting.
     */
    MTRBRole selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBRole record);

    int updateByPrimaryKey(MTRBRole record);
    /**查询所有*/
    List<MTRBRole> selectAllRoles();
    /**查询角色员工*/
    List<MTRBRole> selectEmployeeRoles();
    /**通过角色名称查询角色信息*/
    MTRBRole selectByRoleName(String name);
    /**查询角色总数*/
    int selectAllCount();

}
