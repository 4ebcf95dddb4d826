/*
 * Declares insert, lookup, update and latest-record calls for MTDSClientSyncRecord entries keyed
 * by a String id.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncRecord;

import java.util.List;

public interface MTDSClientSyncRecordMapper {

    int insert(MTDSClientSyncRecord record);

    MTDSClientSyncRecord selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(MTDSClientSyncRecord record);

    int updateByPrimaryKey(MTDSClientSyncRecord record);

    /**
     * Returns a List, so callers must handle an empty result or more than one entry.
     */
    List<MTDSClientSyncRecord> selectLastSyncRecord(Long id);
}
