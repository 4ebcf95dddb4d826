/*
 * Provides Integer-keyed create, read, update and delete calls for MTRBCustomerInfo records,
 * including full and selective update variants.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBCustomerInfo;

public interface MTRBCustomerInfoMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBCustomerInfo record);

    int insertSelective(MTRBCustomerInfo record);

    MTRBCustomerInfo selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBCustomerInfo record);

    int updateByPrimaryKey(MTRBCustomerInfo record);
}
