/*
 * Declares supplier queries over Map or MTRBSupplier criteria, a Long-keyed select, an insert and
 * two update forms.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBSupplier;

import java.util.List;
import java.util.Map;

public interface MTRBSupplierMapper extends BaseMapper{

	/**
	 * Returns a boxed Integer, so unboxing it into an int must handle a possible null.
	 */
	Integer countSupplier(MTRBSupplier paramSupplier);

	List<MTRBSupplier> listSupplier(Map<String, Object> pagesearch);

	MTRBSupplier selectByPrimaryKey(Long id);

	int insert(MTRBSupplier mtrbSupplier);

	/**
	 * Takes a raw Map, so neither key nor value types are checked at compile time.
	 */
	int updateBatchByPrimaryKey(Map paramSrcSupplier);

	int updateByPrimaryKeySelective(MTRBSupplier mtrbSupplier);

	List<MTRBSupplier> selectSupplier(Map<String, Object> paramSearch);

    List<MTRBSupplier> selectInfoBySupplierName(Map<String, Object> paramSearch);
}
