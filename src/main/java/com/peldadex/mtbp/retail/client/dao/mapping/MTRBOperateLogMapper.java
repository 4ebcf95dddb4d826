/*
 * Adds Long-keyed operate-log create, read, update and delete, plus a map-filtered list and count,
 * to the BaseMapper calls.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBOperateLog;

import java.util.List;
import java.util.Map;

public interface MTRBOperateLogMapper extends BaseMapper{
    int deleteByPrimaryKey(Long id);

    int insert(MTRBOperateLog record);

    int insertSelective(MTRBOperateLog record);

    MTRBOperateLog selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBOperateLog record);

    int updateByPrimaryKey(MTRBOperateLog record);

    List<MTRBOperateLog> selectOperateLog(Map<String,Object> map);

    /**
     * Takes the same map type as selectOperateLog, so one criteria map can feed both the list and
     * its total.
     */
    int countOperateLog(Map<String, Object> map);


}
