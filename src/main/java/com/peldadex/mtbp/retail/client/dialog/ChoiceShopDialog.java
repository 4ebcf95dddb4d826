/*
 * Shows a borderless application-modal window that lists shops as radio buttons and hands back the
 * one the user chose. The caller sets the list with setShopList and then calls open. open builds
 * the controls, blocks in its own event loop until the window is disposed, and returns the
 * selectedShop field. Clicking a radio writes that field, OK closes the window and keeps it, and
 * Cancel clears it to null before closing.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ChoiceShopDialog extends BaseDialog{
	private List<MTRBShop> shopList;

	private MTRBShop selectedShop;

	private Button okButton;

	private Button cancelButton;

	private Shell choiceShopShell;

	private Display display = Display.getCurrent();
	private Long shopId;

	/**
	 * Builds only the empty shell; open adds the controls later, so the shop list can still be set
	 * after construction.
	 */
	public ChoiceShopDialog(Shell shell) {
		super(shell);
		this.choiceShopShell = new Shell(getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		this.choiceShopShell.setBackground(UiColors.BACKGROUND);
		this.choiceShopShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.choiceShopShell.setSize(400, 250);
		this.choiceShopShell.setImage(ImageLoader.loadImage(InitialDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png") );
		// Centres the window using the size set just above, so a 1920x1080 client area gives
		// x=(1920-400)/2=760 and y=(1080-250)/2=415.
		choiceShopShell.setLocation((choiceShopShell.getDisplay().getClientArea().width - choiceShopShell.getBounds().width) / 2,
				(choiceShopShell.getDisplay().getClientArea().height - choiceShopShell.getBounds().height) / 2);
	}

	public MTRBShop open() {
		new ShellTitleBar(choiceShopShell, PropertiesUtil.getString("ChoiceShopDialog.shellText"));
		choiceShopShell.setText(PropertiesUtil.getString("ChoiceShopDialog.shellText"));
		createPartControl();
		Label label = new Label(choiceShopShell, SWT.NONE);// zero-size label that makes pack() keep the shell at 400x250
		label.setBounds(400, 250, 0, 0);
		choiceShopShell.pack();
		choiceShopShell.open();
		Display display = choiceShopShell.getDisplay();
		// Runs a nested event loop, so open does not return until OK or Cancel closes and disposes
		// the shell.
		while (!choiceShopShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Null if the user pressed Cancel, or pressed OK without picking a radio while no shop had
		// been set beforehand.
		return getSelectedShop();
	}

	/**
	 * Requires a non-null shop list, because iterating a null list throws a NullPointerException.
	 */
	public void createPartControl() {
		Label message = new Label(choiceShopShell, SWT.NONE);
		message.setText(PropertiesUtil.getString("ChoiceShopDialog.bindShopLabel"));
		message.setAlignment(SWT.RIGHT);
		message.setBounds(50, 50, 150, 15);
		int space = 65;
		// Radios start at y=65 and move down 20 pixels each, so the third shop sits at y=105.
		for (final MTRBShop selectedShop : getShopList()) {
			Button shopButton = new Button(choiceShopShell, SWT.RADIO);
			shopButton.setText(selectedShop.getShopName());
			shopButton.setBounds(60, space, 100, 20);
			space = space + 20;
			shopButton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					// Each listener captures its own final loop variable, so selecting a radio
					// stores exactly that shop in the field.
					setSelectedShop(selectedShop);
				}
			});

		}
		okButton = new ActionButton(choiceShopShell, "confirm");
		okButton.setBounds(80, 180, 72, 32);
		cancelButton = new ActionButton(choiceShopShell, "cancle");
		cancelButton.setBounds(180, 180, 73, 32);
		okButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				choiceShopShell.close();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				setSelectedShop(null);
				choiceShopShell.close();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	public void setShopList(List<MTRBShop> shopList) {
		this.shopList = shopList;
	}

	public List<MTRBShop> getShopList() {
		return shopList;
	}

	public MTRBShop getSelectedShop() {
		return selectedShop;
	}

	public void setSelectedShop(MTRBShop selectedShop) {
		this.selectedShop = selectedShop;
	}
}
