/*
 * Shows one product line's barcode, name and sale price read-only and lets the user edit its
 * quantity and discount rate in a modal borderless shell. The caller sets product, and optionally
 * selectedZk, before calling open(). open() builds the widgets and runs the SWT event loop until
 * the shell is disposed. The OK handler validates the annotated text fields through
 * CommonUtil.validate, copies the typed quantity and discount into selectedInventoryCount and
 * selectedZk, and fills values from getValues() before closing. Key releases on the quantity field
 * step the number up or down, and stepping down never goes below 1.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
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

/**
 * Modal borderless dialog that edits the quantity of one product line. open() blocks and returns
 * the product id, quantity and discount rate as strings after OK, or null after Cancel or close.
 */
public class ModifyCountDialog extends BaseDialog {
	private Display display;
	private Shell shell;
	private ActionButton okButton;
	@SuppressWarnings("unused")
	private SashForm sashForm;

	/**
	 * Must be set through setProduct before open(), which reads its barcode, name, latest sale
	 * price and inventory count to fill the fields.
	 */
	private MTRBProduct product;
	private String inventoryCount;
	public TableItem item;
	public int columnCount;
	/**
	 * Returned by open(); only the OK handler or setValues assigns it, so it stays null otherwise.
	 */
	private String[] values;

	/**
	 * Read by CommonUtil.validate: the quantity is required and must be digits only, with the
	 * result shown as an icon.
	 */
	@MTBPClientValidator(value = "inventoryCountText,数量,required validate_digits ", input = "inventoryCountText", display = "icon")
	private Text inventoryCountText;
	private Label inventoryCountLabel;
	private CLabel inventoryCountCLabel;

	@MTBPClientValidator(value = "zkText,折扣率,required validate_digits ", input = "zkText", display = "icon")
	private Text zkText;
	private Label discountRateLabel;
	private CLabel zkCLabel;

	private Text barCodeText;
	private Label barCodeLabel;
	private Label barCodeCLabel;

	private Text productNameText;
	private Label productNameLabel;

	private Label priceLabel;
	private Text priceText;

	public Long selectedProductId = 0L;
	public Integer selectedInventoryCount = 1;
	/**
	 * Public so a caller can preset the discount before open(). getValues() puts it last, and
	 * String.split drops trailing empty strings, so an empty value leaves a two-element array.
	 */
	public String selectedZk = "";

	public ModifyCountDialog(Shell parentShell) {
		super(parentShell);
		this.display = Display.getCurrent();

		this.shell = new Shell(getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(UiColors.BACKGROUND);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// The centring below is computed from this 360x400 size; the pack() in open() sets the
		// final size later without moving the shell.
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

		// 条码
		this.barCodeLabel = new Label(shell, SWT.NONE);
		this.barCodeLabel.setText(PropertiesUtil.getString("ModifyCountDialog.barCodeLabel"));
		this.barCodeLabel.setAlignment(SWT.RIGHT);
		this.barCodeLabel.setBounds(10, 50, 60, 20);
		this.barCodeText = new Text(shell, SWT.BORDER);
		this.barCodeText.setText(product.getBarcode());
		this.barCodeText.setBounds(75, 45, 210, 25);
		this.barCodeText.forceFocus();
		this.barCodeText.setEnabled(false);
		this.barCodeText.setTextLimit(8);

		// 货品
		this.productNameLabel = new Label(shell, SWT.NONE);
		this.productNameLabel.setText(PropertiesUtil.getString("ModifyCountDialog.productNameLabel"));
		this.productNameLabel.setBounds(10, 85, 60, 20);
		this.productNameLabel.setAlignment(SWT.RIGHT);

		this.productNameText = new Text(shell, SWT.BORDER);
		this.productNameText.setText(product.getProductName());
		this.productNameText.setEnabled(false);
		this.productNameText.setTextLimit(8);
		this.productNameText.setBounds(75, 80, 210, 25);

		// 售价
		this.priceLabel = new Label(shell, SWT.NONE);
		this.priceLabel.setText(PropertiesUtil.getString("ModifyCountDialog.priceLabel"));
		this.priceLabel.setBounds(10, 120, 60, 20);
		this.priceLabel.setAlignment(SWT.RIGHT);

		this.priceText = new Text(shell, SWT.BORDER);
		this.priceText.setText(product.getProductPrice().getLatestSalePrice() + "");
		this.priceText.setTextLimit(8);
		this.priceText.setEnabled(false);
		this.priceText.setBounds(75, 115, 210, 25);

		// 数量
		this.inventoryCountLabel = new Label(shell, SWT.NONE);
		this.inventoryCountLabel
				.setText(PropertiesUtil.getString("ModifyCountDialog.inventoryCountLabel"));
		this.inventoryCountLabel.setBounds(10, 155, 60, 20);
		this.inventoryCountLabel.setAlignment(SWT.RIGHT);

		this.inventoryCountText = new Text(shell, SWT.BORDER);
		this.inventoryCountText.setText(product.getInventory().getInventoryCount()
				+ "");
		this.inventoryCountText.setTextLimit(8);
		this.inventoryCountText.setBounds(75, 150, 210, 25);
		// Focus and a full selection on the quantity mean the first keystroke replaces the current
		// count.
		this.inventoryCountText.setFocus();
		this.inventoryCountText.setSelection(0,
				this.inventoryCountText.getText().length());
		this.inventoryCountText.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent arg0) {
				// On release of key code 16777259 the handler strips every '+' and adds one to the
				// digits left. For example "3+" becomes "3" and then "4", and a lone "+" counts as
				// "0" and gives "1". Text with any other non-digit is left unchanged.
				if (arg0.keyCode == 16777259) {
					int count = 0;
					String str = inventoryCountText.getText();
					if (str != null && !"+".equals(str)) {
						str = inventoryCountText.getText().replace("+", "");
					} else {
						str = "0";
					}
					if (str != null) {
						Pattern p = Pattern.compile("^[0-9]*$");
						if (p.matcher(str).matches()) {
							count = CommonUtil.stringToInteger(str) + 1;
							inventoryCountText.setText(count + "");
						}
					}
				} else if (arg0.keyCode == 16777261) {
					int count = 0;
					String str = inventoryCountText.getText();
					if (str != null && !"-".equals(str)) {
						str = inventoryCountText.getText().replace("-", "");
					} else {
						str = "0";
					}
					if (str != null) {
						Pattern p = Pattern.compile("^[0-9]*$");
						if (p.matcher(str).matches()) {
							count = CommonUtil.stringToInteger(str) - 1;
							if (count >= 1) {
								inventoryCountText.setText(count + "");
							} else {
								inventoryCountText.setText("1");
							}
						}
					}
				}
			}

			public void keyPressed(KeyEvent arg0) {
			}

		});
		// This icon label sits right of the quantity field and is stored under the same name as
		// the annotation's input, inventoryCountText.
		inventoryCountCLabel = new CLabel(shell, SWT.NONE);
		inventoryCountCLabel.setBounds(290, 155, 40, 20);
		QuickValidation.labels.put("inventoryCountText", inventoryCountCLabel);

		// 折扣率
		this.discountRateLabel = new Label(shell, SWT.NONE);
		this.discountRateLabel.setText(PropertiesUtil.getString("ModifyCountDialog.discountRateLabel"));
		this.discountRateLabel.setAlignment(SWT.RIGHT);
		this.discountRateLabel.setBounds(10, 190, 60, 20);

		this.zkText = new Text(shell, SWT.BORDER);
		// The line discount starts at what the caller put in selectedZk; OK returns the one typed.
		zkText.setText(selectedZk);
		this.zkText.setTextLimit(8);
		this.zkText.setBounds(75, 185, 210, 25);
		// The discount's icon label is stored under zkText, the input named in that field's
		// annotation.
		zkCLabel = new CLabel(shell, SWT.NONE);
		zkCLabel.setBounds(290, 190, 40, 20);
		QuickValidation.labels.put("zkText", zkCLabel);
		// createControlButtons also makes OK the shell's default button, so Enter submits.
		createControlButtons();

		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Blocks the caller by pumping events until OK or Cancel closes the shell, which disposes
		// it; values is read only after that.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return values;
	}

	/**
	 * The buttons are placed with absolute bounds inside a composite below the last field.
	 */
	private void createControlButtons() {
		Composite buttonComp = new Composite(shell, SWT.NONE);
		buttonComp.setBounds(120, 230, 170, 40);

		okButton = new ActionButton(buttonComp, "define");
		okButton.setBounds(0, 0, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Any exception from validation or parsing is only printed, and the shell stays
				// open so the user can try again.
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
				// Cancel leaves values null, so open() returns null and the line is unchanged.
				inventoryCount = null;
				shell.close();
			}
		});

		shell.setDefaultButton(okButton);

		// This zero-width label reaches y 295, so pack() leaves a margin under the buttons.
		Label label = new Label(shell, SWT.NONE);
		label.setBounds(120, 290, 0, 5);
	}

	private void okButtonListen() throws Exception {
		// If any annotated field fails validation, the method returns and the dialog stays open
		// with values untouched.
		if (!CommonUtil.validate(this, null)) {
			return;
		}

		// Validation has passed, so the text holds only digits, and the 8-character limit keeps it
		// within int range.
		selectedInventoryCount = CommonUtil.stringToInteger(inventoryCountText
				.getText()
				+ "");
		selectedZk = zkText.getText() + "";
		// values is assigned before close so that open() has it once the event loop ends.
		values = getValues();
		shell.close();
	}

	public MTRBProduct getProduct() {
		return product;
	}

	public void setProduct(MTRBProduct product) {
		this.product = product;
	}

	public void setInventoryCount(String inventoryCount) {
		this.inventoryCount = inventoryCount;
	}

	public String getInventoryCount() {
		return inventoryCount;
	}

	/**
	 * Joins productId, selectedInventoryCount and selectedZk with commas and splits them again.
	 * For example id 42, count 3 and discount "90" give {"42", "3", "90"}.
	 */
	public String[] getValues() {
		String[] back = null;
		String text = product.getProductId() + "," + selectedInventoryCount + "," + selectedZk;
		back = text.split(",");
		
		return back;
	}

	public void setValues(String[] values) {
		this.values = values;
	}
}
