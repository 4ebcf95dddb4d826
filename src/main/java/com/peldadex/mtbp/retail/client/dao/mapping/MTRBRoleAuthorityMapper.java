/*
 * Declares Integer-keyed operations for MTRBRoleAuthority records, plus a list insert and a delete
 * driven by a record instead of an id.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBRoleAuthority;

import java.util.List;

public interface MTRBRoleAuthorityMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBRoleAuthority record);

    int insertSelective(MTRBRoleAuthority record);

    MTRBRoleAuthority selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBRoleAuthority record);

    int updateByPrimaryKey(MTRBRoleAuthority record);

    /**
     * Takes a whole MTRBRoleAuthority record rather than a bare id and returns void, so no
     * deleted-row count reaches the caller.
     */
    void deleteByRoleId(MTRBRoleAuthority record);

    void insertBatch(List<MTRBRoleAuthority> roleAuthorityList);
}
