/*
 * Opening screen shown before login: a modal window without a title bar holding two buttons. The
 * register button opens the server's seller registration page in the system browser. The login
 * button records the choice and closes the window. open() builds the buttons, blocks in a local
 * event loop until the shell is disposed, and returns true only when the login button closed it.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 说明：登录弹出显示的界面
 */
public class InitialDialog {

	/** 注册button */
	private ActionButton registerButton;
	/** 登录button */
	private ActionButton loginButton;
	/** 当前屏幕的一些基本信息 */
	private Display display = Display.getCurrent();
	/** 弹出框 */
	private Shell initialShell;

	// 是否登录
	private boolean isLogin;

	/**
	 * The shell takes no parent. Centring uses the preset 540x204 size, and the pack() in open()
	 * resizes the shell without moving it.
	 */
	public InitialDialog() {
		// 弹出框设置
		initialShell = new Shell(SWT.APPLICATION_MODAL | SWT.NO_TRIM);// 去掉标题栏
		initialShell.setBackground(UiColors.BACKGROUND);// 设置背景颜色
		initialShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		int width = 540;
		int height = 204;
		initialShell.setSize(width, height);
		initialShell.setText(PropertiesUtil
				.getString("InitialDialog.initialShellText"));
		Image image = ImageLoader.loadImage(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png");
		initialShell.setImage(image);
		initialShell.setLocation((initialShell.getDisplay().getClientArea().width - initialShell
				.getBounds().width) / 2,
				(initialShell.getDisplay().getClientArea().height - initialShell
						.getBounds().height) / 2);
	}

	/**
	 * 打开弹出框
	 *
	 * @return 是否点击了登录
	 */
	public boolean open() {
		// 标题栏
		new ShellTitleBar(initialShell, PropertiesUtil
				.getString("InitialDialog.initialShellText"));

		initialShell.setText(PropertiesUtil
				.getString("InitialDialog.initialShellText"));
		// 创建组件
		createControlButtons();

		initialShell.pack();
		initialShell.open();

		Display display = initialShell.getDisplay();
		while (!initialShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Stays false when the shell is closed any way other than the login button.
		return isLogin;
	}

	/**
	 * 创建"免费注册","登录系统"按钮
	 */
	protected void createControlButtons() {
		// "免费注册"按钮
		registerButton = new ActionButton(initialShell, "freeRegist");
		registerButton.setBounds(41, 69, 211, 76);
		registerButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The URL is the server property, then "mtbp/seller_register/index.jsf?agentNo=",
				// then the agent number property. The dialog stays open after the browser is
				// launched.
				Program.launch(PropertiesUtil
						.getServerInfoValue("mtbp.server.url")
						+ "mtbp"
						+ "/seller_register/index.jsf"
						+ "?agentNo="
						+ PropertiesUtil.getServerInfoValue("mtbp.agentNo")); // 跳转页面注册页面
			}
		});
		// "登录系统"按钮
		loginButton = new ActionButton(initialShell, "loginSystem");
		loginButton.setBounds(290, 69, 211, 76);
		loginButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Set before close() so the flag is already true when the event loop in open()
				// ends and returns it.
				isLogin = true;
				initialShell.close();
			}
		});

		Label dottedLinefLabe0 = new Label(initialShell, SWT.NONE);
		// Zero-height label reaching x = 530 (263 + 267). With no layout, pack() therefore widens
		// the shell beyond the buttons' right edge of 501 (290 + 211).
		dottedLinefLabe0.setBounds(263, 181, 267, 0);
	}
}
