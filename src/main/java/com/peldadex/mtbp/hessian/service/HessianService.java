/*
 * Declares remote operations for authentication, binding a user token to a Long, product and
 * receipt information, version lookup, data transmission, password change and promotion by serial
 * number.
 */
package com.peldadex.mtbp.hessian.service;

import com.peldadex.mtbp.hessian.model.HessianProductServiceBean;

import java.io.IOException;

public  interface HessianService {

	/**
	 * Only this method declares IOException, so callers must handle it here alone.
	 */
	String doAuthentication(String userName, String passWord) throws IOException;
	
	Long doBinding(String userToken);
	
	String doGetProductInfo(HessianProductServiceBean hessianProductServiceBean);

	Integer doGetVersion();
	
	String doGetInformation(String receiptNo);

	String doGetTransmission(String dataStr);

	void changePassword(String loginName, String loginPassword);

	public int doPromotionBySerialNo(String userToken, Long priceListId, Long pricingStrategy, String preferentialInstance,
			Long productId);
}
