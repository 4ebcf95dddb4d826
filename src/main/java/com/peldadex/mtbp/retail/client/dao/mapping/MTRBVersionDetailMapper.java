package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBVersionDetail;

/**
 * Declares Long-keyed delete, select and update operations for MTRBVersionDetail records, each
 * with plain and Selective insert and update forms.
 */
public interface MTRBVersionDetailMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBVersionDetail record);

    int insertSelective(MTRBVersionDetail record);

    MTRBVersionDetail selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBVersionDetail record);

    int updateByPrimaryKey(MTRBVersionDetail record);
}
