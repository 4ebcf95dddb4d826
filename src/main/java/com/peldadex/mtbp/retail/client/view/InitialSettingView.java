/*
 * Lays out a settings panel inside a scrolling area. The panel holds a red warning text, a button
 * that opens InitialSettingDialog on the view's shell, and a hidden button that closes that shell.
 * It uses a four-column grid, so createControl fills cells with empty labels to push each visible
 * control into its row and column.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.dialog.InitialSettingDialog;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;

import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 初始化设定画面
 */
public class InitialSettingView {

	private Display dispaly;
	private Shell shell;
	private Label label;
	private ActionButton resumeButton;
	private Button cancleButton;

	@Inject
	public InitialSettingView(final Composite parent) {
		this.dispaly = parent.getDisplay();
		this.shell = parent.getShell();
		// Scrollbars appear only when the view is smaller than the content's preferred size, which
		// is set after createControl.
		ScrolledComposite outerScrolled = new ScrolledComposite(parent,
				SWT.V_SCROLL | SWT.H_SCROLL);
		Composite rekmeomposite = new Composite(outerScrolled, SWT.NONE);
		outerScrolled.setContent(rekmeomposite);
		GridLayout layout = new GridLayout();
		rekmeomposite.setLayout(layout);

		Group panelGroup = new Group(rekmeomposite, SWT.NONE);
		panelGroup.setText(PropertiesUtil.getString("InitialSettingView.panelGroup"));
		panelGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout formLayout = new GridLayout(4, false);
		panelGroup.setLayout(formLayout);

		createControl(panelGroup);
		// This must follow createControl, since the minimum size is computed from the children
		// present at this moment.
		outerScrolled.setMinSize(rekmeomposite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		outerScrolled.setExpandHorizontal(true);
		outerScrolled.setExpandVertical(true);

	}

	void createControl(Composite panelGroup) {
		// Empty labels act as grid spacers. These four fill row 1; the fifth spans two columns and
		// starts row 2 with the warning. Two more finish row 2 and four fill row 3, so the buttons
		// land in columns 1 and 2 of row 4.
		Label lb = new Label(panelGroup, SWT.NONE);
		lb = new Label(panelGroup, SWT.NONE);
		lb = new Label(panelGroup, SWT.NONE);
		lb = new Label(panelGroup, SWT.NONE);
		lb = new Label(panelGroup, SWT.NONE);
		GridData labelGirdData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		lb.setLayoutData(labelGirdData);
		lb.setForeground(ImageLoader.getColor(SWT.COLOR_RED));
		lb.setText(PropertiesUtil.getString("InitialSettingView.deleteLabel")); 

		lb = new Label(panelGroup, SWT.NONE);
		lb = new Label(panelGroup, SWT.NONE);
		lb = new Label(panelGroup, SWT.NONE);
		lb = new Label(panelGroup, SWT.NONE);
		lb = new Label(panelGroup, SWT.NONE);
		lb = new Label(panelGroup, SWT.NONE);

		resumeButton = new ActionButton(panelGroup, "resume");
		resumeButton.setBounds(0, 72, 0, 22);
		resumeButton.setAlignment(SWT.RIGHT);
		resumeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The dialog is parented to the view's shell and opens on mouse down.
				new InitialSettingDialog(shell).open();
			}
		});
		cancleButton = new Button(panelGroup, SWT.NONE);
		cancleButton.setText(PropertiesUtil.getString("InitialSettingView.cancleButton"));
		final GridData cancleButtonGirdData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		cancleButton.setLayoutData(cancleButtonGirdData);
		
		// Although hidden, it still holds its grid cell in row 4 and keeps its listener.
		cancleButton.setVisible(false);

		cancleButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});

	}

	private void save() {

	}

	/**
	 * Closes the whole shell hosting this view, not just the panel. Any exception is printed and
	 * shown with the generic system-error message.
	 */
	private void close() {
		try {
			shell.close();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil
					.getString("mtbp.client.syserror"));

		}
	}

	@Focus
	public void setFocus() {

	}

}
