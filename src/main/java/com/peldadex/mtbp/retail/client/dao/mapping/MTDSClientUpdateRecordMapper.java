/*
 * Reads MTDSClientUpdateRecord entries, either one by Long id or as a list matched against a
 * SyncTable.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTDSClientUpdateRecord;
import com.peldadex.mtbp.retail.client.dao.model.SyncTable;

import java.util.List;

public interface MTDSClientUpdateRecordMapper {

    MTDSClientUpdateRecord selectByPrimaryKey(Long id);

    /**
     * The filter comes from the SyncTable object's fields, not from a bare id.
     */
    List<MTDSClientUpdateRecord> selectBySyncId(SyncTable syncTable);

}
