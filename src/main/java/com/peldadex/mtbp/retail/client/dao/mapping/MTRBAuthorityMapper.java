/*
 * Provides create, read, update and delete calls for MTRBAuthority records, keyed by Integer
 * unlike the Long keys of the resource, rule and service mappers, plus a full listing and a list
 * insert.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthority;

import java.util.List;

public interface MTRBAuthorityMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBAuthority record);

    int insertSelective(MTRBAuthority record);

    MTRBAuthority selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBAuthority record);

    int updateByPrimaryKey(MTRBAuthority record);

    List<MTRBAuthority> selectAllAuthorities();
    
    /**
     * Inserts the whole list in one call and returns void, so no int result reaches the caller.
     */
    void insertBatch(List<MTRBAuthority> list);
}
