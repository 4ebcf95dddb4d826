/*
 * Shows a modal notice that the serial upgrade succeeded and that the program must be closed and
 * reopened to use the upgraded features. open builds the title bar, message and one confirm
 * button, runs a local event loop until the shell is disposed, then returns the ok field. Nothing
 * in this class assigns ok, so open returns null unless setOk was called first. Num and
 * identifyingCode are only held for callers through their accessors.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * 系统升级成功-对话框
 *
 */
public class SystemUpgradeSuccessDialog extends BaseDialog {
	
    private Button okButton3; 
	private Shell foundPassWordThreeDialog; 
	private Display display = Display.getCurrent();
	private String identifyingCode;
	private String ok;
	private String Num;

	public SystemUpgradeSuccessDialog(Shell parent) {
		super(parent);
		foundPassWordThreeDialog = new Shell(getParent(), SWT.APPLICATION_MODAL
				| SWT.CLOSE);
		foundPassWordThreeDialog.setBackground(UiColors.BACKGROUND);
		foundPassWordThreeDialog.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// The fixed 400x250 size is what the centering below uses; pack in open resizes later
		// without moving the corner.
		foundPassWordThreeDialog.setSize(400, 250);
		foundPassWordThreeDialog.setImage(ImageLoader.load(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		foundPassWordThreeDialog.setLocation(
				(foundPassWordThreeDialog.getDisplay().getClientArea().width - foundPassWordThreeDialog
						.getBounds().width) / 2, (foundPassWordThreeDialog.getDisplay()
						.getClientArea().height - foundPassWordThreeDialog.getBounds().height) / 2);
	}
	
	
	/**
	 * 打开升级成功窗口。
	 */
	public String open() {
		
		new ShellTitleBar(foundPassWordThreeDialog,"序列号升级");
		foundPassWordThreeDialog.setText("序列号升级");
		createPartControl();
		
		Label label = new Label(foundPassWordThreeDialog, SWT.NONE);
		// Zero-size label at (400, 250) keeps the packed, layout-less shell at least 400x250.
		label.setBounds(400, 250, 0, 0);
		
		foundPassWordThreeDialog.pack();
		foundPassWordThreeDialog.open();
		Display display = foundPassWordThreeDialog.getDisplay();

		// Returns only after the confirm button or the close trim disposes the shell.
		while (!foundPassWordThreeDialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return getOk();
	}

	/**
	 * 绘制控件
	 */
	public void createPartControl() {
		
		Label numberLabel = new Label(foundPassWordThreeDialog, SWT.NONE);
		numberLabel.setText("序列号升级成功，如果需要使用升级功能，请关闭程序重新打开");
		// Right-aligned inside a 350-pixel-wide label starting at x=30.
		numberLabel.setAlignment(SWT.RIGHT);
		numberLabel.setBounds(30, 70, 350, 15);
		
		okButton3 = new ActionButton(foundPassWordThreeDialog, "confirm");
		okButton3.setBounds(170, 180, 72, 32);
		okButton3.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent evt) {
				// Closing disposes the shell, which ends the loop in open.
				foundPassWordThreeDialog.close();
			}
			public void widgetDefaultSelected(SelectionEvent evt) {
			}
		});
	}

	public String getNum() {
		return Num;
	}

	public void setNum(String num) {
		Num = num;
	}

	public String getIdentifyingCode() {
		return identifyingCode;
	}

	public void setIdentifyingCode(String identifyingCode) {
		this.identifyingCode = identifyingCode;
	}

	public String getOk() {
		return ok;
	}

	public void setOk(String ok) {
		this.ok = ok;
	}
	
	
}
