/*
 * Lets the user change how many units of one gift a line consumes, and shows the gift's name and
 * remaining stock read-only. Stock and consumption are treated as one pool: open() adds the gift's
 * inventory and consume counts, and each valid quantity typed updates the shown stock to pool
 * minus quantity. The caller sets gift before open(), which runs the SWT event loop until the
 * shell is disposed. It then returns getValues(): gift id, remaining stock, quantity and a flag
 * that is 1 only after an accepted OK. Cancel or close returns the current fields with flag 0.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.hessian.model.HessianGiftServiceBean;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ModifyGiftCountDialog extends BaseDialog {
	private Display display;
	private Shell shell;
	private ActionButton okButton;

	/**
	 * Must be set with setGift before open(), which unboxes its inventory and consume counts and
	 * reads its name and id.
	 */
	private HessianGiftServiceBean gift;
	private String inventoryCount;
	public TableItem item;
	public int columnCount;

	/**
	 * Read by CommonUtil.validate: the quantity is required and must be digits only, with the
	 * result shown as an icon.
	 */
	@MTBPClientValidator(value = "countText,数量,required validate_digits ", input = "countText", display = "icon")
	private Text countText;
	private Label countLabel;
	private CLabel countCLabel;

	private Text inventoryCountText;
	private Label inventoryCountLabel;

	private Text giftNameText;
	private Label giftNameLabel;

	private Integer selectedInventoryCount = 1;
	private Integer selectedCount = 0;
	/**
	 * Units available to this line: the current stock plus what the line already consumes. For
	 * example stock 5 with 2 consumed gives 7.
	 */
	private Integer inventoryCountTotal = 0;
	/**
	 * The fourth element of getValues(). It is 0 until an accepted OK sets it to 1, and it is what
	 * tells OK apart from Cancel in the returned array.
	 */
	private Integer flag = 0;

	public ModifyGiftCountDialog(Shell parentShell) {
		super(parentShell);
		this.display = Display.getCurrent();

		this.shell = new Shell(getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(UiColors.BACKGROUND);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		this.shell.setSize(360, 400);
		this.shell.setText("ModifyCountDialog.shellText");
		this.shell.setImage(ImageLoader.load(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		this.shell.setLocation(
				(shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2,
				(shell.getDisplay().getClientArea().height - shell.getBounds().height) / 2);
	}

	public String[] open() {
		new ShellTitleBar(shell, PropertiesUtil.getString("ModifyCountDialog.shellText"));

		// 赠品
		inventoryCountTotal = gift.getInventoryCount().intValue() + gift.getConsumeCount().intValue();
		this.giftNameLabel = new Label(shell, SWT.NONE);
		this.giftNameLabel.setText(PropertiesUtil.getString("ModifyGiftCountDialog.giftNameLabel"));
		this.giftNameLabel.setBounds(10, 50, 60, 20);
		this.giftNameLabel.setAlignment(SWT.RIGHT);
		this.giftNameText = new Text(shell, SWT.BORDER);
		this.giftNameText.setText(gift.getGiftName());
		this.giftNameText.setEnabled(false);
		this.giftNameText.setTextLimit(8);
		this.giftNameText.setBounds(75, 45, 210, 25);

		// 库存量
		this.inventoryCountLabel = new Label(shell, SWT.NONE);
		this.inventoryCountLabel.setText(PropertiesUtil.getString("ModifyGiftCountDialog.inventoryCountLabel"));
		this.inventoryCountLabel.setBounds(10, 85, 60, 20);
		this.inventoryCountLabel.setAlignment(SWT.RIGHT);
		this.inventoryCountText = new Text(shell, SWT.BORDER);
		this.inventoryCountText.setText(gift.getInventoryCount() + "");
		this.inventoryCountText.setTextLimit(8);
		this.inventoryCountText.setEnabled(false);
		this.inventoryCountText.setBounds(75, 80, 210, 25);

		// 数量
		this.countLabel = new Label(shell, SWT.NONE);
		this.countLabel.setText(PropertiesUtil.getString("ModifyGiftCountDialog.countLabel"));
		this.countLabel.setBounds(10, 120, 60, 20);
		this.countLabel.setAlignment(SWT.RIGHT);
		this.countText = new Text(shell, SWT.BORDER);
		// Starts at the current consumption with all the text selected, so typing replaces it.
		this.countText.setText(gift.getConsumeCount() + "");
		this.countText.setTextLimit(8);
		this.countText.setBounds(75, 115, 210, 25);
		this.countText.setFocus();
		this.countText.setSelection(0, this.countText.getText().length());
		this.countText.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent arg0) {
				// Each key release with a non-empty, all-digit quantity recomputes the stock
				// shown. With a pool of 7, typing 3 shows 4. Typing 9 exceeds the pool, so a
				// warning appears, the quantity resets to 1 and the stock shows 6. Non-digit text
				// leaves both fields unchanged.
				if (countText.getText() != null && !countText.getText().equals("")) {
					Pattern p = Pattern.compile("^[0-9]*$");
					if (p.matcher(countText.getText()).matches()) {
						if (inventoryCountTotal < Integer
								.parseInt(countText.getText())) {
							CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ModifyGiftCountDialog.inventoryCount"));
							countText.setText("1");
							inventoryCountText
									.setText((inventoryCountTotal - Integer
											.parseInt(countText.getText()))
											+ "");

						} else {
							inventoryCountText
									.setText((inventoryCountTotal - Integer
											.parseInt(countText.getText()))
											+ "");
						}
					}
				}
			}

			public void keyPressed(KeyEvent arg0) {
			}

		});
		// The icon label is stored under countText, the input named in the field's annotation.
		countCLabel = new CLabel(shell, SWT.NONE);
		countCLabel.setBounds(290, 115, 40, 20);
		QuickValidation.labels.put("countText", countCLabel);

		createControlButtons();

		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Blocks the caller until OK or Cancel closes and disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// The array is built on every exit, so after Cancel it carries the default or preset
		// counts with flag 0.
		return getValues();
	}

	private void createControlButtons() {
		Composite buttonComp = new Composite(shell, SWT.NONE);
		buttonComp.setBounds(120, 230, 170, 40);

		okButton = new ActionButton(buttonComp, "define");
		okButton.setBounds(0, 0, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					okButtonListen();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		ActionButton cancelButton = new ActionButton(buttonComp, "cancle");
		cancelButton.setBounds(77, 0, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel leaves the selected fields and flag as they are.
				shell.close();
			}
		});

		shell.setDefaultButton(okButton);

		Label label = new Label(shell, SWT.NONE);
		label.setBounds(120, 290, 0, 5);
	}

	private void okButtonListen() throws Exception {
		// If validation fails, the method returns and the dialog stays open.
		if (!CommonUtil.validate(this, null)) {
			return;
		}
		// The remaining stock is recalculated here from the quantity and the shared pool.
		Integer count = CommonUtil.stringToInteger(countText.getText() + "");
		// The pool check is repeated here rather than left to the key listener; a quantity above
		// the pool warns and keeps the dialog open.
		if (inventoryCountTotal < count) {
			CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ModifyGiftCountDialog.inventoryCount"));
			return;
		}
		// For example a pool of 7 and a quantity of 3 give remaining stock 4, so getValues()
		// returns {giftId, "4", "3", "1"}.
		selectedInventoryCount = inventoryCountTotal - count;
		selectedCount = count;
		flag = 1;

		shell.close();
	}

	public HessianGiftServiceBean getGift() {
		return gift;
	}

	public void setGift(HessianGiftServiceBean gift) {
		this.gift = gift;
	}

	public void setInventoryCount(String inventoryCount) {
		this.inventoryCount = inventoryCount;
	}

	public String getInventoryCount() {
		return inventoryCount;
	}

	/**
	 * Joins gift id, remaining stock, quantity and flag with commas and splits them back into a
	 * String array.
	 */
	public String[] getValues() {
		String[] back = null;
		String text = gift.getGiftId() + "," + selectedInventoryCount + "," + selectedCount + "," + flag;
		back = text.split(",");
		
		return back;
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Lets a caller preset the quantity that getValues() reports when the dialog is cancelled.
	 */
	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

}
