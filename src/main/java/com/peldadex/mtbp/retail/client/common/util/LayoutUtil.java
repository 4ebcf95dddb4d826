/*
 * Centres a shell on the display from the client area and the shell's current size; the dialog
 * method reuses the same calculation.
 */
package com.peldadex.mtbp.retail.client.common.util;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 窗口位置
 */
public class LayoutUtil {

	/**
	 * 把窗口放在屏幕中央
	 */
	public static void centerShell(Display display, Shell shell) {
		Rectangle area = display.getClientArea();
		Rectangle bounds = shell.getBounds();
		// Example: an area of 1920×1080 and a shell of 800×600 give the location (560, 240).
		shell.setLocation((area.width - bounds.width) / 2, (area.height - bounds.height) / 2);
	}

	public static void centerDialogShell(Display display, Shell shell) {
		centerShell(display, shell);
	}
}
