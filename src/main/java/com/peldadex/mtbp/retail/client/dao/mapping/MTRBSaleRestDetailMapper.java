/*
 * Declares an insert for MTRBSaleRestDetail records, a query that takes an MTRBProduct as criteria
 * and returns MTRBProduct rows, and a delete by sale id.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleRestDetail;

import java.util.List;

public interface MTRBSaleRestDetailMapper extends BaseMapper {

    int insert(MTRBSaleRestDetail record);

    /**
     * 查询售出商品信息
     * @param paramMTRBProduct
     * @return List<MTRBProduct>
     */
    List<MTRBProduct> selectSaleRestDetailInfo(MTRBProduct paramMTRBProduct);
	
	/**
	 * Deletes by a Long sale id rather than by the detail's own key.
	 */
	int deleteBySaleId(Long saleId);
	
}
