package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSysSetting;

/**
 * Declares Long-keyed select, insert and full update for MTRBSysSetting records, with no delete.
 */
public interface MTRBSysSettingMapper {

    MTRBSysSetting selectByPrimaryKey(Long id);

    int insert(MTRBSysSetting record);

    int updateByPrimaryKey(MTRBSysSetting record);

}
