/*
 * Declares sale queries: counts from an MTRBSale record or Map criteria, list and single lookups,
 * an employee lookup by Long id, and a query taking a Map of Date values.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSale;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MTRBSaleMapper extends BaseMapper{


	//统计数量
    int statisticsCount(MTRBSale record);
    //统计数量
    int selectSaleDetailCount(MTRBSale record);
    //销售详情信息
    List<MTRBSale> selectSaleInfo(Map<String, Object> paramNeed);

    //销售详情信息
    MTRBSale selectSaleDetailInfo(Map<String, Object> paramNeed);
    //统计数量
    Integer selectSaleCount(MTRBSale record);

    /**
     * Overloads the Long version below: an int or Integer argument binds here, a long or Long
     * binds there, and a bare null is ambiguous and will not compile.
     */
    MTRBSale selectByPrimaryKey(Integer id);
	//根据产品的id查询出所有的售出信息
	MTRBSale selectBYReceiptno(MTRBSale record);
    //查询用户的姓名
	MTRBEmployee selectSaleUserName(Long id);
	
	int deleteByPrimaryKey(Long id);

    int insert(MTRBSale record);

    MTRBSale selectByPrimaryKey(Long id);

	//查询十日内销售信息
	List<MTRBSale> select10DaysSale(Map<String,Date> map);
}
