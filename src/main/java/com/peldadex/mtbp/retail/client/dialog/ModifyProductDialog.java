/*
 * A modal SWT dialog for editing an existing product. The caller must pass the product through
 * setProduct before calling open(), because widget creation reads it, including its price record,
 * and looks up its brand, unit, first stock-entry supplier and category. The picker buttons open
 * sub-dialogs whose id and name results are kept for saving. Confirming validates the annotated
 * text fields by reflection. It then updates the product, stock-entry and price rows, writes an
 * operation log and commits in one JDBC transaction. open() blocks in its own event loop and
 * returns the values array, which is null after cancel.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBBrandMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSupplierMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBUnitsMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBBrand;
import com.peldadex.mtbp.retail.client.dao.model.MTRBCategory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSupplier;
import com.peldadex.mtbp.retail.client.dao.model.MTRBUnits;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 修改商品信息的对话框
 */
public class ModifyProductDialog extends BaseDialog {

	/**
	 * 主窗口
	 */
	private Shell modifyProductShell;

	/**
	 * 主体
	 */
	private Display dispaly;

	/**
	 * 确定按钮
	 */
	private ActionButton okButton;

	/**
	 * 保存返回值的数组
	 */
	private String[] values;

	/**
	 * 商品实体
	 */
	private MTRBProduct product;

	/**
	 * 库存实体
	 */
	private MTRBInventory inventory;

	/**
	 * 商品价格实体
	 */
	private MTRBProductPrice productPrice;

	/**
	 * 入库信息
	 */
	private MTRBEnterStock enterStockForInsert;

	/**
	 * 条码
	 */
	private Text barcodeCLabel;

	/**
	 * 店内条码
	 */
	private Text storeBarcodeCLabel;

	/**
	 * 商品名称
	 */
	@MTBPClientValidator(value = "productNameText,商品名称,required productName_max_length ", input = "productNameText", display = "icon")
	private Text productNameText;

	/**
	 * 商品名称--校验提示
	 */
	private CLabel productNameCLabel;

	/**
	 * 品牌
	 */
	private Text brandText;

	/**
	 * 品牌ID
	 */
	private String brandId;

	/**
	 * 品牌
	 */
	private CLabel brandCLabel;

	/**
	 * 规格型号
	 */
	@MTBPClientValidator(value = "specificationText,规格型号, specification_max_length", input = "specificationText", display = "icon")
	private Text specificationText;

	/**
	 * 规格型号--校验提示
	 */
	private CLabel specificationCLabel;

	/**
	 * 商品的进价
	 */
	@MTBPClientValidator(value = "latestPurchasePriceText,商品进价,required validate_money min_value-0.01 ", input = "latestPurchasePriceText", display = "icon")
	private Text latestPurchasePriceText;

	/**
	 * 商品的进价--校验提示
	 */
	private CLabel latestPurchasePriceCLabel;

	/**
	 * 商品的零售价
	 */
	@MTBPClientValidator(value = "latestSellPriceText,零售价,required validate_money min_value-0.01 ", input = "latestSellPriceText", display = "icon")
	private Text latestSellPriceText;

	/**
	 * 商品的零售价--校验提示
	 */
	private CLabel latestSellPriceCLabel;

	/**
	 * 品类字符串
	 */
	private Text categoryText;

	/**
	 * 品类ID
	 */
	private String categoryId;

	/**
	 * 品类--校验提示
	 */
	private CLabel categoryClabel;

	/**
	 * 单位
	 */
	private Text unitsText;

	/**
	 * 单位ID
	 */
	private String unitsId;

	/**
	 * 单位--校验提示
	 */
	private CLabel unitsClabel;

	/**
	 * 供应商
	 */
	private Text supplierText;

	/**
	 * 供应商ID
	 */
	private String supplierId;

	private Display display = Display.getCurrent();

	/**
	 * 备注
	 */
	@MTBPClientValidator(value = "memoText,备注,memo_max_length", input = "memoText", display = "icon")
	private Text memoText;

	/**
	 * 备注--校验提示
	 */
	private CLabel memoCLabel;

	private Label brandLabel;

	private Label inventoryCountLabel;

	private Label unitNameLabel;

	private Label specificationLabel;

	private Label purchaseMarkLabel;

	private Text purchaseBatchText;

	private Label supplierIdLabel;

	private Button button;

	private Label categoryIdLabel;

	private ActionButton categoryButton;

	private Label latestPurchasePriceLabel;

	private Label latestSellPriceLabel;

	private Label commentLabel;

	@SuppressWarnings("unused")
	private Label label;

	private ActionButton brandButton;

	private ActionButton unitsButton;

	private ActionButton supplierButton;

	/**
	 * 构造方法
	 * 
	 * @param parent
	 */
	public ModifyProductDialog(Shell parent) {
		// The location uses the 650x560 size set just above, so setSize must run before it. On a
		// 1920x1080 client area this gives (1920-650)/2 = 635 and (1080-560)/2 = 260.
		super(parent);
		// NO_TRIM removes the native title bar, so open() adds a ShellTitleBar in its place.
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		modifyProductShell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		modifyProductShell.setBackground(UiColors.DIALOG_BACKGROUND);
		modifyProductShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		modifyProductShell.setSize(650, 560);
		modifyProductShell.setText("ModifyProductDialog.shellText");
		modifyProductShell.setImage(ImageLoader.load(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		modifyProductShell.setLocation(
				(modifyProductShell.getDisplay().getClientArea().width - modifyProductShell
						.getBounds().width) / 2,
				(modifyProductShell.getDisplay().getClientArea().height - modifyProductShell
						.getBounds().height) / 2);

	}

	/**
	 * 弹出对话框的方法
	 * 
	 * @return String[]
	 */
	public String[] open() {

		// 标题栏
		new ShellTitleBar(modifyProductShell,
				PropertiesUtil.getString("ModifyProductDialog.shellText"));

		// 创建控件
		createTextWidgets();

		// 确定和取消按钮
		createControlButtons();

		// The shell has no layout manager, so pack sizes it to cover the absolutely positioned
		// children. The zero-width label placed in createControlButtons extends that area
		// downward.
		modifyProductShell.pack();
		modifyProductShell.open();

		Display display = modifyProductShell.getDisplay();
		// This nested event loop makes open() block until save or cancel closes the shell, and
		// only then returns the result array.
		while (!modifyProductShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// 返回值
		return getValues();
	}

	/**
	 * 文本框部分
	 */
	private void createTextWidgets() {
		// 商品信息部分
		createProductInfoPartControl();
	}

	/**
	 * Every widget uses absolute bounds. The method dereferences product and
	 * product.getProductPrice() without null checks, so both must be set before open(). It reads
	 * the product id through its string form as an int.
	 */
	private void createProductInfoPartControl() {
		Label vTitleLabel = new Label(modifyProductShell, SWT.NONE);
		vTitleLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.section"));
		vTitleLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		vTitleLabel.setBounds(10, 40, 80, 20);
		Label barcodeLabel = new Label(modifyProductShell, SWT.NONE);
		barcodeLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.productBarcodeLabel"));
		barcodeLabel.setBounds(30, 70, 70, 20);
		barcodeLabel.setAlignment(SWT.RIGHT);
		// The barcode and store barcode are shown disabled; save never reads either box, so these
		// identifiers cannot be changed here.
		barcodeCLabel = new Text(modifyProductShell, SWT.BORDER);
		barcodeCLabel.setText(product.getBarcode());
		barcodeCLabel.setBounds(100, 65, 140, 20);
		barcodeCLabel.setEnabled(false);

		Label storeBarcodeLabel = new Label(modifyProductShell, SWT.NONE);
		storeBarcodeLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.storeBarcodeLabel"));
		storeBarcodeLabel.setBounds(320, 70, 60, 20);
		storeBarcodeLabel.setAlignment(SWT.RIGHT);
		storeBarcodeCLabel = new Text(modifyProductShell, SWT.BORDER);
		storeBarcodeCLabel.setText(product.getStoreBarcode());
		storeBarcodeCLabel.setBounds(380, 65, 140, 20);
		storeBarcodeCLabel.setEnabled(false);

		Label productNameLabel = new Label(modifyProductShell, SWT.NONE);
		productNameLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.productNameLabel"));
		productNameLabel.setBounds(30, 102, 70, 20);
		productNameLabel.setAlignment(SWT.RIGHT);
		productNameText = new Text(modifyProductShell, SWT.BORDER);
		productNameText.setText(product.getProductName());
		productNameText.setFocus();
		productNameText.setBounds(100, 97, 140, 20);

		productNameCLabel = new CLabel(modifyProductShell, SWT.NONE);
		productNameCLabel.setBounds(240, 100, 40, 20);

		// The key must equal the input attribute of the field's MTBPClientValidator annotation, so
		// that QuickValidation can find this CLabel when it shows the field's result icon.
		QuickValidation.hintLabels.put("productNameText", productNameCLabel);

		brandLabel = new Label(modifyProductShell, SWT.NONE);
		brandLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.brandLabel"));
		brandLabel.setBounds(320, 102, 60, 20);
		brandLabel.setAlignment(SWT.RIGHT);

		// One session serves all the lookups that fill the brand, unit, supplier and category
		// boxes below.
		SqlSession session = SessionFactoryHolder.getSessionFactory()
				.openSession();
		MTRBBrandMapper brandService = session
				.getMapper(MTRBBrandMapper.class);

		MTRBBrand brand = new MTRBBrand();
		// When no brand matches, the box stays empty. brandId stays null until the picker is used,
		// so save keeps the stored brand.
		brand = brandService.selectByPrimaryKey(product.getBrandId());
		brandText = new Text(modifyProductShell, SWT.BORDER);
		if (brand != null) {
			brandText.setText(brand.getBrandName());
		}

		brandText.setEnabled(false);
		brandText.setBounds(380, 97, 140, 20);

		brandButton = new ActionButton(modifyProductShell, "brandManager");
		brandButton.setBounds(550, 95, 72, 22);
		brandButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The "pop_up" argument is passed on but not read by the listener methods.
				brandListener("pop_up");
			}
		});

		specificationLabel = new Label(modifyProductShell, SWT.NONE);
		specificationLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.specificationLabel"));
		specificationLabel.setBounds(30, 135, 70, 20);
		specificationLabel.setAlignment(SWT.RIGHT);
		specificationText = new Text(modifyProductShell, SWT.BORDER);

		// A null specification is shown as an empty box, so validation and save see "" rather than
		// null.
		if (product.getSpecification() != null) {
			specificationText.setText(product.getSpecification());
		} else {
			specificationText.setText("");
		}

		specificationText.setBounds(100, 130, 140, 20);

		specificationCLabel = new CLabel(modifyProductShell, SWT.NONE);
		specificationCLabel.setBounds(240, 130, 40, 20);

		QuickValidation.hintLabels.put("specificationText", specificationCLabel);

		unitNameLabel = new Label(modifyProductShell, SWT.NONE);
		unitNameLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.unitNameLabel"));
		unitNameLabel.setBounds(320, 135, 60, 20);
		unitNameLabel.setAlignment(SWT.RIGHT);
		
		MTRBUnitsMapper unitsService = session.getMapper(MTRBUnitsMapper.class);

		MTRBUnits units = new MTRBUnits();
		units = unitsService.selectByPrimaryKey(product.getUnitId());
		unitsText = new Text(modifyProductShell, SWT.BORDER);
		if (units != null) {
			unitsText.setText(units.getUnitName());
		}

		unitsText.setEnabled(false);
		unitsText.setBounds(380, 130, 140, 20);

		unitsButton = new ActionButton(modifyProductShell, "unitManager");
		unitsButton.setBounds(550, 128, 72, 22);
		unitsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				unitsListener("pop_up");
			}
		});

		unitsClabel = new CLabel(modifyProductShell, SWT.NONE);

		QuickValidation.hintLabels.put("unitsText", unitsClabel);
		unitsClabel.setBounds(530, 130, 20, 20);

		supplierIdLabel = new Label(modifyProductShell, SWT.NONE);
		supplierIdLabel.setText("供应商：");
		supplierIdLabel.setBounds(30, 164, 70, 20);
		supplierIdLabel.setAlignment(SWT.RIGHT);

		MTRBEnterStock enterStockEntity = new MTRBEnterStock();
		MTRBEnterStockMapper enterStockService = session.getMapper(MTRBEnterStockMapper.class);
		// The id is converted through its string form; a value outside the int range would throw
		// NumberFormatException here.
		List<MTRBEnterStock> enterStockList = enterStockService.selectByProductId(Integer
				.parseInt(product.getProductId() + ""));
		// Only the first stock-entry record is used. When there is none, an empty entity is
		// attached, so the getEnterStock() calls below do not meet null.
		if (enterStockList != null && enterStockList.size() > 0) {
			enterStockEntity = enterStockList.get(0);
		}
		// This sets the stock entry on the caller's product object, not on a copy.
		product.setEnterStock(enterStockEntity);

		MTRBSupplier supplier = new MTRBSupplier();
		MTRBSupplierMapper supplierService = session.getMapper(MTRBSupplierMapper.class);
		supplier = supplierService.selectByPrimaryKey(product.getEnterStock().getSupplierId());

		supplierText = new Text(modifyProductShell, SWT.BORDER);
		if (supplier != null) {
			supplierText.setText(supplier.getSupplierName());
		}

		supplierText.setBounds(100, 160, 140, 20);

		supplierText.setEnabled(false);

		supplierButton = new ActionButton(modifyProductShell, "supply");
		supplierButton.setBounds(245, 158, 72, 22);
		supplierButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				supplierListener("pop_up");

			}
		});

		purchaseMarkLabel = new Label(modifyProductShell, SWT.NONE);
		purchaseMarkLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.purchaseMarkLabel"));
		purchaseMarkLabel.setBounds(320, 164, 60, 20);
		purchaseMarkLabel.setAlignment(SWT.RIGHT);
		
		purchaseBatchText = new Text(modifyProductShell, SWT.BORDER);

		// A recorded batch is shown read-only. Without one, the box stays empty and editable.
		if (product.getEnterStock().getPurchaseBatch() != null) {
			purchaseBatchText.setText(product.getEnterStock()
					.getPurchaseBatch());
			purchaseBatchText.setEnabled(false);
		}

		purchaseBatchText.setBounds(380, 160, 140, 20);

		categoryIdLabel = new Label(modifyProductShell, SWT.NONE);
		categoryIdLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.categoryIdLabel"));
		categoryIdLabel.setBounds(30, 194, 70, 20);
		categoryIdLabel.setAlignment(SWT.RIGHT);

		MTRBCategoryMapper categoryEntityService = session
				.getMapper(MTRBCategoryMapper.class);

		MTRBCategory category = new MTRBCategory();
		category = categoryEntityService.selectByPrimaryKey(product
				.getCategoryId());
		categoryText = new Text(modifyProductShell, SWT.BORDER);
		if (category != null) {
			categoryText.setText(category.getCategoryName());
		}

		categoryText.setBounds(100, 190, 140, 20);
		categoryText.setEnabled(false);

		categoryButton = new ActionButton(modifyProductShell, "categoryManager");
		categoryButton.setBounds(245, 188, 72, 22);
		categoryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				categoryListener("pop_up");
			}
		});

		latestPurchasePriceLabel = new Label(modifyProductShell, SWT.NONE);
		latestPurchasePriceLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.latestPurchasePriceLabel"));
		latestPurchasePriceLabel.setBounds(30, 225, 70, 20);
		latestPurchasePriceLabel.setAlignment(SWT.RIGHT);

		latestPurchasePriceText = new Text(modifyProductShell, SWT.BORDER);
		// String concatenation turns the BigDecimal into text; a null price would show as the word
		// null.
		latestPurchasePriceText.setText(product.getProductPrice()
				.getLatestPurchasePrice() + "");
		latestPurchasePriceText.setBounds(100, 220, 140, 20);

		latestPurchasePriceCLabel = new CLabel(modifyProductShell, SWT.NONE);
		latestPurchasePriceCLabel.setBounds(240, 220, 40, 20);

		QuickValidation.hintLabels.put("latestPurchasePriceText",
				latestPurchasePriceCLabel);

		latestSellPriceLabel = new Label(modifyProductShell, SWT.NONE);
		latestSellPriceLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.latestSellPriceLabel"));
		latestSellPriceLabel.setBounds(320, 225, 60, 20);
		latestSellPriceLabel.setAlignment(SWT.RIGHT);
		latestSellPriceText = new Text(modifyProductShell, SWT.BORDER);
		latestSellPriceText.setText(product.getProductPrice()
				.getLatestSalePrice() + "");
		latestSellPriceText.setBounds(380, 220, 140, 20);

		latestSellPriceCLabel = new CLabel(modifyProductShell, SWT.NULL);
		QuickValidation.hintLabels.put("latestSellPriceText", latestSellPriceCLabel);
		latestSellPriceCLabel.setBounds(525, 220, 80, 20);

		commentLabel = new Label(modifyProductShell, SWT.NONE);
		commentLabel.setText(PropertiesUtil
				.getString("ModifyProductDialog.commentLabel"));
		commentLabel.setBounds(30, 270, 70, 20);
		commentLabel.setAlignment(SWT.RIGHT);

		memoText = new Text(modifyProductShell, SWT.BORDER | SWT.V_SCROLL
				| SWT.MULTI | SWT.WRAP);
		// The widget itself caps input at 1000 characters, separately from the memo_max_length
		// rule in the field's annotation.
		memoText.setTextLimit(1000);
		memoText.setBounds(100, 250, 422, 70);

		if (product.getComment() != null) {
			memoText.setText(product.getComment());
		}
		memoCLabel = new CLabel(modifyProductShell, SWT.NONE);
		memoCLabel.setBounds(240, 250, 60, 20);

		QuickValidation.hintLabels.put("memoText", memoCLabel);

	}

	/**
	 * 点击品类
	 */

	private void categoryListener(String id) {

		// Only a result with at least two entries is applied. Index 0 is the id kept for save and
		// index 1 is the name shown.
		CategoryDialog dialog = new CategoryDialog(modifyProductShell);
		String[] results = dialog.open();
		if (results.length >= 2) {
			categoryText.setText(results[1]);
			categoryId = results[0];
		}

	}

	/**
	 * 点击品牌
	 */

	private void brandListener(String id) {

		BrandDialog brandDialog = new BrandDialog(modifyProductShell);
		String[] results = brandDialog.open();
		// As with the category picker, a shorter result leaves both the box and brandId unchanged.
		if (results.length >= 2) {
			brandText.setText(results[1]);
			brandId = results[0];
		}

	}

	/**
	 * 点击单位
	 */

	private void unitsListener(String id) {

		UnitsDialog unitsDialog = new UnitsDialog(modifyProductShell);
		String[] results = unitsDialog.open();
		// The chosen unit id replaces the stored unit only at save time, and only if it is
		// non-empty.
		if (results.length >= 2) {
			unitsText.setText(results[1]);
			unitsId = results[0];
		}

	}

	/**
	 * 点击供应商
	 */

	private void supplierListener(String id) {
		SupplierDialog supplierDialog = new SupplierDialog(modifyProductShell);
		String[] results = supplierDialog.open();
		// supplierId is applied at save time to the stock-entry record, not to the product row.
		if (results.length >= 2) {
			supplierText.setText(results[1]);
			supplierId = results[0];
		}
	}

	private void createControlButtons() {

		Composite buttonComposite = new Composite(modifyProductShell,
				SWT.NONE);
		buttonComposite.setBounds(250, 350, 180, 70);

		// Being the default button, it also fires when Enter is pressed in a single-line field.
		// Save then closes the shell unless validation fails.
		okButton = new ActionButton(buttonComposite, "confirm");
		okButton.setBounds(0, 0, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		});

		ActionButton cancelButton = new ActionButton(buttonComposite, "cancle");
		cancelButton.setBounds(77, 0, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null values array makes open() return null, which tells the caller the edit
				// was cancelled.
				values = null;
				modifyProductShell.close();
			}
		});

		modifyProductShell.setDefaultButton(okButton);

		// This zero-width label at y=420 exists only so that pack() makes the shell tall enough to
		// leave a margin below the buttons.
		Label label2 = new Label(modifyProductShell, SWT.NULL);
		label2.setBounds(120, 420, 0, 5);
	}

	/**
	 * 校验信息
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private final boolean validate() throws Exception {

		// createLocal and clearThreadLocal bracket the loop, so the validator's thread-local state
		// does not carry over to the next call.
		QuickValidation qvs = new QuickValidation();
		qvs.createLocal();
		// 获取当前类的所有字段
		Field[] fields = this.getClass().getDeclaredFields();

		// The loop does not stop at the first failure, so every annotated field is checked and
		// gets its hint icon. The result is true only if all of them pass.
		boolean result = true;
		for (int i = 0; i < fields.length; i++) {
			// 获取字段的校验注解
			MTBPClientValidator vali = fields[i]
					.getAnnotation(MTBPClientValidator.class);
			if (vali == null) {
				continue;
			}

			// 获取字段名
			String fieldName = fields[i].getName();

			// The map holds one entry, keyed by the field name, whose value is a one-element array
			// with the widget's current text, e.g. {"latestSellPriceText": ["12.50"]}.
			Map paramMap = new HashMap();

			// 获取字段值
			Field field = fields[i];
			// 修改该字段的可存取性
			field.setAccessible(true);
			// A field that is not a Text yields an empty map; it is still passed to the validator.
			if (field.get(this) instanceof Text) {
				paramMap.put(fieldName, new String[] { ((Text) field.get(this))
						.getText() });
			}

			// 调用校验方法
			if (!qvs.validate((Map) paramMap, vali)) {
				result = false;
			}
		}

		// 清除threadlocal中的数据 防止缓存问题
		qvs.clearThreadLocal();
		return result;
	}

	/**
	 * 确定，修改
	 */
	private void save() {

		// On failed validation the method returns with the shell still open. On success it commits
		// and closes the shell. On any exception it rolls back, shows an error and still closes.
		// updateFlag records whether a price row already exists, which decides update versus
		// insert.
		Transaction tran = null;
		boolean updateFlag = true;

		try {
			// 校验
			if (validate()) {
				// The JDBC transaction wraps the session's connection, so commit, rollback and
				// close below act on every write made through this session.
				TransactionFactory transactionFactory = new JdbcTransactionFactory();

				SqlSession session = SessionFactoryHolder.getSessionFactory()
						.openSession();
				tran = transactionFactory.newTransaction(session
						.getConnection());

				// 修改商品表
				MTRBProduct productEntity = new MTRBProduct();

				MTRBProductMapper productService = session.getMapper(MTRBProductMapper.class);

				// 查询商品
				productEntity = productService.selectByPrimaryKey(product
						.getProductId());
				productEntity.setProductName(productNameText.getText());

				// Brand, unit and category are replaced only when a picker returned a non-empty
				// id. A non-numeric id would throw, which leads to the rollback path.
				if (brandId != null && !brandId.equals("")) {
					productEntity.setBrandId(CommonUtil.stringToLong(brandId));
				}
				if (unitsId != null && !unitsId.equals("")) {
					productEntity.setUnitId(Long.valueOf(unitsId));
				}
				productEntity.setSpecification(specificationText.getText());
				if (categoryId != null && !categoryId.equals("")) {
					productEntity.setCategoryId(Long.parseLong(categoryId));
				}
				productEntity.setComment(memoText.getText());
				productEntity.setUpdateTime(new Date());
				productEntity.setUpdateUserId(InformationHelperUtil
						.getEmployee().getUserId());
				productService.updateByPrimaryKeySelective(productEntity);

				// 更新供应商信息 --
				MTRBEnterStock enterStockForUpdate = new MTRBEnterStock();

				MTRBEnterStockMapper enterStockService = session
						.getMapper(MTRBEnterStockMapper.class);

				List<MTRBEnterStock> enterStockList2 = enterStockService
						.selectByProductId(Integer.parseInt(productEntity
								.getProductId() + ""));

				// As when the form was filled, only the first stock-entry record for the product
				// is updated.
				if (enterStockList2 != null && enterStockList2.size() > 0) {
					enterStockForUpdate = enterStockList2.get(0);
				}

				if (supplierId != null && !supplierId.equals("")) {
					enterStockForUpdate
							.setSupplierId(Long.parseLong(supplierId));
				}

				enterStockForUpdate.setUpdateTime(new Date());
				enterStockForUpdate.setUpdateUserId(InformationHelperUtil
						.getEmployee().getUserId());
				enterStockService
						.updateByPrimaryKeySelective(enterStockForUpdate);

				// 更新价格信息表 MTRB_PRODUCT_PRICE AS PP
				MTRBProductPrice priceEntity = new MTRBProductPrice();
				MTRBProductPriceMapper priceService = session
						.getMapper(MTRBProductPriceMapper.class);
				priceEntity = priceService.selectByProductId(productEntity
						.getProductId());

				// With no price row, a new one is built with the product's keys and a customer
				// price of 0, and updateFlag is set to false so it is inserted rather than
				// updated.
				if (priceEntity == null) {
					priceEntity = new MTRBProductPrice();
					priceEntity.setProductId(productEntity.getProductId());
					priceEntity.setBusinessId(productEntity.getBusinessId());
					priceEntity.setShopId(productEntity.getShopId());
					priceEntity.setCustomerPrice(new BigDecimal(0));
					priceEntity.setInsertData();
					updateFlag = false;
				}
				// validate() has already checked both prices against the money rules. For example,
				// "12.50" becomes BigDecimal 12.50; text that does not parse throws
				// NumberFormatException and triggers the rollback.
				priceEntity.setLatestPurchasePrice(new BigDecimal(
						latestPurchasePriceText.getText()));
				priceEntity.setLatestSalePrice(new BigDecimal(latestSellPriceText
						.getText()));
				priceEntity.setUpdateTime(new Date());
				priceEntity.setUpdateUserId(InformationHelperUtil
						.getEmployee().getUserId());

				if (updateFlag) {
					priceService.updateByPrimaryKeySelective(priceEntity);
				} else {
					priceService.insert(priceEntity);
				}

				// A non-null array returned from open() is what tells the caller the save went
				// through.
				values = new String[8];

				MTRBUnits unitsEntity = new MTRBUnits();
				MTRBUnitsMapper unitsService = session
						.getMapper(MTRBUnitsMapper.class);
				unitsEntity = unitsService.selectByPrimaryKey(productEntity.getUnitId());
				// A missing unit is replaced by one with an empty name instead of null.
				if (unitsEntity == null) {
					unitsEntity = new MTRBUnits();
					unitsEntity.setUnitName("");
				}

				// 生成修改商品信息日志
				CommonService.getInstance().insertOperateLog(
						session,
						"修改了 " + product.getProductName() + "（"
								+ productEntity.getProductId() + "）商品信息。",
						OperateLogType.MODIFY_PRODUCT);

				// The commit happens only after every write above; an exception at any earlier
				// step skips it and goes to the rollback.
				tran.commit();
			} else {
				// 校验未通过时保持对话框打开
				return;
			}

		} catch (Exception e1) {

			// tran is still null when the failure came before the transaction was created, so
			// there is nothing to roll back.
			if (tran != null) {
				try {
					tran.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			e1.printStackTrace();
			CommonUtil.showWarnMessage(
					SWT.ICON_ERROR | SWT.YES,
					"错误",
					PropertiesUtil
							.getString("mtbp.client.syserror"));
		} finally {

			// This runs on every path, including the early return after failed validation, when
			// tran is null and nothing is closed.
			try {
				if (tran != null) {
					tran.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}

		// 关闭对话框
		modifyProductShell.close();
	}

	/**
	 * Returns null after cancel, or when save failed before the array was created.
	 */
	public String[] getValues() {
		return values;
	}

	public MTRBProduct getProduct() {
		return product;
	}

	/**
	 * Must be called before open(), because widget creation reads this product and attaches its
	 * stock entry to it.
	 */
	public void setProduct(MTRBProduct product) {
		this.product = product;
	}

	public MTRBInventory getInventory() {
		return inventory;
	}

	public void setInventory(MTRBInventory inventory) {
		this.inventory = inventory;
	}

	public MTRBProductPrice getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(MTRBProductPrice productPrice) {
		this.productPrice = productPrice;
	}

}
