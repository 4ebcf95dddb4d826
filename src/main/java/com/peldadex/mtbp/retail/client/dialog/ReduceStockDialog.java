/*
 * Modal dialog that records one stock-out for a product: it shows the product's name, brand,
 * specification and current stock read-only, takes a stock-out type, unit price, quantity and
 * note, and on confirmation writes the change to the database in one transaction. The caller sets
 * the product with setProduct and then calls open, which builds the widgets, runs the SWT event
 * loop until the shell is disposed, and returns the entered quantity as text, or null when nothing
 * was committed. Confirming validates the annotated fields, then re-reads the stock row and writes
 * the reduced count. It also inserts a stock-out record, stamps the product with the update time
 * and user, and logs the operation before committing. The quantity travels through the
 * inventoryCount field, which a modify listener keeps in step with the quantity box and which is
 * cleared on cancel or when no commit happened.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBLeaveStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBLeaveStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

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
import org.eclipse.swt.widgets.Text;

/**
 * 出货对话框
 */
public class ReduceStockDialog extends BaseDialog {

	/**
	 * 窗口
	 */
	private Shell shell;

	/** 商品 */
	private MTRBProduct product;

	/** 确定按钮 */
	private ActionButton okButton;

	/** 出货类型 */
	private SearchListCombo inventoryReduceTypeCombo;

	/** 出货价格 */
	private Label returnPriceLabel;

	/**
	 * Icon label that shows the price check result; it is registered under the key returnPriceText
	 * in QuickValidation.MESSAGE_LABELS, matching the input named in the annotation on
	 * returnPriceText.
	 */
	private CLabel returnPriceMsgCLabel;

	/** 零售成本价 */
	private Label fillCostPriceLabel;

	/** 出货单价文本域 */
	@MTBPClientValidator(value = "returnPriceText,退货单价,required validate_money ", input = "returnPriceText", display = "icon")
	private Text returnPriceText;

	/** 出货数量 返回给调用此窗口的对话框的数据 */
	private String inventoryCount;

	/** 出货数量 */
	private Label exitInventoryCountLabel;

	/**
	 * Icon label for the quantity check result, registered under the key inventoryCountText to
	 * match the annotation on inventoryCountText.
	 */
	private CLabel inventoryCountMsgCLabel;

	/** Display */
	private Display display;

	/** 出货数量文本域 */
	@MTBPClientValidator(value = "inventoryCountText,出库数量,required validate_digits ", input = "inventoryCountText", display = "icon")
	private Text inventoryCountText;

	/** 错误消息 */
	private ErrorMessageLabel errorMsgLable;

	/** 其他说明 */
	private Label noteLabel;

	/** 其他说明 */
	private Text noteText;

	/** brandName */
	private String brandName = "";

	/** 出货是否已提交 */
	private boolean saved;

	/**
	 * 构造函数
	 */
	public ReduceStockDialog(Shell shell) {
		super(shell);
		// Takes the display of the calling thread, which is later handed to QuickValidation as a
		// static, so the dialog must be built on the UI thread.
		display = Display.getCurrent();
		// No trim removes the native title bar, so open adds a ShellTitleBar instead; application
		// modal blocks input to other windows while the dialog is up.
		this.shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		this.shell.setBackground(UiColors.BACKGROUND);
		this.shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.shell.setSize(540, 500);
		this.shell.setText(PropertiesUtil
				.getString("ReduceStockDialog.shellText"));
		// The centering below uses the fixed 540 by 500 size: a 1920 by 1080 client area gives x =
		// (1920 - 540) / 2 = 690 and y = (1080 - 500) / 2 = 290, even though pack in open later
		// resizes the shell.
		this.shell.setImage(ImageLoader.load(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// 控制窗口位置
		this.shell.setLocation(
				(this.shell.getDisplay().getClientArea().width - this.shell
						.getBounds().width) / 2,
				(this.shell.getDisplay().getClientArea().height - this.shell
						.getBounds().height) / 2);
	}

	/**
	 * 入口
	 */
	public String open() {
		// 生成窗口标题条
		new ShellTitleBar(shell,
				PropertiesUtil.getString("ReduceStockDialog.shellText"));
		// Both builders read getProduct() directly, so setProduct must already hold a product
		// whose brand and inventory are non-null.
		createTextWidgets();
		createControlButtons();

		this.shell.pack();
		this.shell.open();
		Display display = shell.getDisplay();
		// Blocks here until OK or cancel closes the shell; the rest of open runs only after
		// disposal.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// 返回出货数量
		if (!saved) {
			// saved turns true only after a commit, so a typed quantity is dropped when the dialog
			// closes after a rollback or through any path other than a successful save.
			inventoryCount = null;
		}
		return getInventoryCount();
	}

	/**
	 * 生成文本域标签
	 */
	private void createTextWidgets() {
		// 生成商品信息
		createProductInfoPartControl();
		// 生成出货信息
		createInventoryPartControl();
	}

	/**
	 * 商品信息
	 */
	private void createProductInfoPartControl() {
		// 商品信息section
		Label productInformationLabel = new Label(shell, SWT.NULL);
		productInformationLabel.setText(PropertiesUtil
				.getString("ReduceStockDialog.productInfoSection"));
		productInformationLabel.setData("org.eclipse.e4.ui.css.id",
				"SeparatorLabel");
		productInformationLabel.setBounds(10, 40, 80, 20);

		// 商品名称栏位名称
		Label productNameLabel = new Label(shell, SWT.NULL);
		productNameLabel.setText(PropertiesUtil
				.getString("ReduceStockDialog.productNameLabel"));
		productNameLabel.setBounds(30, 70, 70, 20);
		productNameLabel.setAlignment(SWT.RIGHT);
		// 商品名称
		Text productNameText = new Text(shell, SWT.BORDER);
		productNameText.setText(getProduct().getProductName());
		productNameText.setBounds(100, 68, 150, 20);
		productNameText.setFocus();
		productNameText.setEnabled(false);

		// 商品品牌栏位名称
		Label productBrandLabel = new Label(shell, SWT.NULL);
		productBrandLabel.setText(PropertiesUtil
				.getString("ReduceStockDialog.productBrandLabel"));
		productBrandLabel.setBounds(280, 70, 60, 20);
		productBrandLabel.setAlignment(SWT.RIGHT);
		// 商品品牌
		Text productBrandText = new Text(shell, SWT.BORDER);
		productBrandText.setBounds(340, 68, 150, 20);

		// Only a null brand name falls back to the empty default; getBrand() itself is
		// dereferenced without a check.
		if (null != getProduct().getBrand().getBrandName()) {
			brandName = getProduct().getBrand().getBrandName();
		}
		productBrandText.setText(brandName);
		productBrandText.setEnabled(false);

		// 商品规格栏位名称
		Label productSpecificationLable = new Label(shell, SWT.NULL);
		productSpecificationLable.setText(PropertiesUtil
				.getString("ReduceStockDialog.specificationLabel"));
		productSpecificationLable.setBounds(30, 100, 70, 20);
		productSpecificationLable.setAlignment(SWT.RIGHT);
		// 商品规格
		Text specificationText = new Text(shell, SWT.BORDER);
		specificationText.setBounds(100, 98, 150, 20);
		// A null specification shows as an empty box; otherwise its toString form is displayed.
		if (null != getProduct().getSpecification()) {
			// 商品的规格信息
			specificationText.setText(getProduct().getSpecification().toString());
		} else {
			specificationText.setText("");
		}
		specificationText.setEnabled(false);

		// 商品现有库存
		Label exitInventoryCountLabel = new Label(shell, SWT.NULL);
		exitInventoryCountLabel.setText(PropertiesUtil
				.getString("ReduceStockDialog.inventoryCountLabel"));
		exitInventoryCountLabel.setBounds(260, 100, 80, 20);
		exitInventoryCountLabel.setAlignment(SWT.RIGHT);

		// 显示现有库存
		Text inventoryCountExitText = new Text(shell, SWT.BORDER);
		inventoryCountExitText.setBounds(340, 98, 150, 20);
		// Shows the stock loaded with the product; the save path re-reads the stock row and
		// subtracts from that value.
		inventoryCountExitText.setText(CommonUtil.digitalToString(getProduct()
				.getInventory().getInventoryCount()));
		inventoryCountExitText.setEnabled(false);

	}

	/**
	 * 出货信息
	 */
	private void createInventoryPartControl() {
		// 出货信息section
		Label inventoryInformationLabel = new Label(shell, SWT.NULL);
		inventoryInformationLabel.setText(PropertiesUtil
				.getString("ReduceStockDialog.inventorySection"));
		inventoryInformationLabel.setData("org.eclipse.e4.ui.css.id",
				"SeparatorLabel");
		inventoryInformationLabel.setBounds(10, 130, 60, 20);
		// Message label cleared at the start of each OK press.
		errorMsgLable = new ErrorMessageLabel(shell, SWT.NULL, 4);
		errorMsgLable.getLabel().setBounds(70, 140, 200, 20);

		// 商品出货类型栏位名称
		Label returnStockLabel = new Label(shell, SWT.NULL);
		returnStockLabel.setBounds(30, 158, 70, 20);
		returnStockLabel.setText(PropertiesUtil
				.getString("ReduceStockDialog.productReduceLabel"));
		returnStockLabel.setAlignment(SWT.RIGHT);

		// 商品出货类型
		inventoryReduceTypeCombo = new SearchListCombo(shell, SWT.DROP_DOWN | SWT.READ_ONLY,
				OperateLogType.INVENTORY_REDUCE_TYPE.intValue(), false);
		inventoryReduceTypeCombo.getListCombo().setBounds(100, 153, 150, 20);
		inventoryReduceTypeCombo.setFocus();
		inventoryReduceTypeCombo.getListCombo().addSelectionListener(
				new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						setInventoryReduceMode();
					}
				});

		// 商品出货价格栏位名称
		returnPriceLabel = new Label(shell, SWT.NULL);
		returnPriceLabel.setText(PropertiesUtil
				.getString("ReduceStockDialog.returnPriceLabel"));
		returnPriceLabel.setBounds(30, 188, 70, 20);
		returnPriceLabel.setAlignment(SWT.RIGHT);
		// 商品出货价格
		returnPriceText = new Text(shell, SWT.BORDER);
		returnPriceText.setBounds(100, 186, 150, 20);
		// Eleven characters caps the price string that okButtonListen later parses with new
		// BigDecimal.
		returnPriceText.setTextLimit(11);
		returnPriceMsgCLabel = new CLabel(shell, SWT.NULL);
		returnPriceMsgCLabel.setBounds(250, 188, 80, 20);
		// MESSAGE_LABELS is static and keyed by field name, so a later dialog that registers the
		// same key replaces this entry.
		QuickValidation.MESSAGE_LABELS.put("returnPriceText",
				returnPriceMsgCLabel);

		// 商品零售成本价格栏位名称
		fillCostPriceLabel = new Label(shell, SWT.NULL);

		// 商品出货数量栏位名称
		exitInventoryCountLabel = new Label(shell, SWT.NULL);
		exitInventoryCountLabel.setText(PropertiesUtil
				.getString("ReduceStockDialog.exitInventoryCountLabel"));
		exitInventoryCountLabel.setBounds(30, 218, 70, 20);
		exitInventoryCountLabel.setAlignment(SWT.RIGHT);
		// 商品出货数量
		inventoryCountText = new Text(shell, SWT.BORDER);
		// Nine digits keep the value below Integer.MAX_VALUE (2147483647), so once the digits rule
		// passes, Integer.parseInt in okButtonListen cannot overflow; 999999999 is the largest
		// entry.
		inventoryCountText.setTextLimit(9);
		inventoryCountText.setBounds(100, 216, 150, 20);
		// Keeps inventoryCount equal to the box on every edit; that is the value open returns
		// after a save.
		inventoryCountText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// 赋值
				inventoryCount = inventoryCountText.getText();
			}
		});
		inventoryCountMsgCLabel = new CLabel(shell, SWT.NULL);
		inventoryCountMsgCLabel.setBounds(250, 218, 80, 20);
		QuickValidation.MESSAGE_LABELS.put("inventoryCountText",
				inventoryCountMsgCLabel);

		// Static display shared by QuickValidation, overwritten each time such a dialog is built.
		QuickValidation.DISPLAY = display;

		// 其他说明
		noteLabel = new Label(shell, SWT.NULL);
		noteLabel.setText(PropertiesUtil
				.getString("ReduceStockDialog.noteLabel"));
		noteLabel.setBounds(30, 288, 70, 20);
		noteLabel.setAlignment(SWT.RIGHT);
		noteText = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		noteText.setBounds(100, 248, 330, 80);

	}

	/**
	 * 出货类型选择变化时的处理
	 * 
	 */
	protected void setInventoryReduceMode() {
		// 商品出货类型列表
		List rtLst = (List) InformationHelperUtil
				.getConstant().get(OperateLogType.INVENTORY_REDUCE_TYPE);

	}

	/**
	 * 创建Button
	 */
	private void createControlButtons() {
		// 组Composite
		Composite composite = new Composite(shell, SWT.NULL);
		composite.setBounds(170, 360, 200, 40);
		// 确定
		okButton = new ActionButton(composite, "confirm");
		okButton.setBounds(0, 0, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Exceptions raised before the inner try of okButtonListen, such as from
					// validation or from opening the session, end up here and leave the dialog
					// open.
					okButtonListen();
				} catch (Exception ee) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					ee.printStackTrace();
				}
			}
		});
		// 取消
		ActionButton cancelButton = new ActionButton(composite, "cancle");
		cancelButton.setBounds(77, 0, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 置空
				inventoryCount = null;
				// Closing the shell ends the event loop in open; saved is still false, so open
				// returns null either way.
				shell.close();
			}
		});
		// Makes Enter trigger the OK handler.
		shell.setDefaultButton(okButton);
		// 空白
		Label labelSpace = new Label(shell, SWT.NULL);
		labelSpace.setBounds(120, 408, 0, 5);
	}

	/**
	 * ok 事件处理
	 */
	private void okButtonListen() throws Exception {
		errorMsgLable.setMessage("");
		// 数据校验
		if (!CommonUtil.validate(this, null)) {
			return;
		}
		// 事务
		TransactionFactory transactionFactory = new JdbcTransactionFactory();
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory()
				.openSession();
		// The JDBC transaction wraps the session's own connection, so commit and rollback cover
		// every mapper call made through sqlSession below.
		Transaction transaction = transactionFactory.newTransaction(sqlSession
				.getConnection());

		try {
			// 库存
			MTRBInventoryMapper productInventoryMapper = sqlSession
					.getMapper(MTRBInventoryMapper.class);

			// 取商品库存
			getProduct().setShopId(
					InformationHelperUtil.getCurrentShop().getShopId());
			// The product object gets the current shop and business ids before it is used as the
			// query parameter; the same object is written back by the product update further down.
			getProduct()
					.setBusinessId(
							InformationHelperUtil.getEmployee()
									.getBusinessId());
			MTRBInventory current = productInventoryMapper.selectInventoryInfo(getProduct());
			// Nothing has been written yet, so the method only warns and returns; the finally
			// block still closes the session, and the dialog stays open.
			if (current == null) {
				// 该商品不存在
				CommonUtil.showWarnMessage(SWT.ICON_WARNING, "警告", PropertiesUtil
						.getString("ReduceStockDialog.error"));
				return;
			}
			// Only the id, count and update fields are set; the row is keyed by the inventory id
			// carried on the product.
			MTRBInventory inventory = new MTRBInventory();
			inventory.setInventoryId(getProduct().getInventory()
					.getInventoryId());
			// 计算库存量：从刚查到的库存减，而不是商品列表加载时的库存
			inventory.setInventoryCount(current.getInventoryCount().intValue()
					- Integer.parseInt(inventoryCountText.getText()));
			// With a freshly read count of 20 and 5 entered, the count written is 15.
			inventory.setUpdateData();
			// 更新库存
			productInventoryMapper.updateByPrimaryKeySelective(inventory);

			// 出库记录对象
			MTRBLeaveStockMapper productLeaveStockMapper = sqlSession
					.getMapper(MTRBLeaveStockMapper.class);
			// The record takes the business, shop and product ids, the selected type id, and the
			// price and quantity from the validated boxes.
			MTRBLeaveStock leaveStock = new MTRBLeaveStock();
			// 设置公司id
			leaveStock
					.setBusinessId(InformationHelperUtil.getEmployee()
							.getBusinessId());
			// 设置商店id
			leaveStock.setShopId(InformationHelperUtil.getCurrentShop()
					.getShopId());
			// 设置商品Id
			leaveStock.setProductId(getProduct().getProductId());
			// 取出货类型
			leaveStock.setLeaveMode(inventoryReduceTypeCombo.getSelectId()
					.intValue());
			// 出货单价
			leaveStock.setLeavePrice(new BigDecimal(returnPriceText.getText()));
			// 出货数量
			leaveStock.setLeaveCount(Integer.parseInt(inventoryCountText
					.getText()));
			leaveStock.setInsertData();
			// 插入出库信息
			productLeaveStockMapper.insert(leaveStock);

			// 商品对象
			MTRBProductMapper productMapper = sqlSession
					.getMapper(MTRBProductMapper.class);
			// 已更改标志
			getProduct().setUpdateTime(new Date());
			getProduct().setUpdateUserId(
					InformationHelperUtil.getEmployee().getUserId());
			// Runs in the same transaction as the stock change, so a failure in the log insert
			// after it rolls this update back too.
			productMapper.updateByPrimaryKeySelective(getProduct());

			// 操作日志
			CommonService.getInstance().insertOperateLog(
					sqlSession,
					"将商品"
							+ getProduct().getProductName()
							+ "("
							+ getProduct().getProductId()
							+ "),以单价"
							+ returnPriceText.getText() + "," + // 单价
							inventoryReduceTypeCombo.getSelectValue()
							+ "方式出库" + "," + "数量" + inventoryCountText.getText(),
					OperateLogType.STOCK_OUT);
			// 提交事务
			transaction.commit();
			// Set only after commit returns, which is what lets open return the quantity.
			saved = true;
		} catch (Exception e) {
			// Any failure in the writes rolls back the inventory update, the stock-out insert and
			// the product update together, then shows the generic error.
			transaction.rollback();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return when the stock row is missing.
			sqlSession.close();
			if (transaction != null) {
				transaction.close();
			}
		}

		// Reached after a commit or after a rollback, so the dialog closes in both cases, and open
		// reports the outcome through saved.
		shell.close();
	}

	/**
	 * 出货时的业务校验
	 * 
	 * @return 出货时可validate返回true;
	 */
	private boolean businessValidate() {
		return true;
	}

	/**
	 * 返回标题
	 */
	public String getTitle() {
		return shell.getText();
	}

	/**
	 * 窗口标题
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitle(String title) {
		shell.setText(title);
	}

	/**
	 * 出货数量
	 * 
	 * @param inventoryCount
	 *            出货数量
	 */
	public void setInventoryCount(String inventoryCount) {
		// open overwrites this value when it returns null, and the modify listener overwrites it
		// on each edit.
		this.inventoryCount = inventoryCount;
	}

	public MTRBProduct getProduct() {
		return product;
	}

	public void setProduct(MTRBProduct product) {
		this.product = product;
	}

	public String getInventoryCount() {
		return inventoryCount;
	}

	public Text getNoteText() {
		return noteText;
	}

	public void setNoteText(Text noteText) {
		this.noteText = noteText;
	}

}
