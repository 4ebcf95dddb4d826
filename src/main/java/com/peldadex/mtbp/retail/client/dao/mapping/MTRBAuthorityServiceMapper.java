/*
 * Provides Long-keyed create, read, update and delete calls for MTRBAuthorityService records and a
 * void bulk insert that takes a whole list in a single call.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthorityService;

import java.util.List;

public interface MTRBAuthorityServiceMapper {

    int deleteByPrimaryKey(Long id);

    int insert(MTRBAuthorityService record);

    int insertSelective(MTRBAuthorityService record);

    MTRBAuthorityService selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBAuthorityService record);

    int updateByPrimaryKey(MTRBAuthorityService record);

    void insertBatch(List<MTRBAuthorityService> list);
}
