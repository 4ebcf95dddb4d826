/*
 * Declares persistence operations for MTRBRestingDetail records, including a no-argument query
 * that returns all of them as a list.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBRestingDetail;

import java.util.List;

public interface MTRBRestingMapper{

    /**
     * Takes a String id, while selectByPrimaryKey takes an Integer, so a caller holding one form
     * must convert it for the other.
     */
    int deleteByPrimaryKey(String id);

    int insert(MTRBRestingDetail record);

    int insertSelective(MTRBRestingDetail record);

    MTRBRestingDetail selectByPrimaryKey(Integer id);

    /**
     * 查询所有的挂单信息
     * @return
     */
    List<MTRBRestingDetail> selectAllDetails();
    
    int updateByPrimaryKeySelective(MTRBRestingDetail record);

    int updateByPrimaryKey(MTRBRestingDetail record);
}
