/*
 * Adds remind-setting insert, update, Integer-keyed delete, Long-keyed lookup by id or by product,
 * and several list queries to the BaseMapper calls.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBRemindSetting;

import java.util.List;
import java.util.Map;

public interface MTRBRemindSettingMapper extends BaseMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(MTRBRemindSetting record);

    int insertSelective(MTRBRemindSetting record);

    MTRBRemindSetting selectByPrimaryKey(Long id);

    MTRBRemindSetting selectByProductId(Long record);

    int updateByPrimaryKeySelective(MTRBRemindSetting record);

    int updateByPrimaryKey(MTRBRemindSetting record);

    /**
     * Returns settings for a map of criteria; selectAllRemind takes the same map type.
     */
    List<MTRBRemindSetting> selectProductIdList(Map<String,Object> mapList);

	/**
	 * Takes no argument, as does selectAllExpiredRemind, unlike the map-driven selectAllRemind.
	 */
	List<MTRBRemindSetting> selectAllStockRemind();

    List<MTRBRemindSetting> selectAllExpiredRemind();

    List<MTRBRemindSetting> selectAllRemind(Map<String, Object> map);
}
