/*
 * Fills the injected parent with a HomeDashboard and gives it the action for opening menu entries:
 * each request creates a new part from the descriptor whose id is the entry's client URL, labels
 * it with the title and activates it.
 */
package com.peldadex.mtbp.retail.client.view;

import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import com.peldadex.mtbp.retail.client.widgets.HomeDashboard;

/**
 * 主窗口首页：HomeDashboard，菜单项按资源的客户端地址（部件描述符id）打开对应部件。
 */
public class HomeView {

	@Inject
	public HomeView(Composite parent, final EPartService partService) {
		parent.setLayout(new FillLayout());
		new HomeDashboard(parent, partService) {
			@Override
			public void doOpenPart(String clientUrl, String title, String serviceUrl) {
				MPart part = partService.createPart(clientUrl);
				part.setLabel(title);
				partService.showPart(part, PartState.ACTIVATE);
			}
		};
	}
}
