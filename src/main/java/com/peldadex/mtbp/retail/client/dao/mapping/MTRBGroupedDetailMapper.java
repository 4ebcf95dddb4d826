/*
 * Adds grouped-detail insert and map-driven delete to the BaseMapper calls, and reads either
 * grouped details or MTRBProduct records for a map of criteria.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBGroupedDetail;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;

import java.util.List;
import java.util.Map;

public interface MTRBGroupedDetailMapper extends BaseMapper {

    int deleteGroupedDetail(Map<String, Object> paramMap);

    int insert(MTRBGroupedDetail model);

    List<MTRBProduct> selectProductInfo(Map<String, Object> map);

    List<MTRBGroupedDetail> selectGroupedDetailByBusinessIdAndStoreBarCode(Map<String, Object> map);
}
