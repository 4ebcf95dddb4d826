/*
 * Reads MTDSClientSyncTableDesc records by Long id or as a full list, and changes them only
 * through a selective update.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncTableDesc;

import java.util.List;

public interface MTDSClientSyncTableDescMapper {

    MTDSClientSyncTableDesc selectByPrimaryKey(Long id);

    List<MTDSClientSyncTableDesc> selectAll();

    int updateByPrimaryKeySelective(MTDSClientSyncTableDesc record);

}
