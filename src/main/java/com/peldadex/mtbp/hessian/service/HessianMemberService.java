/*
 * Declares card lookup, card update and gift lookup. The two card methods take a
 * HessianMemberServiceBean and return a String, while gift lookup both takes and returns
 * HessianGiftServiceBean values.
 */
package com.peldadex.mtbp.hessian.service;

import com.peldadex.mtbp.hessian.model.HessianGiftServiceBean;
import com.peldadex.mtbp.hessian.model.HessianMemberServiceBean;

import java.util.List;

public interface HessianMemberService {
	public String doGetCardInfo(HessianMemberServiceBean hessianMemberServiceBean);
	public String doUpdateCardInfo(HessianMemberServiceBean hessianMemberServiceBean);
	public List<HessianGiftServiceBean> doGetGiftInfo(HessianGiftServiceBean hessianGiftServiceBean);
}
