/*
 * CLabel with no style bits whose only addition is the display's shared hand cursor, which the
 * label uses but does not dispose.
 */
package com.peldadex.mtbp.retail.client.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

/**
 * 首页菜单中可点击的资源标签，鼠标移上时显示手形光标
 */
public class ResourceLabel extends CLabel {

	public ResourceLabel(Composite parent) {
		super(parent, SWT.NONE);
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
	}
}
