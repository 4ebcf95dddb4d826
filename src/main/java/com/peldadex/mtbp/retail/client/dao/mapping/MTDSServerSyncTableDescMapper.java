/*
 * Stores MTDSServerSyncTableDesc records and updates their max sync id, either for one record or
 * for a whole list in one call.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTDSServerSyncTableDesc;

import java.util.List;

public interface MTDSServerSyncTableDescMapper {
    int insert(MTDSServerSyncTableDesc record);

    MTDSServerSyncTableDesc selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTDSServerSyncTableDesc record);

    int updateMaxSyncId(MTDSServerSyncTableDesc serverSyncTableDesc);

    List<MTDSServerSyncTableDesc> selectAll();

    /**
     * Batch form of updateMaxSyncId; it returns void, so unlike the single-record call it gives
     * the caller no int result.
     */
    void updateMaxSyncIdList(List<MTDSServerSyncTableDesc> list);

}
