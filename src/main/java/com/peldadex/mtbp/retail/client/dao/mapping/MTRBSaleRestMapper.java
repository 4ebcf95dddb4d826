/*
 * Declares Long-keyed insert, select and delete for MTRBSaleRest records, plus a list query and a
 * count over Map criteria.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleRest;

import java.util.List;
import java.util.Map;

public interface MTRBSaleRestMapper extends BaseMapper {

	int deleteByPrimaryKey(Long id);

	int insert(MTRBSaleRest record);
	
	//查询售出挂单信息
    List<MTRBSaleRest> selectSaleRestInfo(Map<String, Object> paramMap);

	/**
	 * Returns a boxed Integer, so a caller unboxing it to int must guard against null.
	 */
	Integer selectSaleRestCount(Map<String, Object> paramMap);

	//查询售出挂单的
	MTRBSaleRest selectByPrimaryKey(Long id);
}
