package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBUnits;

import java.util.List;
import java.util.Map;

/**
 * Declares Long-keyed select, insert and update for MTRBUnits records, plus a count and list and
 * name queries over Map criteria.
 */
public interface MTRBUnitsMapper extends BaseMapper {

	int insert(MTRBUnits mtrbUnits);

	int insertSelective(MTRBUnits mtrbUnits);

	MTRBUnits selectByPrimaryKey(Long id);

	int updateByPrimaryKeySelective(MTRBUnits mtrbUnits);

	int updateByPrimaryKey(MTRBUnits mtrbUnits);
	/**
	 * 查询单位数量
	 */
	Integer selectUnitsCount(Long id);
	/**
	 * 查询单位信息
	 */
	List<MTRBUnits> selectUnitsInfo(Map<String,Object> params);

	/**
	 * Returns a primitive int from Map criteria, unlike the boxed Integer of selectUnitsCount, so
	 * this result can never be null.
	 */
	int selectUnitsInfoByName(Map<String, Object> params);

    List<MTRBUnits> selectInfoByUnitsName(Map<String, Object> params);
}
