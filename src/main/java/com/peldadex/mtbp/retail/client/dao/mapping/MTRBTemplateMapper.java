package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBTemplate;

/**
 * Declares Integer-keyed delete, select and update operations for MTRBTemplate records, with plain
 * and Selective forms of insert and update.
 */
public interface MTRBTemplateMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBTemplate record);

    int insertSelective(MTRBTemplate record);

    MTRBTemplate selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBTemplate record);

    int updateByPrimaryKey(MTRBTemplate record);
}
