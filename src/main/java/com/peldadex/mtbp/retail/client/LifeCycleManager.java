/*
 * Runs once as the e4 workbench starts. It refuses a second instance and starts the embedded Derby
 * network server under the install directory. It then arranges for that server to stop when the
 * Display is disposed, and gates startup behind the first-run and login dialogs. Any refusal or
 * cancelled dialog ends the process; only a completed login marks the shared AppContext as logged
 * in.
 */
package com.peldadex.mtbp.retail.client;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.swt.widgets.Display;

import com.peldadex.mtbp.retail.client.common.util.AppContext;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.DerbyNetworkServer;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.SingleInstance;
import com.peldadex.mtbp.retail.client.dialog.InitialDialog;
import com.peldadex.mtbp.retail.client.dialog.LoginDialog;

/**
 * 程序启动顺序（e4 lifeCycleURI）：运行标记及错误日志、Derby网络服务器、首次运行对话框、登录，
 * 工作台结束时关闭Derby网络服务器。
 */
public class LifeCycleManager {

	@PostContextCreate
	void postContextCreate(IEclipseContext context) {
		String setUpPath = CommonUtil.getSetUpPath();
		if (!new SingleInstance().checkSingle(setUpPath + "/", "mtbp.log", setUpPath + "/log")) {
			// A second instance stops here, before Derby is started, so nothing needs shutting
			// down.
			System.exit(0);
		}
		// 数据库建在安装目录下
		System.setProperty("derby.system.home", setUpPath + "/database");
		final DerbyNetworkServer derbyServer = new DerbyNetworkServer();
		derbyServer.startNetworkServer();
		Display.getDefault().disposeExec(new Runnable() {
			@Override
			public void run() {
				derbyServer.shutdownDerbyNetworkServer();
			}
		});
		// 未注册时先显示免费注册/登录系统
		if ("100".equals(PropertiesUtil.getServerInfoValue("mtbp.userstate")) && !new InitialDialog().open()) {
			exit(derbyServer);
		}
		if (!new LoginDialog().open(PropertiesUtil.getServerInfoValue("mtbp.login.name"),
				PropertiesUtil.getServerInfoValue("mtbp.login.token"))) {
			exit(derbyServer);
		}
		AppContext.getInstance().setLogin(true);
	}

	/**
	 * Stops the server directly before System.exit, because exiting without disposing the Display
	 * skips the disposeExec hook registered above.
	 */
	private void exit(DerbyNetworkServer derbyServer) {
		derbyServer.shutdownDerbyNetworkServer();
		System.exit(0);
	}
}
