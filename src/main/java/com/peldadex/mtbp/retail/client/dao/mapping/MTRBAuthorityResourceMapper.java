/*
 * Provides Long-keyed create, read, update and delete calls for MTRBAuthorityResource records and
 * a bulk insert of a list.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthorityResource;

import java.util.List;

public interface MTRBAuthorityResourceMapper {

    int deleteByPrimaryKey(Long id);

    int insert(MTRBAuthorityResource record);

    int insertSelective(MTRBAuthorityResource record);

    MTRBAuthorityResource selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBAuthorityResource record);

    int updateByPrimaryKey(MTRBAuthorityResource record);

    /**
     * Returns void, so unlike insert and insertSelective it gives the caller no int result.
     */
    void insertBatch(List<MTRBAuthorityResource> list);
}
