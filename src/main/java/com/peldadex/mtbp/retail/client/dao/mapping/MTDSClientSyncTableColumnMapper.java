/*
 * Reads MTDSClientSyncTableColumn records one at a time by their own Long id, or as a list
 * filtered by a Long table id.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncTableColumn;

import java.util.List;

public interface MTDSClientSyncTableColumnMapper {

    MTDSClientSyncTableColumn selectByPrimaryKey(Long id );

    List<MTDSClientSyncTableColumn> selectByTableId(Long tableId);
}
