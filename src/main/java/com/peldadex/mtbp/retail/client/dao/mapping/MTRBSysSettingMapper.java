package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSysSetting;

public interface MTRBSysSettingMapper {

    /**
     * Read-only here: this mapper offers no insert, update or delete.
     */
    MTRBSysSetting selectByPrimaryKey(Long id);

}
