/*
 * Opens the serial-number upgrade from the toolbar, types a serial into each text field of the
 * dialog and presses confirm. It then checks that the dialog stays open showing the unpaid-order
 * message, and that no other shell is left visible afterwards.
 */
package com.peldadex.mtbp.retail.client.dialog;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.view.ToolBarView;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;

/** The serial-number upgrade from the toolbar: a purchase, refused while unpaid. */
class SystemUpgradeDialogTest {

	@Test
	void toolbarUpgradeRefusesTheSerialAsUnpaid() throws Exception {
		TestSupport.signIn();
		Shell shell = new Shell(Display.getDefault());
		final List<String> dialogs = new ArrayList<String>();
		try {
			new ToolBarView(shell);
			ActionButton upgrade = null;
			// Looks for the toolbar's ActionButton by tooltip; the last match wins, and with none
			// the later call fails.
			for (Control c : shell.getChildren()) {
				if (c instanceof ActionButton && "系统升级".equals(((ActionButton) c).getToolTipText())) {
					upgrade = (ActionButton) c;
				}
			}
			// Matches any shell opened on the test shell; the action runs 300 ms later on the UI
			// thread, from the event loop the dialog waits in.
			TestSupport.onShell(s -> s.getParent() == shell, s -> Display.getDefault().timerExec(300, () -> {
				dialogs.add(s.getText());
				for (Control c : s.getChildren()) {
					if (c instanceof Text) {
						((Text) c).setText("H16-0000-0001");
					}
				}
				// Cleared so that only messages caused by the confirm press are recorded.
				MESSAGES.clear();
				for (Control c : s.getChildren()) {
					if (c instanceof ActionButton) {
						TestSupport.click((Button) c); // confirm: the first of the two
						break;
					}
				}
				// Records whether the confirm press closed the dialog, followed by the messages it
				// produced.
				dialogs.add((s.isDisposed() ? "closed " : "open ") + MESSAGES);
				// Closing lets the MouseDown call below return.
				s.close();
			}));
			// Returns only after the dialog has closed, so both entries are in the list by the
			// assertion.
			upgrade.notifyListeners(SWT.MouseDown, new Event());
			assertEquals(List.of("序列号升级", "open [该序列号的订单尚未付款，不能升级！]"), dialogs);
			// no success dialog followed
			for (Shell s : Display.getDefault().getShells()) {
				// Every remaining shell is disposed, hidden or the test's own shell.
				assertTrue(s.isDisposed() || !s.isVisible() || s == shell, s.getText());
			}
		} finally {
			shell.dispose();
		}
	}
}
