package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.BarCode;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBGroupedDetailMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBLeaveStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBGroupedDetail;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBLeaveStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 组装商品保存对话框
 */

public class AssembleProductDialog extends BaseDialog {

	/**
	 * shell
	 */

	private Shell assembleProducShell;

	/**
	 * 组装按钮
	 */

	private ActionButton assembleBeforeButton;

	/**
	 * 刷新布局
	 */

	private Composite refreshLayoutParent;

	/**
	 * Reset to null when the cancel button is pressed; otherwise it is only exchanged through
	 * getValues and setValues.
	 */
	private String[] values;

	/**
	 * Shared scratch product. setProduct supplies the one read when the first component row is
	 * built, and later barcode scans, the cost calculation and the save each overwrite it with
	 * their own lookup results, so getProduct returns whichever was set last.
	 */
	private MTRBProduct product;

	/**
	 * The inventory and price records are created inside okButtonListen only when the assembled
	 * product is new; the fields keep the last ones built.
	 */
	private MTRBInventory inventory;

	private MTRBProductPrice productPrice;

	/**
	 * Enter-stock, leave-stock and grouped-detail records are rebuilt for each insert in
	 * okButtonListen, so after a save these fields hold only the last record of each kind.
	 */
	private MTRBEnterStock enterStockForInsert;

	private MTRBLeaveStock leaveStockForInsert;

	private MTRBGroupedDetail groupedDetail;

	/**
	 * 店内码
	 */

	@MTBPClientValidator(value = "productStoreBarcodeText,店内码,required ", input = "productStoreBarcodeText", display = "icon")
	private Text productStoreBarcodeText;

	/**
	 * Icon label that shows this field's validation result; it is registered in
	 * QuickValidation.labelMap under the same key as the validator's input name.
	 */
	private CLabel productStoreBarcodeCLabel;

	/**
	 * 商品名称
	 */

	@MTBPClientValidator(value = "productNameText,商品名称,required ", input = "productNameText", display = "icon")
	private Text productNameText;

	private CLabel productNameCLabel;

	/**
	 * 数量
	 */

	@MTBPClientValidator(value = "productNumText,数量,required validate_digits ", input = "productNumText", display = "icon")
	private Text productNumText;

	private CLabel productNumCLabel;

	/**
	 * 零售价
	 */

	@MTBPClientValidator(value = "productPriceText,零售价,required validate_money ", input = "productPriceText", display = "icon")
	private Text productPriceText;

	private CLabel productPriceCLabel;

	/**
	 * 进价
	 */

	@MTBPClientValidator(value = "productCostPriceText,进价,required validate_money ", input = "productCostPriceText", display = "icon")
	private Text productCostPriceText;

	private CLabel productCostPriceCLabel;

	/**
	 * Validators for the component rows. barCodeText is row 0, and the numbered keys barCodeText1
	 * to barCodeText9 match the keys under which refreshLayoutComposite registers rows 1 to 9 in
	 * autoTextControlMap and QuickValidation.labelMap.
	 */
	@MTBPClientValidator(value = "barCodeText,店内码,required ", input = "barCodeText", display = "icon")
	private Text barCodeText;

	@MTBPClientValidator(value = "barCodeText1,店内码,required ", input = "barCodeText1", display = "icon")
	private Text barCodeText1;

	@MTBPClientValidator(value = "barCodeText2,店内码,required ", input = "barCodeText2", display = "icon")
	private Text barCodeText2;

	@MTBPClientValidator(value = "barCodeText3,店内码,required ", input = "barCodeText3", display = "icon")
	private Text barCodeText3;

	@MTBPClientValidator(value = "barCodeText4,店内码,required ", input = "barCodeText4", display = "icon")
	private Text barCodeText4;

	@MTBPClientValidator(value = "barCodeText5,店内码,required ", input = "barCodeText5", display = "icon")
	private Text barCodeText5;

	@MTBPClientValidator(value = "barCodeText6,店内码,required ", input = "barCodeText6", display = "icon")
	private Text barCodeText6;

	@MTBPClientValidator(value = "barCodeText7,店内码,required ", input = "barCodeText7", display = "icon")
	private Text barCodeText7;

	@MTBPClientValidator(value = "barCodeText8,店内码,required ", input = "barCodeText8", display = "icon")
	private Text barCodeText8;

	@MTBPClientValidator(value = "barCodeText9,店内码,required ", input = "barCodeText9", display = "icon")
	private Text barCodeText9;

	List<Text> barCodeTextControlList;

	List<CLabel> barCodeCLabelControlList;

	private CLabel barCodeCLabel1;

	private CLabel barCodeCLabel2;

	private CLabel barCodeCLabel3;

	private CLabel barCodeCLabel4;

	private CLabel barCodeCLabel5;

	private CLabel barCodeCLabel6;

	private CLabel barCodeCLabel7;

	private CLabel barCodeCLabel8;

	private CLabel barCodeCLabel9;

	private CLabel barCodeCLabel;

	/**
	 * 品名
	 */

	@MTBPClientValidator(value = "nameText,品名,required ", input = "nameText", display = "icon")
	private Text nameText;
	/**
	 * Same numbering scheme as the barcode validators: nameText1 to nameText9 match the keys of
	 * rows 1 to 9.
	 */
	@MTBPClientValidator(value = "nameText1,品名,required ", input = "nameText1", display = "icon")
	private Text nameText1;
	@MTBPClientValidator(value = "nameText2,品名,required ", input = "nameText2", display = "icon")
	private Text nameText2;
	@MTBPClientValidator(value = "nameText3,品名,required ", input = "nameText3", display = "icon")
	private Text nameText3;
	@MTBPClientValidator(value = "nameText4,品名,required ", input = "nameText4", display = "icon")
	private Text nameText4;
	@MTBPClientValidator(value = "nameText5,品名,required ", input = "nameText5", display = "icon")
	private Text nameText5;
	@MTBPClientValidator(value = "nameText6,品名,required ", input = "nameText6", display = "icon")
	private Text nameText6;
	@MTBPClientValidator(value = "nameText7,品名,required ", input = "nameText7", display = "icon")
	private Text nameText7;
	@MTBPClientValidator(value = "nameText8,品名,required ", input = "nameText8", display = "icon")
	private Text nameText8;
	@MTBPClientValidator(value = "nameText9,品名,required ", input = "nameText9", display = "icon")
	private Text nameText9;

	List<Text> nameTextControlList;

	List<CLabel> nameCLabelControlList;

	private CLabel nameCLabel1;

	private CLabel nameCLabel2;

	private CLabel nameCLabel3;

	private CLabel nameCLabel4;

	private CLabel nameCLabel5;

	private CLabel nameCLabel6;

	private CLabel nameCLabel7;

	private CLabel nameCLabel8;

	private CLabel nameCLabel9;

	private CLabel nameCLabel;

	/**
	 * 组装数量
	 */

	@MTBPClientValidator(value = "countText,组装数量,required validate_digits ", input = "countText", display = "icon")
	private Text countText;

	/**
	 * Count validators for rows 1 to 9 require digits, keyed countText1 to countText9 as
	 * refreshLayoutComposite registers them.
	 */
	@MTBPClientValidator(value = "countText1,组装数量,required validate_digits ", input = "countText1", display = "icon")
	private Text countText1;

	@MTBPClientValidator(value = "countText2,组装数量,required validate_digits ", input = "countText2", display = "icon")
	private Text countText2;

	@MTBPClientValidator(value = "countText3,组装数量,required validate_digits ", input = "countText3", display = "icon")
	private Text countText3;

	@MTBPClientValidator(value = "countText4,组装数量,required validate_digits ", input = "countText4", display = "icon")
	private Text countText4;

	@MTBPClientValidator(value = "countText5,组装数量,required validate_digits ", input = "countText5", display = "icon")
	private Text countText5;

	@MTBPClientValidator(value = "countText6,组装数量,required validate_digits ", input = "countText6", display = "icon")
	private Text countText6;

	@MTBPClientValidator(value = "countText7,组装数量,required validate_digits ", input = "countText7", display = "icon")
	private Text countText7;

	@MTBPClientValidator(value = "countText8,组装数量,required validate_digits ", input = "countText8", display = "icon")
	private Text countText8;

	@MTBPClientValidator(value = "countText9,组装数量,required validate_digits ", input = "countText9", display = "icon")
	private Text countText9;

	List<Text> countTextControlList;

	List<CLabel> countCLabelControlList;

	private CLabel countCLabel1;

	private CLabel countCLabel2;

	private CLabel countCLabel3;

	private CLabel countCLabel4;

	private CLabel countCLabel5;

	private CLabel countCLabel6;

	private CLabel countCLabel7;

	private CLabel countCLabel8;

	private CLabel countCLabel9;

	private CLabel countCLabel;

	private ActionButton barCodeButton;

	// 控制行数
	int rowCount = 1;

	// 声明数组存放条码控件
	Text[] barCodeTextControl = new Text[10];

	// 声明数组商品名称控件
	Text[] nameTextControl = new Text[10];

	// 声明数组存放数量控件
	Text[] countTextControl = new Text[10];

	/**
	 * Label and validation-icon widgets of rows 1 to 9, indexed by row so delLayoutComposite can
	 * dispose them. Slot 0 stays empty because row 0's labels are locals of
	 * createInventoryPartControl and that row is never removed.
	 */
	Label[] barCodeLableArray = new Label[10];
	CLabel[] barCodeValidateMsgCLabelArray = new CLabel[10];
	Label[] nameLabelArray = new Label[10];
	CLabel[] nameValidateMsgCLabelArray = new CLabel[10];
	Label[] countLabelArray = new Label[10];
	CLabel[] countValidateMsgCLabelArray = new CLabel[10];
	/**
	 * Maps keys such as barCodeText3 to the row-3 widgets and is passed to CommonUtil.validate.
	 * Removed rows keep their key with a null value instead of being deleted.
	 */
	Map<String, Text> autoTextControlMap = new HashMap<String, Text>();

	List<MTRBGroupedDetail> groupedDetailList;

	/**
	 * Component list text for the operation log. okButtonListen builds it one row at a time and
	 * resets it to empty on every failure; for counts 3 and 2 it reads like 3件A(11),2件B(12), with
	 * a trailing comma.
	 */
	private String result = "";

	/**
	 * Returned by open: ok after the confirm handler returns without throwing, cancel after the
	 * cancel button, and empty if the shell is closed any other way.
	 */
	private String clickButton = "";

	/**
	 * 错误提示信息Lable
	 */

	private ErrorMessageLabel errorMsgLable;

	/**
	 * 构造函数中创建shell，并设置初始属性
	 * 
	 * @param parent
	 */

	public AssembleProductDialog(Shell parent) {

		super(parent);

		// Modal to the whole application and drawn without a native title bar; open adds a
		// ShellTitleBar in its place.
		assembleProducShell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);

		assembleProducShell.setText(PropertiesUtil
				.getString("AssembleProductDialog.shellText"));

		// open uses this size to centre the shell, because pack only runs after the location is
		// set.
		assembleProducShell.setSize(670, 700);

		assembleProducShell.setImage(ImageLoader.loadImage(
				InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));

	}

	/**
	 * 
	 * 打开对话框并返回所点击的按钮
	 * 
	 * @return
	 */

	public String open() {

		new ShellTitleBar(assembleProducShell,
				PropertiesUtil.getString("AssembleProductDialog.shellText"));

		// Centres with the 670 by 700 constructor size, then moves the shell down 100 pixels. On a
		// 1920 by 1080 client area the shell starts at x 625 and y 290.
		assembleProducShell
				.setLocation(
						(assembleProducShell.getDisplay().getClientArea().width - assembleProducShell
								.getBounds().width) / 2,
						(assembleProducShell.getDisplay().getClientArea().height - assembleProducShell
								.getBounds().height) / 2 + 100);

		// The widgets must exist before pack, which sizes the shell to enclose them.
		// createTextWidgets also needs setProduct to have been called.
		createTextWidgets();

		createControlButtons();

		assembleProducShell.pack();

		assembleProducShell.open();

		Display display = assembleProducShell.getDisplay();

		// Runs the SWT event loop here, so open returns only after the shell is disposed, for
		// example by the cancel button or a completed save.
		while (!assembleProducShell.isDisposed()) {

			if (!display.readAndDispatch())
				display.sleep();
		}

		return clickButton;
	}

	/**
	 * 创建文字框控件
	 */

	@Inject
	private void createTextWidgets() {

		// The product section and the component composite use fixed absolute bounds with no layout
		// manager; the composite starts at y 140, below the product fields.
		createProductInfoPartControl();
		createInventoryPartControl();

	}

	/**
	 * 商品基本信息部分
	 */

	@Inject
	private void createProductInfoPartControl() {

		Label productInfo = new Label(assembleProducShell, SWT.NONE);
		productInfo.setText(PropertiesUtil
				.getString("AssembleProductDialog.sectionAfter"));
		// The Eclipse 4 CSS engine reads this id key, so the label is drawn with the
		// SeparatorLabel style as a section heading.
		productInfo.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		productInfo.setBounds(10, 40, 280, 20);

		Label barCodeLabel = new Label(assembleProducShell, SWT.NONE);
		barCodeLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.productBarcodeLabel"));
		barCodeLabel.setAlignment(SWT.RIGHT);
		barCodeLabel.setBounds(20, 70, 70, 20);

		// The assembled product's store barcode. It holds up to 14 characters, the same limit as
		// the component barcode fields.
		productStoreBarcodeText = new Text(assembleProducShell, SWT.BORDER);
		productStoreBarcodeText.setTextLimit(14);
		// Disabled, so the value can come only from the generate button next to it.
		productStoreBarcodeText.setEnabled(false);
		productStoreBarcodeText.setBounds(90, 65, 150, 20);

		productStoreBarcodeCLabel = new CLabel(assembleProducShell, SWT.NONE);
		productStoreBarcodeCLabel.setBounds(240, 65, 30, 20);
		// Registers the icon label under the same key as the field's validator input, so this
		// field's validation result appears beside it.
		QuickValidation.labelMap.put("productStoreBarcodeText",
				productStoreBarcodeCLabel);

		barCodeButton = new ActionButton(assembleProducShell, "storeCode");
		barCodeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// 按日期生成店内码
				String barCodeStringText = BarCode.GenerateBarCodeByDate(null);
				// BarCode.GenerateBarCodeByDate is called with null, and on each press its result
				// replaces any earlier generated code.
				productStoreBarcodeText.setText(barCodeStringText);

				if (StringUtils.isBlank(productStoreBarcodeText.getText())) {
					productStoreBarcodeText.setText(barCodeStringText);
				}
			}

		});
		barCodeButton.setBounds(270, 65, 72, 22);

		Label productNameLabel = new Label(assembleProducShell, SWT.NONE);
		productNameLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.productNameLabel"));
		productNameLabel.setBounds(380, 70, 40, 20);

		productNameText = new Text(assembleProducShell, SWT.BORDER);
		productNameText.setTextLimit(50);
		productNameText.setBounds(420, 65, 150, 20);

		productNameCLabel = new CLabel(assembleProducShell, SWT.NONE);
		productNameCLabel.setBounds(570, 65, 30, 20);
		QuickValidation.labelMap.put("productNameText", productNameCLabel);

		Label productCostPriceLabel = new Label(assembleProducShell, SWT.NONE);
		productCostPriceLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.productCostPriceLabel"));
		productCostPriceLabel.setBounds(52, 100, 38, 20);

		productCostPriceText = new Text(assembleProducShell, SWT.BORDER);
		// Eleven characters for a money value, which the annotation checks with validate_money.
		productCostPriceText.setTextLimit(11);
		productCostPriceText.setBounds(90, 95, 150, 20);

		productCostPriceCLabel = new CLabel(assembleProducShell, SWT.NONE);
		productCostPriceCLabel.setBounds(240, 95, 30, 20);
		QuickValidation.labelMap.put("productCostPriceText",
				productCostPriceCLabel);

		ActionButton calculateButton = new ActionButton(assembleProducShell,
				"calculate");
		calculateButton.setBounds(270, 95, 72, 22);
		// Recomputes the cost from scratch on each press. It reads only the component rows, never
		// the fields of the top section.
		calculateButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {

					// this is the listener, which has no annotated fields, so nothing is checked
					// here; a missing product or a count that is not a number ends in the catch.
					if (!CommonUtil.validate(this, autoTextControlMap)) {
						return;
					}

					// Short-lived session used only for lookups; the finally block closes it even
					// when a lookup throws.
					SqlSession sqlSession = SessionFactoryHolder
							.getSessionFactory().openSession();
					try {

					// 已有商品映射
					MTRBProductMapper productMapper = sqlSession
							.getMapper(MTRBProductMapper.class);

					// Running total kept in double; it is rounded only when written to the field.
					double barCodeCountDouble = 0;

					double productCostPriceDouble = 0;

					// Only rows 0 to rowCount-1 exist. Rows that were added and then removed lie
					// beyond rowCount and are not visited.
					for (int i = 0; i < rowCount; i++) {

						Text barCodeStringText = barCodeTextControl[i];

						Text countStringText = countTextControl[i];

						if (barCodeStringText.getText() != ""
								&& countStringText.getText() != "") {

							product = new MTRBProduct();

							product.setBusinessId(InformationHelperUtil
									.getEmployee().getBusinessId());
							product.setShopId(InformationHelperUtil
									.getEmployee().getShopList().get(0)
									.getShopId());
							product.setStoreBarcode(barCodeStringText.getText());

							Map<String, Object> params = new HashMap<String, Object>();

							params.put("product", product);

							// Looks the row up by business id, the employee's first shop and the
							// store barcode, and loads the price record used below.
							product = productMapper
									.selectProductInfoByBusinessIdAndStoreBarCode(params);

							// Adds the latest purchase price times the row's count. Rows priced
							// 2.50 with count 3 and 1.20 with count 2 give totals of 7.5 and then
							// 9.9.
							productCostPriceDouble = productCostPriceDouble
									+ Double.parseDouble(product
											.getProductPrice()
											.getLatestPurchasePrice()
											+ "")
									* CommonUtil.stringToLong(
											countStringText.getText())
											.longValue();

							// new BigDecimal(double) keeps the binary value, and rounding half up
							// to two places turns, for example, 9.9 into 9.90.
							BigDecimal bigDecimal = new BigDecimal(
									productCostPriceDouble).setScale(2,
									BigDecimal.ROUND_HALF_UP);

							// Written inside the loop, so after the last filled row the field
							// holds the full total.
							productCostPriceText.setText(bigDecimal + "");

						}

					}

					} finally {
						sqlSession.close();
					}

				} catch (Exception e1) {
					// Clears any partial total written by earlier rows before the error dialog is
					// shown.
					productCostPriceText.setText("");
					CommonUtil.showWarnMessage(SWT.ICON_ERROR,
							"错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					e1.printStackTrace();
				}
			}

		});

		Label productPriceLabel = new Label(assembleProducShell, SWT.NONE);
		productPriceLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.productPriceLabel"));
		productPriceLabel.setBounds(370, 100, 50, 20);

		productPriceText = new Text(assembleProducShell, SWT.BORDER);
		productPriceText.setTextLimit(11);
		productPriceText.setBounds(420, 95, 150, 20);

		productPriceCLabel = new CLabel(assembleProducShell, SWT.NONE);
		productPriceCLabel.setBounds(570, 95, 30, 20);
		QuickValidation.labelMap.put("productPriceText", productPriceCLabel);

		Label productNumLabel = new Label(assembleProducShell, SWT.NONE);
		productNumLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.productNumLabel"));
		productNumLabel.setBounds(52, 130, 38, 20);

		productNumText = new Text(assembleProducShell, SWT.BORDER);
		// Number of assembled units, up to nine digits. okButtonListen multiplies it by each row's
		// count to get that component's stock deduction.
		productNumText.setTextLimit(9);
		productNumText.setBounds(90, 125, 150, 20);

		productNumCLabel = new CLabel(assembleProducShell, SWT.NONE);
		productNumCLabel.setBounds(240, 125, 30, 20);
		QuickValidation.labelMap.put("productNumText", productNumCLabel);

	}

	/**
	 * 组装商品基本信息部分
	 */

	@Inject
	private void createInventoryPartControl() {

		// 声明组件的父组件，使用复合型
		refreshLayoutParent = new Composite(assembleProducShell, SWT.NONE);
		// Component rows are placed in this composite at absolute bounds. With rows spaced 30
		// pixels apart from y 55, row 9 sits at y 325 and ends at 345, inside the 350-pixel
		// height.
		refreshLayoutParent.setBounds(1, 140, 650, 350);

		Label productInfo = new Label(refreshLayoutParent, SWT.NONE);
		productInfo.setText(PropertiesUtil
				.getString("AssembleProductDialog.sectionBefore"));
		productInfo.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		productInfo.setBounds(10, 15, 420, 20);

		// 创建错误提示
		errorMsgLable = new ErrorMessageLabel(refreshLayoutParent, SWT.NONE, 3);
		// The error label sits above the first row; okButtonListen writes save failures here and
		// clears it at the start of each attempt.
		errorMsgLable.getLabel().setBounds(10, 35, 200, 20);

		Label barCodeLabel = new Label(refreshLayoutParent, SWT.NONE);
		barCodeLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.barCodeLabel"));
		barCodeLabel.setBounds(40, 60, 80, 20);

		// 店内码
		barCodeText = new Text(refreshLayoutParent, SWT.BORDER);
		barCodeText.setTextLimit(14);
		// Row 0 starts with the store barcode of the product given to setProduct; with no product
		// set, this dereference throws.
		barCodeText.setText(getProduct().getStoreBarcode());
		barCodeText.setBounds(120, 55, 100, 20);
		// 显示验证信息的控件
		barCodeCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		QuickValidation.labelMap.put("barCodeText", barCodeCLabel);
		barCodeCLabel.setBounds(220, 55, 30, 20);
		// Only Enter, from the main or the keypad key, triggers the lookup, and empty text skips
		// it.
		barCodeText.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {

					if (barCodeText.getText() != null
							&& barCodeText.getText() != "") {
						try {
							// Fills this row's name and count, or clears them when nothing
							// matches; a database error is shown as a system error dialog.
							barCodeMouseListener(barCodeText.getText(),
									barCodeText, nameText, countText);
						} catch (SQLException e1) {
							CommonUtil
									.showWarnMessage(
											SWT.ICON_ERROR,
											"错误",
											PropertiesUtil
													.getString("mtbp.client.syserror"));
							e1.printStackTrace();
						}
					}
				}
			}

			public void keyPressed(KeyEvent e) {

			}
		});

		Label productNameLabel = new Label(refreshLayoutParent, SWT.NONE);
		productNameLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.productNameLabel"));
		productNameLabel.setBounds(250, 60, 40, 20);

		// 品名
		nameText = new Text(refreshLayoutParent, SWT.BORDER);
		// Names are filled by lookup and never typed, so the field is disabled.
		nameText.setEnabled(false);
		nameText.setText(getProduct().getProductName());
		nameText.setBounds(290, 55, 160, 20);
		// 显示验证信息的控件
		nameCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		nameCLabel.setBounds(450, 55, 30, 20);
		QuickValidation.labelMap.put("nameText", nameCLabel);

		Label countLabel = new Label(refreshLayoutParent, SWT.NONE);
		countLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.countLabel"));
		countLabel.setBounds(480, 60, 60, 20);

		// 组装数量
		countText = new Text(refreshLayoutParent, SWT.BORDER);
		countText.setTextLimit(8);
		// Row 0 defaults to a count of 1 and allows 8 digits, while rows added later start empty
		// and allow 9.
		countText.setText("1");
		countText.setBounds(540, 55, 50, 20);
		// 显示验证信息的控件
		countCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		countCLabel.setBounds(590, 55, 30, 20);
		QuickValidation.labelMap.put("countText", countCLabel);
		// Row 0 takes slot 0 of the row arrays, so the calculate and save loops treat it like
		// added rows. It is not put into autoTextControlMap; its validators are the annotated
		// fields barCodeText, nameText and countText.
		barCodeTextControl[0] = barCodeText;
		nameTextControl[0] = nameText;
		countTextControl[0] = countText;

	}

	/**
	 * 按钮控制面板
	 */

	@Inject
	private void createControlButtons() {

		barCodeTextControlList = new ArrayList<Text>();
		barCodeTextControlList.add(barCodeText1);
		barCodeTextControlList.add(barCodeText2);
		barCodeTextControlList.add(barCodeText3);
		barCodeTextControlList.add(barCodeText4);
		barCodeTextControlList.add(barCodeText5);
		barCodeTextControlList.add(barCodeText6);
		barCodeTextControlList.add(barCodeText7);
		barCodeTextControlList.add(barCodeText8);
		barCodeTextControlList.add(barCodeText9);

		barCodeCLabelControlList = new ArrayList<CLabel>();
		barCodeCLabelControlList.add(barCodeCLabel1);
		barCodeCLabelControlList.add(barCodeCLabel2);
		barCodeCLabelControlList.add(barCodeCLabel3);
		barCodeCLabelControlList.add(barCodeCLabel4);
		barCodeCLabelControlList.add(barCodeCLabel5);
		barCodeCLabelControlList.add(barCodeCLabel6);
		barCodeCLabelControlList.add(barCodeCLabel7);
		barCodeCLabelControlList.add(barCodeCLabel8);
		barCodeCLabelControlList.add(barCodeCLabel9);

		nameTextControlList = new ArrayList<Text>();
		nameTextControlList.add(nameText1);
		nameTextControlList.add(nameText2);
		nameTextControlList.add(nameText3);
		nameTextControlList.add(nameText4);
		nameTextControlList.add(nameText5);
		nameTextControlList.add(nameText6);
		nameTextControlList.add(nameText7);
		nameTextControlList.add(nameText8);
		nameTextControlList.add(nameText9);

		nameCLabelControlList = new ArrayList<CLabel>();
		nameCLabelControlList.add(nameCLabel1);
		nameCLabelControlList.add(nameCLabel2);
		nameCLabelControlList.add(nameCLabel3);
		nameCLabelControlList.add(nameCLabel4);
		nameCLabelControlList.add(nameCLabel5);
		nameCLabelControlList.add(nameCLabel6);
		nameCLabelControlList.add(nameCLabel7);
		nameCLabelControlList.add(nameCLabel8);
		nameCLabelControlList.add(nameCLabel9);

		countTextControlList = new ArrayList<Text>();
		countTextControlList.add(countText1);
		countTextControlList.add(countText2);
		countTextControlList.add(countText3);
		countTextControlList.add(countText4);
		countTextControlList.add(countText5);
		countTextControlList.add(countText6);
		countTextControlList.add(countText7);
		countTextControlList.add(countText8);
		countTextControlList.add(countText9);

		countCLabelControlList = new ArrayList<CLabel>();
		countCLabelControlList.add(countCLabel1);
		countCLabelControlList.add(countCLabel2);
		countCLabelControlList.add(countCLabel3);
		countCLabelControlList.add(countCLabel4);
		countCLabelControlList.add(countCLabel5);
		countCLabelControlList.add(countCLabel6);
		countCLabelControlList.add(countCLabel7);
		countCLabelControlList.add(countCLabel8);
		countCLabelControlList.add(countCLabel9);

		// Adds a component row below the existing ones.
		assembleBeforeButton = new ActionButton(assembleProducShell,
				"assembleBefore");
		assembleBeforeButton.setBounds(150, 500, 72, 22);

		assembleBeforeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				try {

					// Caps the form at ten rows, indices 0 to 9. rowCount is the next free index
					// and grows only after that row's widgets are built and registered.
					if (rowCount < 10) {
						// 添加控件
						refreshLayoutComposite(rowCount);
						rowCount++;

					}

				} catch (Exception e1) {

					CommonUtil.showWarnMessage(SWT.ICON_ERROR,
							"错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					e1.printStackTrace();

				}
			}
		});

		ActionButton deleteProductButton = new ActionButton(assembleProducShell,
				"deleteProduct");
		deleteProductButton.setBounds(242, 500, 72, 22);

		deleteProductButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				try {

					// Row 0 is never removed. The last row, at index rowCount-1, is disposed and
					// rowCount shrinks by one.
					if (rowCount - 1 > 0) {
						// 删除控件
						delLayoutComposite(rowCount - 1);
						rowCount--;
					}

				} catch (Exception e1) {

					CommonUtil.showWarnMessage(SWT.ICON_ERROR,
							"错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					e1.printStackTrace();

				}
			}
		});

		ActionButton okButton = new ActionButton(assembleProducShell,
				"smallDefine");
		okButton.setBounds(334, 500, 72, 22);
		okButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					okButtonListen();
					// okButtonListen returns normally after a save, after Cancel in its
					// confirmation, and on its validation and error early returns where the dialog
					// stays open. In each of those cases ok is set here, and a later cancel press
					// overwrites it.
					clickButton = "ok";

				} catch (Exception e1) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR,
							"错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					e1.printStackTrace();
				}
			}
		});

		ActionButton cancelButton = new ActionButton(assembleProducShell,
				"smallCancle");
		cancelButton.setBounds(424, 500, 72, 22);
		cancelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				clickButton = "cancel";

				values = null;

				// Closing the shell ends the event loop in open, which then returns cancel.
				assembleProducShell.close();

			}
		});

		// 底部占位
		Label assembleBeforeInfo = new Label(assembleProducShell, SWT.NONE);
		// Zero-width label from y 530 to 535. pack sizes the shell to enclose its children's
		// bounds, so this leaves a margin below the buttons, which end at y 522.
		assembleBeforeInfo.setBounds(120, 530, 0, 5);
	}

	/**
	 * 动态删除组装前的组装信息
	 * 
	 * @param row
	 */

	void delLayoutComposite(int row) {

		// Disposes the nine widgets of the row. row must be 1 or more because the previous row's
		// field takes focus; the caller passes rowCount-1 only while rowCount is above 1.
		barCodeTextControl[row].dispose();
		nameTextControl[row].dispose();
		countTextControl[row].dispose();

		barCodeLableArray[row].dispose();
		nameLabelArray[row].dispose();
		countLabelArray[row].dispose();

		barCodeValidateMsgCLabelArray[row].dispose();
		nameValidateMsgCLabelArray[row].dispose();
		countValidateMsgCLabelArray[row].dispose();

		// Focus returns to the previous row with its barcode fully selected, so the next scan or
		// typed code replaces it.
		Text text = barCodeTextControl[row - 1];

		text.setFocus();
		text.setSelection(0, text.getText().length());

		// The keys stay with null values. refreshLayoutComposite writes new widgets under the same
		// keys if the row is added again.
		autoTextControlMap.put("barCodeText" + row, null);
		autoTextControlMap.put("nameText" + row, null);
		autoTextControlMap.put("countText" + row, null);

		refreshLayoutParent.layout(true);

	}

	/**
	 * 动态增加组装前的组装信息
	 * 
	 * @param row
	 * 
	 */

	void refreshLayoutComposite(int row) {

		// The numbered field lists are read by row-1 because list index 0 holds the row-1 field.
		Text barCodeTextControlText = barCodeTextControlList.get(row - 1);

		CLabel barCodeTextControlCLabel = barCodeCLabelControlList.get(row - 1);

		Label barCodeLabel = new Label(refreshLayoutParent, SWT.NONE);
		barCodeLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.barCodeLabel"));
		// Each row sits 30 pixels below the one before. For row 3 the labels are at y 150 and the
		// fields at y 145.
		barCodeLabel.setBounds(40, 60 + 30 * row, 80, 20);

		// These locals shadow the row-0 fields of the same names, so the widgets and the Enter
		// listener below belong to this row only.
		Text barCodeText = new Text(refreshLayoutParent, SWT.BORDER);
		barCodeText.setTextLimit(14);
		barCodeText.setBounds(120, 55 + 30 * row, 100, 20);
		// Focus moves to the new barcode field so that the next scan fills this row.
		barCodeText.setFocus();
		// 显示验证信息的控件
		CLabel barCodeCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		barCodeCLabel.setBounds(220, 55 + 30 * row, 30, 20);
		// Keyed barCodeText plus the row number, the same key used in autoTextControlMap and in
		// the numbered validator annotations.
		QuickValidation.labelMap.put("barCodeText" + row, barCodeCLabel);

		Label productNameLabel = new Label(refreshLayoutParent, SWT.NONE);
		productNameLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.productNameLabel"));
		productNameLabel.setBounds(250, 60 + 30 * row, 40, 20);

		Text nameTextControlText = nameTextControlList.get(row - 1);

		CLabel nameTextControlCLabel = nameCLabelControlList.get(row - 1);

		Text nameText = new Text(refreshLayoutParent, SWT.BORDER);
		nameText.setEnabled(false);
		nameText.setBounds(290, 55 + 30 * row, 160, 20);
		// 显示验证信息的控件
		CLabel nameCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		nameCLabel.setBounds(450, 55 + 30 * row, 30, 20);
		QuickValidation.labelMap.put("nameText" + row, nameCLabel);

		Label countLabel = new Label(refreshLayoutParent, SWT.NONE);
		countLabel.setText(PropertiesUtil
				.getString("AssembleProductDialog.countLabel"));
		countLabel.setBounds(480, 60 + 30 * row, 60, 20);

		Text countTextControlText = countTextControlList.get(row - 1);

		CLabel countTextControlCLabel = countCLabelControlList.get(row - 1);

		// Added rows start with an empty count, unlike row 0, so a value must be typed or filled
		// by a lookup before validation passes.
		Text countText = new Text(refreshLayoutParent, SWT.BORDER);
		countText.setTextLimit(9);
		countText.setBounds(540, 55 + 30 * row, 50, 20);
		countText.setTextLimit(9);
		// 显示验证信息的控件
		CLabel countCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		countCLabel.setBounds(590, 55 + 30 * row, 30, 20);
		QuickValidation.labelMap.put("countText" + row, countCLabel);

		// Same Enter handling as row 0, bound to this row's three widgets.
		barCodeText.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					if (barCodeText.getText() != null
							&& barCodeText.getText() != "") {
						try {
							barCodeMouseListener(barCodeText.getText(),
									barCodeText, nameText, countText);
						} catch (SQLException e1) {
							CommonUtil
									.showWarnMessage(
											SWT.ICON_ERROR,
											"错误",
											PropertiesUtil
													.getString("mtbp.client.syserror"));
							e1.printStackTrace();
						}
					}
				}
			}

			public void keyPressed(KeyEvent e) {

			}
		});

		// Registers the widgets only when row fits the ten-slot arrays; the add button's rowCount
		// check keeps row below 10.
		if (row < 10) {
			barCodeTextControl[row] = barCodeText;
			autoTextControlMap.put("barCodeText" + row, barCodeText);

			nameTextControl[row] = nameText;
			autoTextControlMap.put("nameText" + row, nameText);

			countTextControl[row] = countText;
			autoTextControlMap.put("countText" + row, countText);

			barCodeLableArray[row] = barCodeLabel;
			barCodeValidateMsgCLabelArray[row] = barCodeCLabel;

			nameLabelArray[row] = productNameLabel;
			nameValidateMsgCLabelArray[row] = nameCLabel;

			countLabelArray[row] = countLabel;

			countValidateMsgCLabelArray[row] = countCLabel;

			refreshLayoutParent.layout();

		}

	}

	/**
	 * 
	 * 确定按钮的响应方法
	 * @throws Exception 
	 */

	@SuppressWarnings("unchecked")
	private void okButtonListen() throws Exception {
		
		// Clears the previous message so that only the outcome of this attempt is shown.
		errorMsgLable.setMessage("");

		// Validates the dialog together with the added rows in autoTextControlMap. On failure the
		// dialog stays open and nothing is written.
		if (!CommonUtil.validate(this, autoTextControlMap)) {
			return;
		}
		MessageBox mB = new MessageBox(assembleProducShell, SWT.OK | SWT.CANCEL
				| SWT.ICON_QUESTION);
		mB.setText(PropertiesUtil.getString("AssembleProductDialog.remind"));
		mB.setMessage(PropertiesUtil
				.getString("AssembleProductDialog.msgLable"));
		int index = mB.open();
		// Any answer other than Cancel proceeds. Cancel skips the save and falls through to close
		// the dialog.
		if (index != SWT.CANCEL) {
			// SqlSessionFactory.openSession opens without autocommit by default, so the mapper
			// writes below stay pending until the transaction is committed.
			SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
			
			TransactionFactory transactionFactory = new JdbcTransactionFactory();
			
			// This JdbcTransaction wraps the session's own connection, so each rollback below
			// discards every write made so far in this attempt.
			Transaction transaction=transactionFactory.newTransaction(sqlSession.getConnection());
			
			
			// Every return inside this try passes through the finally, which closes the
			// transaction, and leaves the dialog open with the error shown.
			try {

			// 已有商品映射
			MTRBProductMapper productMapper = sqlSession
					.getMapper(MTRBProductMapper.class);
			// 已有库存映射
			MTRBInventoryMapper inventoryMapper = sqlSession
					.getMapper(MTRBInventoryMapper.class);
			// 已有入库映射
			MTRBEnterStockMapper enterStockMapper = sqlSession
					.getMapper(MTRBEnterStockMapper.class);
			// 出库映射
			MTRBLeaveStockMapper leaveStockMapper = sqlSession
					.getMapper(MTRBLeaveStockMapper.class);
			// 已有价格映射
			MTRBProductPriceMapper productPriceMapper = sqlSession
					.getMapper(MTRBProductPriceMapper.class);
			// 分组明细映射
			MTRBGroupedDetailMapper groupedDetailMapper = sqlSession
					.getMapper(MTRBGroupedDetailMapper.class);
			// Holds the barcodes seen so far, so a product listed in two rows is refused.
			Map<String, String> m = new HashMap<String, String>();
			for (int i = 0; i < rowCount; i++) {

				Text barCodeStringText = barCodeTextControl[i];
				Text nameStringText = nameTextControl[i];
				Text countStringText = countTextControl[i];
				
				if(barCodeStringText.getText()!=null && !barCodeStringText.getText().isEmpty()){
					// Duplicates are found row by row, so earlier rows may already have written
					// stock changes; the rollback here discards them.
					if(m.containsKey(barCodeStringText.getText())){
						result="";
						transaction.rollback();
					errorMsgLable
					.setMessage(PropertiesUtil
							.getString("AssembleProductDialog.errorMsgSameProductLable"));
					
				return;
					}else{
						m.put(barCodeStringText.getText(),barCodeStringText.getText());
					}
				}
				
	
					// Looks each row up by business id, the employee's first shop and its store
					// barcode, which loads the inventory and price used below.
					product = new MTRBProduct();

					product.setBusinessId(InformationHelperUtil.getEmployee()
							.getBusinessId());
					product.setShopId(InformationHelperUtil.getEmployee()
							.getShopList().get(0).getShopId());
					product.setStoreBarcode(barCodeStringText.getText());

					Map<String, Object> params = new HashMap<String, Object>();

					params.put("product", product);

					try {
						
						
						// A product found here must have an inventory row and enough stock.
						// Otherwise the whole save is rolled back and the method returns with the
						// dialog open.
						product = productMapper
								.selectProductInfoByBusinessIdAndStoreBarCode(params);
						/* 根据店内码查询商品存在：增加出库存，否则报错 */
						if (product != null && !"".equals(product)) {
							
							// A missing inventory is reported in a warning dialog rather than in
							// the error label.
							if(product.getInventory() == null){
								this.result = "";
								transaction.rollback();
								CommonUtil.showWarnMessage(SWT.ICON_WARNING, "警告", PropertiesUtil.getString("AssembleProductDialog.error"));
	 							return;
							}
	
							/* 判断要组装商品的库存是否为0或不足： */
							if (product.getInventory().getInventoryCount() > 0
									&& product.getInventory().getInventoryCount()
											- Integer.parseInt(productNumText.getText())
											* Integer.parseInt(countStringText.getText()) >= 0) {

								// 动态组装增加的行，减已有库存（减单级库存数量跟组装的数量的积）
								product.getInventory()
										.setInventoryCount(
												product.getInventory()
														.getInventoryCount()
														- Integer.parseInt(productNumText
																.getText())
														* Integer.parseInt(countStringText
																.getText()));

								// Stock was reduced by the assembly quantity times this row's
								// count, which is done only when stock is above zero and covers
								// the need. With stock 20, quantity 3 and count 4 the need is 12
								// and 8 remains; with stock 10 the result would be -2, and the
								// else branch refuses the row.
								product.getInventory().setUpdateData();
								// 数据库更新已有库存
								inventoryMapper
										.updateByPrimaryKeySelective(product
												.getInventory());

									/* 在出库表中记录动态组装出库的单品信息 */
									if(product.getProductPrice()!=null
											&&!"".equals(product.getProductPrice())){

									// Leave-stock record for the deducted amount, written only
									// when the component has price data; leave mode 5 is the value
									// this method uses for it.
									leaveStockForInsert = new MTRBLeaveStock();
									leaveStockForInsert
											.setBusinessId(InformationHelperUtil
													.getEmployee()
													.getBusinessId());
									leaveStockForInsert
											.setProductId(product.getProductId());
									leaveStockForInsert
											.setLeaveCount(Integer
													.parseInt(productNumText
															.getText())
													* Integer.parseInt(countStringText
															.getText()));
									leaveStockForInsert
											.setLeaveMode(5);

									// 插入当前操作的用户的ShopId
									if (InformationHelperUtil.getEmployee()
											.getShopList().size() > 0) {
										leaveStockForInsert
												.setShopId(InformationHelperUtil
														.getEmployee()
														.getShopList().get(0)
														.getShopId());
									} else {
										// Shop id 1 is the fallback used here and in the records
										// below when the employee has no shop.
										leaveStockForInsert.setShopId(1L);
									}
									// Priced at the component's latest purchase price.
									leaveStockForInsert
											.setLeavePrice(product.getProductPrice().getLatestPurchasePrice());
									leaveStockForInsert.setInsertData();
									// 插入出库单品信息
									leaveStockMapper
											.insert(leaveStockForInsert);
									
									}

								/* 在分组详细表中记录动态组装的商品信息 */

								groupedDetail = new MTRBGroupedDetail();
								// Grouped-detail rows tie each component to the assembled product
								// through the top store barcode. enterCount holds the per-unit
								// count, not the count times the assembly quantity.
								groupedDetail
										.setBusinessId(InformationHelperUtil
												.getEmployee().getBusinessId());
								groupedDetail
										.setStoreBarcode(productStoreBarcodeText
												.getText());
								groupedDetail
										.setEnterMode("5");
								groupedDetail
										.setEnterPrice(product.getProductPrice().getLatestPurchasePrice());
								// params now carries both the product and the grouped detail for
								// deleteGroupedDetail.
								params.put("groupedDetail", groupedDetail);

								// deleteGroupedDetail runs only on the first row and before any
								// insert of this loop, so rows inserted later in the same save are
								// not affected by it.
								if (i == 0) {
									groupedDetailMapper
											.deleteGroupedDetail(params);
								}

								// 插入当前操作的用户的ShopId
								if (InformationHelperUtil.getEmployee()
										.getShopList().size() > 0) {
									groupedDetail
											.setShopId(InformationHelperUtil
													.getEmployee()
													.getShopList().get(0)
													.getShopId());
								} else {
									groupedDetail.setShopId(1l);
								}
								// 插入商品ID
								groupedDetail
										.setProductId(product.getProductId());
								// 插入商品名称
								groupedDetail.setProductName(nameStringText
										.getText());

								// 插入商品数量
								groupedDetail
										.setEnterCount(Integer
												.parseInt(countStringText
														.getText()));

								// Marks the record as newly inserted before the mapper call, as
								// the other records in this method are.
								groupedDetail.setInsertData();
								// 插入列表明细数据
								groupedDetailMapper.insert(groupedDetail);

								// Appends the count, name and id of this component to the log
								// text, for example 3件A(11), followed by a comma.
								this.result = this.result
										+ countStringText.getText() + "件"
										+ product.getProductName() + "("
										+ product.getProductId() + ")";
								this.result = this.result + ",";

							} else {
								// Not enough stock: clears the log text, rolls back all earlier
								// rows and names the product in the error label.
								this.result = "";
								
								transaction.rollback();

								errorMsgLable
										.setMessage(nameStringText.getText()
												+ PropertiesUtil
														.getString("AssembleProductDialog.errorMsgQuantityNotEnoughLable2"));

								// 库存0，商品不够
								return;

							}

						} else {
							// No product for this barcode: the save is rolled back and the row's
							// name is shown with the configured message.
							this.result = "";

							transaction.rollback();
							errorMsgLable
									.setMessage(nameStringText.getText()
											+ PropertiesUtil
													.getString("AssembleProductDialog.errorMsgInventoryIsZeroLable"));
							// 商品不存在
							return;

						}
					} catch (Exception e) {
						
						// Any exception in a row, including an unparsable count, rolls back all
						// earlier rows and shows a generic error.
						transaction.rollback();
						errorMsgLable
								.setMessage(PropertiesUtil
										.getString("AssembleProductDialog.errorLable"));
						e.printStackTrace();
						this.result = "";
						return;
					}

				
			}
			// With every component deducted, the assembled product is looked up by the top store
			// barcode to choose between creating it and adding to its stock.
			try {
			/* 在本表中未注册组装商品，即新增：否则就是增加库存,及其对应的价格、库存等信息 */
			product = new MTRBProduct();
			product.setBusinessId(InformationHelperUtil.getEmployee()
					.getBusinessId());
			product.setShopId(InformationHelperUtil.getEmployee()
					.getShopList().get(0).getShopId());
			product.setStoreBarcode(productStoreBarcodeText
					.getText());
			
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("product", product);
			
			
				// 当前商品
				product = productMapper
						.selectProductInfoByBusinessIdAndStoreBarCode(params);

				// New-product branch: it creates product, inventory, price and enter-stock rows
				// and then the operation log, all on this session.
				if (product == null || "".equals(product)) {
					/* 库存商品不存在，新增商品信息并动态组装入库相关信息：组装数量:产品数量,成本价:产品价格,*/

					// 插入当前操作用户的BussinessId
					product = new MTRBProduct();

					product.setBusinessId(InformationHelperUtil.getEmployee()
							.getBusinessId());
					// 插入当前操作用户的店铺ID
					if (InformationHelperUtil.getEmployee().getShopList()
							.size() > 0) {
						product.setShopId(InformationHelperUtil.getEmployee()
								.getShopList().get(0).getShopId());
					} else {
						product.setShopId(1l);
					}
					// 插入自动生成的商品条码
					product.setStoreBarcode(productStoreBarcodeText.getText());
					// 插入条码
					product.setBarcode(productStoreBarcodeText.getText());
					// 插入商品名称
					product.setProductName(productNameText.getText());
					// 插入商品规格
					product.setSpecification("");
					// 插入商品分类号
					product.setCategoryId(Long.parseLong("0"));
					// 插入商品品牌号
					product.setBrandId(Long.parseLong("0"));
					// 插入商品单位号
					product.setUnitId(Long.parseLong("0"));
					// 插入商品类型
					product.setProductType("1");
					// 插入备注
					product.setComment("");
					// Category, brand and unit are 0 and the product type is 1, and the store
					// barcode is also used as the ordinary barcode.
					product.setInsertData();

					// 基本信息数据保存到商品基本信息表
					productMapper.insert(product);

					// The inventory and the later records read product.getProductId() after the
					// insert, so they use whatever id the product object holds at that point.
					inventory = new MTRBInventory();
					// 插入当前操作用户的BussinessId
					inventory.setBusinessId(InformationHelperUtil.getEmployee()
							.getBusinessId());
					// 插入当前操作用户的店铺ID
					if (InformationHelperUtil.getEmployee().getShopList()
							.size() > 0) {
						inventory.setShopId(InformationHelperUtil
								.getEmployee().getShopList().get(0).getShopId());
					} else {
						inventory.setShopId(1l);
					}
					// 插入店内码
					product.setStoreBarcode(productStoreBarcodeText.getText());
					// 产品号
					inventory.setProductId(product.getProductId());
					// 插入库存数量
					inventory.setInventoryCount(Integer
							.parseInt(productNumText.getText()));
					// Starting stock equals the assembled quantity.
					inventory.setInsertData();

					// 插入库存表
					inventoryMapper.insert(inventory);
					// Sale and customer prices both come from the retail price field and the
					// purchase price from the cost field; specials are off, with a special price
					// of zero.
					productPrice = new MTRBProductPrice();
					// 插入当前操作用户的BussinessId
					productPrice.setBusinessId(InformationHelperUtil
							.getEmployee().getBusinessId());
					// 插入当前操作用户的店铺ID
					if (InformationHelperUtil.getEmployee().getShopList()
							.size() > 0) {
						productPrice
								.setShopId(InformationHelperUtil
										.getEmployee().getShopList().get(0)
										.getShopId());
					} else {
						productPrice.setShopId(1l);
					}
					// 插入商品基本信息的ID
					productPrice.setProductId(product.getProductId());
					// 插入最新销售价格
					productPrice.setLatestSalePrice(new BigDecimal(productPriceText.getText()));
	
					productCostPriceText
							.setText(productCostPriceText.getText());
					// 插入最新进货价格
					productPrice
							.setLatestPurchasePrice(new BigDecimal(productCostPriceText
									.getText()));
					
					// 优惠价格
					productPrice.setCustomerPrice(new BigDecimal(productPriceText.getText()));
					// 启用特价标志
					productPrice.setEnableSpecials("0");

					productPrice.setSpecials(BigDecimal.ZERO);
					// 促销周期产品分类
					productPrice.setSpecialsPeriodCateg("");
					// 促销周期星期
					productPrice.setSpecialsPeriodWeek("");
					// 设置插入数据信息
					productPrice.setInsertData();

					// 插入价格表记录
					productPriceMapper.insert(productPrice);

					// 组装入库后向入库表中动态插入相关记录

					enterStockForInsert = new MTRBEnterStock();

					// 插入当前操作用户的BussinessId
					enterStockForInsert
							.setBusinessId(InformationHelperUtil.getEmployee()
									.getBusinessId());
					// 插入当前操作用户的店铺ID
					if (InformationHelperUtil.getEmployee().getShopList()
							.size() > 0) {
						enterStockForInsert.setShopId(InformationHelperUtil
								.getEmployee().getShopList().get(0).getShopId());
					} else {
						enterStockForInsert.setShopId(1l);
					}
					// 产品ID
					enterStockForInsert.setProductId(product.getProductId());
					// 入库数量
					enterStockForInsert.setEnterCount(Integer
							.parseInt(productNumText.getText()));
					// Enter mode 59 with no supplier and no production or expiry date; the count
					// is the assembled quantity and the price comes from the cost field.
					enterStockForInsert
							.setEnterMode(59);
					// 供应商ID
					enterStockForInsert.setSupplierId(null);
					// 入库价格
					enterStockForInsert.setEnterPrice(new BigDecimal(
							productCostPriceText.getText()));
					enterStockForInsert.setProductionDate(null);
					enterStockForInsert.setExpiredDate(null);

					enterStockForInsert.setInsertData();
					// 插入入库单品信息
					enterStockMapper.insert(enterStockForInsert);
					// The log text joins result, which ends with a comma, the assembled name and
					// id, and the quantity. It is written only when the product is new.
					CommonService.getInstance().insertOperateLog(
							sqlSession,
							"将" + this.result + "组装成"
									+ productNameText.getText() + "（"
									+ product.getProductId() + "）；组装数量"
									+ productNumText.getText() + "。",
							OperateLogType.ASSEMBLE_PRODUCT);

				} else {
					// 商品已存在，即库存存在

					// 更新库存

					product.getInventory()
							.setInventoryCount(
									product.getInventory()
											.getInventoryCount()
											+ Integer
													.parseInt(productNumText
															.getText()));
					// Stock was just raised by the assembled quantity. In this branch only the
					// inventory and the latest sale price change, with no enter-stock record and
					// no operation log.
					product.getInventory().setUpdateData();
					// 数据库中更新库存表
					inventoryMapper.updateByPrimaryKeySelective(product
							.getInventory());

					product.getProductPrice().setLatestSalePrice(
							CommonUtil.StringToBigDecimal(productPriceText
									.getText()));

					product.getProductPrice().setUpdateData();
					// 数据库中更新价格表
					productPriceMapper
							.updateByPrimaryKeySelective(product
									.getProductPrice());

				}
				// A single commit, after every component and the assembled product have been
				// written.
				transaction.commit();
				CommonUtil.showWarnMessage(SWT.ICON_INFORMATION | SWT.YES, "成功", PropertiesUtil.getString("mtbp.client.syssetting.opOK"));

			} catch (Exception e) {
				// A failure while writing the assembled product also rolls back the component
				// deductions.
				this.result = "";
				transaction.rollback();
				errorMsgLable
						.setMessage(PropertiesUtil
								.getString("AssembleProductDialog.errorLable"));

				e.printStackTrace();
				return;

			}
		} catch (Exception e) {
			// Catches exceptions thrown outside the two inner catches, such as building a row's
			// query. This path does not return, so the shell closes after the error dialog.
			this.result = "";
			transaction.rollback();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR,
					"错误",
					PropertiesUtil.getString("mtbp.client.syserror"));

			e.printStackTrace();
		} finally {
			// Closes the JDBC transaction and its connection on every path through the try.
			transaction.close();
		}
		}
		// Reached after a commit, after Cancel in the confirmation and after the outer catch; the
		// early returns above skip it and keep the dialog open.
		this.assembleProducShell.close();
	}

	/**
	 * Looks a scanned code up by barcode and store barcode. One match fills the row through
	 * scanningProduct, several open a chooser through scanningManyProduct, and none clears the
	 * name and count but keeps the typed code. It then closes its session and moves focus to the
	 * count field.
	 */
	private void barCodeMouseListener(String barCode, Text btxt, Text nameTxt,
			Text countTxt) throws SQLException {
		// 打开会话
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory()
				.openSession();
		// Replaces the shared product field, so getProduct no longer returns the product given to
		// setProduct.
		this.product = new MTRBProduct();
		// 已有商品映射
		MTRBProductMapper productMapper = sqlSession
				.getMapper(MTRBProductMapper.class);
		// Building the querying informations
		this.product.setBusinessId(InformationHelperUtil.getEmployee()
				.getBusinessId());
		if (InformationHelperUtil.getEmployee().getShopList().size() > 0) {
			this.product.setShopId(InformationHelperUtil.getEmployee()
					.getShopList().get(0).getShopId());
		} else {
			this.product.setShopId(1l);
		}
		this.product.setStoreBarcode(barCode);
		// p carries the scanned code in both the barcode and the store-barcode fields for
		// selectProductByBarcode.
		MTRBProduct p = new MTRBProduct();
		p.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
		p.setBarcode(barCode);
		p.setStoreBarcode(barCode);
		p.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0)
				.getShopId());
		List<MTRBProduct> plist;
		// 根据商品ID或条码查询商品基本信息是否已经注册及其对应的价格、库存等信息
		plist = productMapper.selectProductByBarcode(p);

		if (plist != null && plist.size() == 1) {
			scanningProduct(plist.get(0), btxt, nameTxt, countTxt);

		} else if (plist != null && plist.size() > 1) {
			scanningManyProduct(barCode, btxt, nameTxt, countTxt);

		} else {
			nameTxt.setText("");
			countTxt.setText("");
		}
		sqlSession.close();
		// Focus goes to the count so the user can adjust it right after the scan.
		countTxt.setFocus();
	}

	/**
	 * Reloads a single match with its full details and fills the row. The barcode field is
	 * replaced by the product's store barcode, the name is set and the count reset to 1; if
	 * nothing comes back or the name is null, all three fields are cleared.
	 */
	private void scanningProduct(MTRBProduct p, Text btxt, Text nameTxt,
			Text countTxt) {
		// 打开会话
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory()
				.openSession();
		MTRBProductMapper productMapper = sqlSession
				.getMapper(MTRBProductMapper.class);
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("product", p);

		// 当前商品
		MTRBProduct currentProduct = productMapper
				.selectProductInfoByBusinessIdAndStoreBarCode(params);

		if (currentProduct != null && !"".equals(currentProduct)
				&& currentProduct.getProductName() != null) {
			btxt.setText(currentProduct.getStoreBarcode());
			nameTxt.setText(currentProduct.getProductName());
			countTxt.setText("1");
		} else {
			btxt.setText("");
			nameTxt.setText("");
			countTxt.setText("");
		}
		// 关闭会话
		sqlSession.close();
	}

	/**
	 * Lets the user pick one of several products that share a barcode, then loads the chosen
	 * product by the scanned barcode and the chosen store barcode. The row is filled as
	 * scanningProduct does, and a null result from the chooser leaves the row unchanged.
	 */
	private void scanningManyProduct(String barCode, Text btxt, Text nameTxt,
			Text countTxt) {
		SelectProductDialog selectProductDialog = new SelectProductDialog(
				this.assembleProducShell);
		// Passes the scanned code to the chooser through its barCode field before open.
		selectProductDialog.barCode = barCode;
		String[] barCodeArray = null;
		barCodeArray = selectProductDialog.open();
		if (barCodeArray != null && !barCodeArray.equals("")) {
			// 打开会话
			SqlSession sqlSession = SessionFactoryHolder.getSessionFactory()
					.openSession();
			// 选择商品的条码
			String productBarCode = barCodeArray[0];

			// Only the first element of the returned array is used, as the chosen store barcode.
			MTRBProduct p = new MTRBProduct();
			// 已有商品映射
			MTRBProductMapper productMapper = sqlSession
					.getMapper(MTRBProductMapper.class);
			p.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			p.setShopId(InformationHelperUtil.getEmployee().getShopList()
					.get(0).getShopId());
			p.setBarcode(barCode);
			p.setStoreBarcode(productBarCode);
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("product", p);

			// 当前商品
			MTRBProduct currentProduct = productMapper
					.selectProductInfoByBusinessIdAndStoreBarCode(params);

			if (currentProduct != null && !"".equals(currentProduct)
					&& currentProduct.getProductName() != null) {
				btxt.setText(currentProduct.getStoreBarcode());
				nameTxt.setText(currentProduct.getProductName());
				countTxt.setText("1");
			} else {
				btxt.setText("");
				nameTxt.setText("");
				countTxt.setText("");
			}
			// 关闭会话
			sqlSession.close();
		}

	}

	/**
	 * 
	 * 获取选择的商品信息的值数组
	 * 
	 * @return
	 */

	public String[] getValues() {
		// Null after a cancel press; otherwise whatever setValues stored.
		return this.values;
	}

	/**
	 * 
	 * 设置页面标题
	 * 
	 * @param title
	 */

	public void setTitle(String title) {
		// Replaces the native shell text only; the ShellTitleBar that open adds reads the
		// properties text separately.
		assembleProducShell.setText(title);
	}

	/**
	 * 
	 * 设置选择的商品信息的值数组
	 * 
	 * @param values
	 */

	public void setValues(String[] values) {
		// Keeps the array reference as given; pressing cancel resets the field to null.
		this.values = values;
	}

	public MTRBProduct getProduct() {
		return product;
	}

	/**
	 * Must be called before open, because createInventoryPartControl reads the store barcode and
	 * name of this product for row 0.
	 */
	public void setProduct(MTRBProduct product) {
		this.product = product;
	}

}
