package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBGroupedDetail;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBStockInventoryDetail;
import com.peldadex.mtbp.retail.client.dao.model.MTRBStockInventoryDetailTemp;

import java.util.List;
import java.util.Map;

/**
 * mtbp库存盘点mapper类
 *
 */
public interface MTRBStockInventoryDetailMapper extends BaseMapper {

    /**
     * mtbp库存盘点商品盘点信息插入数据库
     * @param detail
     * @return
     */
    int insert(MTRBStockInventoryDetail detail);

    /**
     * mtbp库存盘点插入上一次库存盘点详情 --临时表
     * @param detail
     * @return
     */
    int insertTemp(MTRBStockInventoryDetailTemp detail);

    /**
     * mtbp 库存盘点删除上一次未完成的本地库存盘点
     * @param templeDetail
     * @return
     */
    int deleteStockInventoryDetailTemp(MTRBStockInventoryDetailTemp templeDetail);

    /**
     * mtbp库存盘点根据扫码的商品条形码获取商品信息
     * @param params
     * @return
     */
    List<MTRBProduct> selectProductInfo(Map<String, Object> params);

    /**
     * 根据盘点单Id获取该份订单中商品信息及商品盘点状态
     * @param paramMap
     * @return
     */
    List<MTRBGroupedDetail> selectGroupedDetailByBusinessIdAndStoreBarCode(Map<String, Object> paramMap);
}
