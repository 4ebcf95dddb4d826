/*
 * Base for the dialogs, passing one fixed style value to SWT Dialog.
 */
package com.peldadex.mtbp.retail.client.dialog;

import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseDialog extends Dialog {
	public BaseDialog(Shell parent) {
		super(parent, 67688);
	}
}
