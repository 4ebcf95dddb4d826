/*
 * Provides Long-keyed create, read, update and delete calls for MTRBMessage records and a
 * map-filtered query.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBMessage;

import java.util.List;
import java.util.Map;

public interface MTRBMessageMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBMessage record);

    int insertSelective(MTRBMessage record);

    MTRBMessage selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBMessage record);

    int updateByPrimaryKey(MTRBMessage record);

    /**
     * Unlike the ad query, which takes a Date, this one takes a String-keyed map of criteria.
     */
    List<MTRBMessage> selectUsefulMessageAtToday(Map<String, Object> paramMap);

}
