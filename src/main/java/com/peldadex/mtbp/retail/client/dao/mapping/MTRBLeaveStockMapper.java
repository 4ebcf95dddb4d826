/*
 * Adds Integer-keyed create, read, update and delete calls for MTRBLeaveStock records to the
 * selectAll and deleteAll inherited from BaseMapper.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBLeaveStock;

public interface MTRBLeaveStockMapper extends BaseMapper {

    int deleteByPrimaryKey(Integer id);

    int insert(MTRBLeaveStock record);

	int insertSelective(MTRBLeaveStock record);


	MTRBLeaveStock selectByPrimaryKey(Integer id);

	int updateByPrimaryKeySelective(MTRBLeaveStock record);


	int updateByPrimaryKey(MTRBLeaveStock record);





}
