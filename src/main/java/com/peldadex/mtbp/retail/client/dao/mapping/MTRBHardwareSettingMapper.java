/*
 * Stores MTRBHardwareSetting records with insert, two update variants, and a select and a delete
 * that take no key.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBHardwareSetting;

public interface MTRBHardwareSettingMapper {

	/**
	 * Takes no argument, as does selectByPrimaryKey, so callers cannot name a record.
	 */
	int deleteByPrimaryKey();

	int insert(MTRBHardwareSetting record);


	MTRBHardwareSetting selectByPrimaryKey();

	int updateByPrimaryKeySelective(MTRBHardwareSetting record);


	int updateByPrimaryKey(MTRBHardwareSetting record);



}
