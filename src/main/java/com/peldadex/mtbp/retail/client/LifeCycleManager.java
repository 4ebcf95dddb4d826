package com.peldadex.mtbp.retail.client;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.swt.widgets.Display;

import com.peldadex.mtbp.retail.client.common.util.DerbyNetworkServer;

/**
 * 程序启动顺序（e4 lifeCycleURI）：启动Derby网络服务器，工作台结束时关闭。
 */
public class LifeCycleManager {

	@PostContextCreate
	void postContextCreate(IEclipseContext context) {
		final DerbyNetworkServer derbyServer = new DerbyNetworkServer();
		derbyServer.startNetworkServer();
		Display.getDefault().disposeExec(new Runnable() {
			@Override
			public void run() {
				derbyServer.shutdownDerbyNetworkServer();
			}
		});
	}
}
