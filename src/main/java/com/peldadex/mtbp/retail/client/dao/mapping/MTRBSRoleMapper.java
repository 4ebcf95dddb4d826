/*
 * Declares Long-keyed operations for MTRBSRole records plus a query returning one boxed Long,
 * which may be null if a caller unboxes it.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSRole;

public interface MTRBSRoleMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBSRole record);

    int insertSelective(MTRBSRole record);

    MTRBSRole selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBSRole record);

    int updateByPrimaryKey(MTRBSRole record);
    /**
     * 获取数据库里面唯一的id 用于配置
     * @return id
     */
    Long selectMaxSRoleId();
}
