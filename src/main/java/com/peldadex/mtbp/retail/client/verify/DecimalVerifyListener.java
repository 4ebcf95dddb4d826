/*
 * Accepts an edit only when the whole text it would produce is digits with at most one point, so
 * "12.", ".5" and an empty field pass while "1.2.3" does not.
 */
package com.peldadex.mtbp.retail.client.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * 只允许输入非负小数：修改后的内容为数字，最多一个小数点
 */
public class DecimalVerifyListener implements VerifyListener {

	/**
	 * @param type 校验方式，调用方只使用1（非负小数）
	 */
	public DecimalVerifyListener(int type) {
	}

	@Override
	public void verifyText(VerifyEvent e) {
		e.doit = IntegerVerifyListener.newText(e).matches("[0-9]*\\.?[0-9]*");
	}
}
