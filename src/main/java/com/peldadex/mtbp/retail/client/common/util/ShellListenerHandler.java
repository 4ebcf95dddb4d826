/*
 * Registers one listener for one event type on every given control and, by recursing into each
 * Composite's children, on all of their descendants, so the whole widget tree sends that event to
 * the same handler.
 */
package com.peldadex.mtbp.retail.client.common.util;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class ShellListenerHandler {

	/**
	 * <pre>
	 * 监听事件
	 * </pre>
	 */
	public static void addListener(
			int eventType,
			Listener listenerHandler,
			Control[] subControls) {

		for (Control control : subControls) {
			control.addListener(
					eventType,
					listenerHandler);

			if (control instanceof Composite) {
				addListener(
						eventType,
						listenerHandler,
						((Composite) control)
						.getChildren());
			}

		}
	}
}
