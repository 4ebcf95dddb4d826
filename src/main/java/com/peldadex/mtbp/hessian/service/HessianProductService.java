/*
 * Declares a single card-info lookup that takes a product bean and returns a String.
 */
package com.peldadex.mtbp.hessian.service;

import com.peldadex.mtbp.hessian.model.HessianProductServiceBean;

public interface HessianProductService {
	public String doGetCardInfo(HessianProductServiceBean hessianProductServiceBean);
}
