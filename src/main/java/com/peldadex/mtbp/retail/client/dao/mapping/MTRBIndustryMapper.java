/*
 * Adds an Integer-keyed MTRBIndustry lookup to the calls inherited from BaseMapper.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBIndustry;

public interface MTRBIndustryMapper extends BaseMapper {

    MTRBIndustry selectByPrimaryKey(Integer id);
    
}
