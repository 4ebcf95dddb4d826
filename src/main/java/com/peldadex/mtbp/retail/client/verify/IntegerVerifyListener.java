/*
 * Accepts an edit only when the field's resulting text is all digits or empty; its newText helper,
 * shared with DecimalVerifyListener, rebuilds that text from the event.
 */
package com.peldadex.mtbp.retail.client.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * 只允许输入非负整数：修改后的内容必须全部是数字
 */
public class IntegerVerifyListener implements VerifyListener {

	/**
	 * @param type 校验方式，调用方只使用1（非负整数）
	 */
	public IntegerVerifyListener(int type) {
	}

	@Override
	public void verifyText(VerifyEvent e) {
		e.doit = newText(e).matches("[0-9]*");
	}

	/**
	 * 本次修改生效后输入框中的内容
	 */
	static String newText(VerifyEvent e) {
		// Example: text "1234" with start 1, end 3 and inserted "9" becomes "194"; the widget must
		// be a Text for the cast to hold.
		String old = ((Text) e.widget).getText();
		return old.substring(0, e.start) + e.text + old.substring(e.end);
	}
}
