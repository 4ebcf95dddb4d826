/*
 * Declares Long-keyed delete, select and update for MTRBSellerSRole records, each in plain and
 * Selective forms where offered, with two insert forms.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSellerSRole;

public interface MTRBSellerSRoleMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBSellerSRole record);

    int insertSelective(MTRBSellerSRole record);

    MTRBSellerSRole selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBSellerSRole record);

    int updateByPrimaryKey(MTRBSellerSRole record);
}
