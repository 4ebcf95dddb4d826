/*
 * Declares Long-keyed insert, select and delete for MTRBSaleDetail records, plus counts and a list
 * query over Map criteria, on top of BaseMapper's members.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleDetail;

import java.util.List;
import java.util.Map;

public interface MTRBSaleDetailMapper extends BaseMapper{

    int deleteByPrimaryKey(Long id);

    int insert(MTRBSaleDetail record);

    MTRBSaleDetail selectByPrimaryKey(Long id);

    int selectSaleDetailTotalCount();

    /**
     * The Map criteria are not checked by the compiler, so key names and value types must match
     * what the query reads.
     */
    int selectSaleDetailCount(Map<String, Object> params);

    List<MTRBSaleDetail>  selectSaleDetailInfo(Map<String, Object> paramMap);
	
	//根据销售id查询已返货的产品的数量
	int selectAlreadyReturnCount(Map<String, Object> paramMap);
}
