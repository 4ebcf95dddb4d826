/*
 * Shows a small modal yes/no confirmation whose open call blocks in its own event loop and returns
 * true only when the user confirms. open lays out the title bar and message label, then
 * createControlButtons wires the OK button, an Enter-key listener and the cancel button. Each of
 * these writes the shared flag field and closes the shell, which ends the loop.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.ShellListenerHandler;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SelectDefineOrCancleDialog {
	private Display display = Display.getCurrent();
	/**
	 * Created with no parent, no native title bar and application-modal style, so it blocks input
	 * to the application's other shells while open.
	 */
	private Shell shell = new Shell(SWT.NO_TRIM | SWT.APPLICATION_MODAL);
	private ActionButton okButton, cancelButton;
	/**
	 * Result returned by open; it stays false unless OK or Enter sets it, so a shell closed any
	 * other way counts as a cancel.
	 */
	private boolean flag;
	private Listener selectListener;
	public SelectDefineOrCancleDialog(Display display) {
		shell.setBackground(UiColors.dialogBackground);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.setSize(280, 200);
		shell.setImage(ImageLoader.getImage(InitialDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centres the 280x200 size on the display's client area; a 1920x1080 area gives (820,
		// 440).
		shell.setLocation((shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2,
				(shell.getDisplay().getClientArea().height - shell.getBounds().height) / 2);
		shell.setDefaultButton(okButton);
	}

	public boolean open() {
		new ShellTitleBar(shell, "确定退货");
		Label giftNameLable = new Label(shell, SWT.CENTER);
		giftNameLable.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		giftNameLable.setText(PropertiesUtil.getString("ConfirmSalesReturnDialog.confirmReturnProduct"));
		giftNameLable.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		giftNameLable.setBounds(80, 60, 120, 20);
	
		createControlButtons();
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Pumps events until a button or the Enter key closes and disposes the shell; only then is
		// flag read.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		 return flag;
	}

	private void createControlButtons() {
		Composite butn = new Composite(shell, SWT.NONE);
		butn.setBounds(70, 100, 160, 40);
		okButton = new ActionButton(butn, "define");
		okButton.setBounds(0, 0, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					flag = true;
					shell.close();
				} catch (Exception ex) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
					ex.printStackTrace();
				}
			}
		});
		
		// Enter on either the main or the keypad key acts like the OK button.
		selectListener=new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.keyCode ==SWT.CR ||event.keyCode ==SWT.KEYPAD_CR) {
					try {
						flag = true;
						shell.close();
					} catch (Exception e) {
						CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
						e.printStackTrace();
					}
				}
				
			}
		};
		// Registered for KeyDown on the shell itself through ShellListenerHandler.
		ShellListenerHandler.addListener(SWT.KeyDown,selectListener,new Control[]{shell});
		
		cancelButton = new ActionButton(butn, "cancle");
		cancelButton.setBounds(77, 0, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				flag=false;
				shell.close();
			}
		});
		shell.setDefaultButton(okButton);
		// With no layout on the shell, pack sizes it to enclose the children's bounds, so this
		// empty label at y 150, 5 high, pushes the content's bottom edge to 155.
		Label lblNewLabel_2 = new Label(shell, SWT.NONE);
		lblNewLabel_2.setBounds(30, 150, 1, 5);
	}
}
