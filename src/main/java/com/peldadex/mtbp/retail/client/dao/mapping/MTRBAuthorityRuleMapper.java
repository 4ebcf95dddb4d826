/*
 * Provides Long-keyed insert, lookup, selective update and delete for MTRBAuthorityRule records,
 * plus a list insert that returns nothing.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthorityRule;

import java.util.List;

public interface MTRBAuthorityRuleMapper {

    int deleteByPrimaryKey(Long id);

    int insert(MTRBAuthorityRule record);

    MTRBAuthorityRule selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBAuthorityRule record);

    void insertBatch(List<MTRBAuthorityRule> list);
}
