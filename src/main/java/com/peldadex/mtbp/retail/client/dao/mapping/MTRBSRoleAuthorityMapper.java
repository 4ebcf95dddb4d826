/*
 * Declares Long-keyed delete, select and update operations for MTRBSRoleAuthority records, with
 * single-record and list inserts.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSRoleAuthority;

import java.util.List;

public interface MTRBSRoleAuthorityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBSRoleAuthority record);

    int insertSelective(MTRBSRoleAuthority record);

    MTRBSRoleAuthority selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBSRoleAuthority record);

    /**
     * Returns void, unlike the single-record inserts, which each return an int.
     */
    void insertBatch(List<MTRBSRoleAuthority> sroleAuthoritieList);

    int updateByPrimaryKey(MTRBSRoleAuthority record);
}
