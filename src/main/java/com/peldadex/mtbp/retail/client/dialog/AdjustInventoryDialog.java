/*
 * Lets the user set a new stock count for one product in the current shop and records the
 * difference as stock movement. The caller supplies the product, the table row being edited and
 * its column count, then calls open(), which builds the count field and buttons and blocks in the
 * event loop. OK runs okButtonListen: after validation it looks up the inventory, writes the
 * entered count, and inserts a leave-stock row for a lower or equal count or an enter-stock row
 * for a higher one. It then builds an updated copy of the table row and closes the shell, and
 * open() returns that row.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBLeaveStockMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBLeaveStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AdjustInventoryDialog extends BaseDialog {

	/**
	 * Field initializers run after super(shell), so getParent() already returns the parent shell
	 * when this shell is created.
	 */
	private Display display = Display.getCurrent();
	private Shell shell = new Shell(getParent(), 65544);
	private ActionButton okButton;
	private MTRBProduct product;
	/**
	 * Mirrors the text field through the modify listener; cancel sets it to null.
	 */
	private String inventoryCount;
	/**
	 * Set by the caller before open(); okButtonListen copies the returned row from item and sizes
	 * it by columnCount.
	 */
	public TableItem item;
	public int columnCount;
	/**
	 * Row returned by open(); null unless OK completed or setValues was called.
	 */
	private String[] values;

	/**
	 * The input key "inventoryCountText" is also the key under which open() registers the
	 * indicator label.
	 */
	@MTBPClientValidator(value = "inventoryCountText,库存数量,required validate_digits ", input = "inventoryCountText", display = "icon")
	private Text inventoryCountText;
	private Label inventoryCountLabel;
	private CLabel inventoryCountCLabel;

	/**
	 * Create a new AdjustInventoryDialog
	 * 
	 * @param shell
	 *            the parent's shell
	 */
	public AdjustInventoryDialog(Shell shell) {
		super(shell);
		this.shell.setBackground(UiColors.BACKGROUND);
		this.shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.shell.setText(PropertiesUtil.getString("AdjustInventoryDialog.shellText"));
		this.shell.setSize(300, 200);
		this.shell.setImage(ImageLoader.getImage(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centers the 300 by 200 shell: with a client area 1080 high, y = (1080 - 200) / 2 = 440.
		this.shell.setLocation(
				(this.shell.getDisplay().getClientArea().width - this.shell
						.getBounds().width) / 2,
				(this.shell.getDisplay().getClientArea().height - this.shell
						.getBounds().height) / 2);
		// okButton is still null here; createControlButtons sets the default button again once it
		// exists.
		this.shell.setDefaultButton(okButton);
	}

	/**
	 * Open the Dialog
	 * 
	 * @return the result
	 */
	public String[] open() {
		new ShellTitleBar(shell,
				PropertiesUtil.getString("AdjustInventoryDialog.shellText"));
		Label inventoryLabel = new Label(shell, SWT.NONE);
		inventoryLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		inventoryLabel.setBounds(10, 40, 80, 20);
		inventoryLabel.setText(PropertiesUtil.getString("AdjustInventoryDialog.shellText"));

		inventoryCountLabel = new Label(shell, SWT.NONE);
		inventoryCountLabel.setText(PropertiesUtil
				.getString("AdjustInventoryDialog.inventoryCountLabel"));
		inventoryCountLabel.setBounds(20, 70, 60, 20);
		inventoryCountLabel.setAlignment(SWT.RIGHT);
		inventoryCountText = new Text(shell, SWT.BORDER);
		// Nine characters keep an all-digit entry at most 999,999,999, below the int limit of
		// 2,147,483,647, so Integer.parseInt in okButtonListen cannot overflow on such input.
		inventoryCountText.setTextLimit(9);
		inventoryCountText.setBounds(80, 65, 160, 20);
		inventoryCountText.setFocus();
		inventoryCountText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent arg0) {
				inventoryCount = inventoryCountText.getText();
			}
		});
		inventoryCountCLabel = new CLabel(shell, SWT.NONE);
		inventoryCountCLabel.setBounds(240, 70, 50, 20);
		QuickValidation.indicatorLabels.put("inventoryCountText", inventoryCountCLabel);
		// display is a static field of QuickValidation, so this sets it for every user of that
		// class.
		QuickValidation.display = display;
		createControlButtons();

		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return getValues();
	}

	private void createControlButtons() {
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBounds(80, 120, 200, 40);

		okButton = new ActionButton(composite, "define");
		okButton.setBounds(0, 0, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			// Any exception escaping okButtonListen, including one from rollback or close, is
			// reported here and the dialog stays open.
			public void widgetSelected(final SelectionEvent e) {
				try {
					okButtonListen();
				} catch (Exception e1) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					e1.printStackTrace();
				}
			}
		});

		ActionButton cancelButton = new ActionButton(composite, "cancle");
		cancelButton.setBounds(77, 0, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// null marks the cancelled case for callers reading getInventoryCount().
				inventoryCount = null;
				shell.close();
			}
		});
		shell.setDefaultButton(okButton);

		Label label7 = new Label(shell, SWT.NONE);
		label7.setBounds(30, 180, 1, 5);
	}

	private void okButtonListen() throws Exception {
		// 如果验证未通过
		if (!CommonUtil.validate(this, null)) {
			// Failed validation returns before any session is opened.
			return;
		}
		TransactionFactory tf = new JdbcTransactionFactory();
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		org.apache.ibatis.transaction.Transaction tx = tf.newTransaction(session.getConnection());
		try {
			MTRBInventoryMapper mapper = session.getMapper(MTRBInventoryMapper.class);
			/** 更新库存 */
			// 商品分店id
			getProduct().setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			MTRBInventory inventory = mapper.selectInventoryInfo(getProduct());
			// No inventory row for the product in this shop: warn and stop without updating
			// anything.
			if (inventory == null) {
				CommonUtil.showWarnMessage(SWT.ICON_WARNING, "警告", PropertiesUtil.getString("AdjustInventoryDialog.error"));
				return;
			}
			MTRBInventory record = new MTRBInventory();
			// The id comes from the product's own inventory, not from the row just looked up, so
			// setProduct must supply a product whose inventory is filled in.
			record.setInventoryId(getProduct().getInventory().getInventoryId());
			record.setInventoryCount(Integer.parseInt(inventoryCountText.getText()));
			record.setUpdateData();
			mapper.updateByPrimaryKeySelective(record);

			// 原库存不小于新库存时插入出库表，否则插入入库表
			if (CommonUtil.stringToInteger(inventory.getInventoryCount() + "") >= CommonUtil
					.stringToLong(inventoryCountText.getText())) {
				// 出库
				MTRBLeaveStockMapper leaveStockMapper = session.getMapper(MTRBLeaveStockMapper.class);
				// 出库表实例化
				MTRBLeaveStock leaveStock = new MTRBLeaveStock();
				// Leave count is old minus new: old 10 and new 7 record 3 leaving, and equal
				// counts record a leave row of 0.
				leaveStock.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
				leaveStock.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
				leaveStock.setProductId(getProduct().getProductId());
				leaveStock.setLeaveMode(7);
				// Both branches price the movement at the product's latest purchase price, so the
				// product must carry its price data.
				leaveStock.setLeavePrice(getProduct().getProductPrice().getLatestPurchasePrice());
				leaveStock.setLeaveCount(CommonUtil.stringToInteger(inventory
						.getInventoryCount() + "")
						- Integer.parseInt(inventoryCountText.getText()));
				leaveStock.setInsertData();

				leaveStockMapper.insert(leaveStock);
			} else {
				// 入库
				MTRBEnterStockMapper enterStockMapper = session.getMapper(MTRBEnterStockMapper.class);
				// 入库表实例化
				MTRBEnterStock enterStock = new MTRBEnterStock();
				// Enter count is new minus old: old 4 and new 9 record 5 entering.
				enterStock.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
				enterStock.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
				enterStock.setProductId(getProduct().getProductId());
				enterStock.setEnterMode(61);
				enterStock.setEnterPrice(getProduct().getProductPrice().getLatestPurchasePrice());
				enterStock.setEnterCount(Integer.parseInt(inventoryCountText.getText())
						- CommonUtil.stringToInteger(inventory.getInventoryCount() + ""));
				enterStock.setInsertData();

				enterStockMapper.insert(enterStock);
			}

			// Builds the returned row: column 7 becomes the new count, column 9 becomes column 8
			// minus the new count, and every other column is copied from item; with column 8 at 20
			// and a new count of 7, column 9 becomes 13. columnCount must be at least 10 for both
			// replacements to apply.
			values = new String[columnCount];
			for (int i = 0; i < values.length; i++) {
				if (i == 7) {
					values[i] = inventoryCountText.getText();
				} else if (i == 9) {
					values[i] = CommonUtil.digitalToString((CommonUtil
							.stringToLong(this.item.getText(8)) - CommonUtil
							.stringToLong(inventoryCountText.getText())));
				} else {
					values[i] = this.item.getText(i);
				}
			}
			// Closing the shell ends the event loop in open(), which then returns values.
			shell.close();
		} catch (Exception e) {
			// On failure the transaction is rolled back and the shell stays open, so the user can
			// try again.
			tx.rollback();

			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return for a missing inventory row.
			tx.close();
		}
		session.close();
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

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

}
