/*
 * Modal notice box without a title bar that shows one clickable line per message and opens the
 * matching URL in the system browser. The two lists are paired by index, so linkUrls needs at
 * least as many entries as messages. open() builds the links and a confirm button. It then blocks
 * in its own event loop until the shell is disposed.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class LinkMessageBox {
	private Shell messageShell;
	private Display display = Display.getCurrent();
	private List<String> messages;
	private List<String> linkUrls;

	/**
	 * The constructor stores the list references without reading them; they are read only when
	 * open() builds the links.
	 */
	public LinkMessageBox(List<String> messagesp, List<String> linkUrlsp) {
		messages = messagesp;
		linkUrls = linkUrlsp;
		messageShell = new Shell(SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		messageShell.setText("登录信息");
		messageShell.setBackground(UiColors.BACKGROUND);
		messageShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		int width = 400;
		int height = 200;
		messageShell.setSize(width, height);
		Image image = ImageLoader.loadImage(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png");
		messageShell.setImage(image);
		messageShell.setLocation(
				(messageShell.getDisplay().getClientArea().width - messageShell.getBounds().width) / 2,
				(messageShell.getDisplay().getClientArea().height - messageShell.getBounds().height) / 2);
	}

	/**
	 * 打开弹出框
	 */
	public void open() {
		// 标题栏
		new ShellTitleBar(messageShell, "登录信息");

		// 对话框主要区域
		createDialogArea();
		// 决定按钮
		createControlButtons();
		messageShell.pack();
		messageShell.open();

		Display display = messageShell.getDisplay();

		while (!messageShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

	}

	/**
	 * 对话框主要区域
	 */
	protected void createDialogArea() {

		// Each line sits 30 pixels below the previous one, starting at y = 50; with two messages
		// the second link's 60-pixel-high box reaches y = 140.
		for (int i = 0; i < messages.size(); i++) {
			String message = messages.get(i);
			final Link link = new Link(messageShell, SWT.NONE);
			link.setText(message + "<a>请点击这里</a>");

			link.setBounds(100, 50 + i * 30, 250, 60);
			// Copied into a final local so each listener keeps the URL for its own line rather
			// than the loop index.
			final String linkUrl = linkUrls.get(i);

			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A blank or null URL makes the link do nothing.
					if (StringUtils.isNotBlank(linkUrl)) {
						Program.launch(linkUrl);
					}
				}
			});
		}

	}

	/**
	 * 确定按钮
	 */
	protected void createControlButtons() {
		ActionButton okButton = new ActionButton(messageShell, "define");
		okButton.setBounds(165, 120, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				messageShell.close();
			}
		});

		messageShell.setDefaultButton(okButton);
		Label blankLabel = new Label(messageShell, SWT.NONE);
		// Zero-width label whose bottom at y = 180 (140 + 40) makes pack() keep space below the
		// button, which ends at 151 (120 + 31).
		blankLabel.setBounds(165, 140, 0, 40);
	}
}
