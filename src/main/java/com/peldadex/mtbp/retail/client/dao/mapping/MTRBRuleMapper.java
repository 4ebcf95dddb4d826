/*
 * Declares Long-keyed delete, select and update for MTRBRule records, with one-record and list
 * inserts; the list insert returns nothing.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBRule;

import java.util.List;

public interface MTRBRuleMapper {
	int deleteByPrimaryKey(Long id);
    int insertSelective(MTRBRule record);
    MTRBRule selectByPrimaryKey(Long id);
    int updateByPrimaryKeySelective(MTRBRule record);
    void insertBatch(List<MTRBRule> ruleList);
}
