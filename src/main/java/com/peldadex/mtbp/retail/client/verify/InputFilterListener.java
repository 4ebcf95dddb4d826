/*
 * Checks only the inserted text, not the resulting field: typing or pasting anything with a
 * non-digit is refused, while deletions, whose inserted text is empty, always pass.
 */
package com.peldadex.mtbp.retail.client.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * 条码输入框的过滤：只接受数字
 */
public class InputFilterListener implements VerifyListener {

	/**
	 * @param type 过滤方式，调用方只使用1（数字）
	 */
	public InputFilterListener(int type) {
	}

	@Override
	public void verifyText(VerifyEvent e) {
		e.doit = e.text.matches("[0-9]*");
	}
}
