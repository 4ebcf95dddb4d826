package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.BaseModel;

import java.util.List;

/**
 * Shared by the brand, category, industry, inventory, log, product and price mappers.
 */
public interface BaseMapper  {

    List<BaseModel> selectAll(Long syncId);

    List<BaseModel> selectAll();

    int deleteAll(Long syncId);
}
