/*
 * Declares Integer-keyed delete, select and update operations for MTRBShop records, with two
 * insert forms and no list insert.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;

public interface MTRBShopMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBShop record);

    int insertSelective(MTRBShop record);

    MTRBShop selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(MTRBShop record);

    int updateByPrimaryKey(MTRBShop record);
}
