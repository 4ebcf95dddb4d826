/*
 * Declares Long-keyed operations for MTRBSeller records, plus lookups by login name and by id and
 * a query for a single Long value.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSeller;

import java.util.Map;

public interface MTRBSellerMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBSeller record);

    int insertSelective(MTRBSeller record);

    /**
     * Takes no arguments yet returns a single MTRBSeller, so it cannot choose among sellers by
     * key.
     */
    MTRBSeller selectSellerInfo();

    MTRBSeller selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBSeller record);

    int updateByPrimaryKey(MTRBSeller record);


    MTRBSeller selectLoginInfo(Long id);

  /**
   * 获取数据库里面唯一的id 用于配置
     * @return id
   */
    Long selectMaxSellerId();

    /**
     * Takes its values in one untyped Map and returns void, so callers get no count of updated
     * rows.
     */
    void updateByloginName(Map<String, Object> paramUpdate);

    MTRBSeller selectByLoginName(String loginName);
}
