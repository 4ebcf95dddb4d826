package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.BaseModel;

import java.util.List;

/**
 * Shared by the brand, category, industry, inventory, log, product and price mappers, and (for deleteAll, the wipe of
 * InitialSettingDialog) by the sale, pended-order, stock-entry, leave-stock, reminder, stock-take and bundle mappers.
 */
public interface BaseMapper  {

    List<BaseModel> selectAll(Long syncId);

    List<BaseModel> selectAll();

    int deleteAll(Long syncId);
}
