/*
 * Adds to the BaseMapper calls product create, read, update and delete by Long id, batch delete,
 * product queries by map or by product fields, and counts. Lookups by barcode come in
 * single-result and list forms.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;

import java.util.List;
import java.util.Map;

public interface MTRBProductMapper extends BaseMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBProduct record);

    int insertSelective(MTRBProduct record);

    MTRBProduct selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBProduct record);

	List<MTRBProduct> selectProductInfo(Map<String,Object> map);

	Integer selectProductCount(Map<String,Object> map);

	List<MTRBProduct> selectProductSpecialInfo(Map<String,Object> map);

	List<MTRBProduct> selectProductSpecialbyProductid(Map<String,Object> map);

	Integer selectProductSpecialCount(MTRBProduct mtrbProduct);

    MTRBProduct selectProductInfoByBusinessIdAndStoreBarCode(Map<String, Object> map);

	/**
	 * Returns an Integer from a product argument, not a product, and an Integer may be null, so
	 * check it before unboxing.
	 */
	Integer selectByStoreBarcode(MTRBProduct product);

	/**
	 * Returns List<MTRBProduct>, whereas the inherited selectAll returns List<BaseModel>.
	 */
	List<MTRBProduct> selectAllProduct();
    MTRBProduct selectByBusinessIdAndBarcodeAndStoreBarCode(MTRBProduct product);

    MTRBProduct selectProductByStoreBarCode(MTRBProduct product);
    List<MTRBProduct> selectProductByBarcode(MTRBProduct product);

    int deleteBatchByPrimaryKey(Map<String, Object> map);

    List<MTRBProduct> selectProductInfoByBarCodeAndProductName(Map<String, Object> map);

    String selectLastStoreBarCode();
}
