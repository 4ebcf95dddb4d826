/*
 * Shows a modal SWT dialog that splits units of one stocked product into up to ten output
 * products, then writes the result through MyBatis mappers. open builds an upper part and a lower
 * part, then returns "ok" or an empty string once the shell is disposed. The upper part holds the
 * source barcode, the quantity and read-only name and prices, prefilled from the product given to
 * setProduct. The add and delete buttons grow or shrink the output rows, tracked by the counter i
 * and the ten-slot widget arrays. Confirming validates, asks, then runs one JDBC transaction that
 * lowers source stock, restocks or creates each output product, and logs before committing.
 */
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
  * 拆分商品界面
  */
public class SplitProductDialog extends BaseDialog {
	/**
	 * Modal shell without native trim that owns every widget; disposing it ends the event loop in
	 * open.
	 */
	private Shell splitProductShell;
    //确认按钮
    private ActionButton okButton;
    //拼装按钮
    private ActionButton assembleButton;
    private Display display;
    /**
     * Container for the lower part; output rows are added to and removed from it, and it is laid
     * out again after each change.
     */
    private Composite refreshLayoutParent;
    /**
     * Set only to null here, by the cancel button; setValues copies into it element by element, so
     * it must already hold an array when setValues is called.
     */
    private String[] values;
    /**
     * Must be set through setProduct before open, with inventory and product price filled, because
     * the upper part reads them. Every lookup later replaces it with a query probe or result, so
     * it is shared scratch state rather than a fixed input.
     */
    private MTRBProduct product;
    /**
     * Records built and inserted by okButtonListen for each output product; nothing reads them
     * again after the insert.
     */
    private MTRBInventory inventory;
    private MTRBProductPrice productPrice;
    private MTRBEnterStock enterStockForInsert;
    private MTRBLeaveStock leaveStockForInsert;
    private MTRBGroupedDetail groupedDetail;

    /**
     * Each annotation names the field, a display label and space-separated rule names: required,
     * plus validate_digits on quantities and validate_money on prices. The CLabel beside the field
     * is put into QuickValidation.labels under the same key as input.
     */
    @MTBPClientValidator(value="productStoreBarcodeText,店内码,required ", input="productStoreBarcodeText", display="icon")
    private Text productStoreBarcodeText;
    private CLabel productStoreBarcodeCLabel;
    
    @MTBPClientValidator(value="productNameText,商品名称,required ", input="productNameText", display="icon")
    private Text productNameText;
    private CLabel productNameCLabel;
    
    @MTBPClientValidator(value="productNumText,数量,required validate_digits ", input="productNumText", display="icon")
    private Text productNumText;
    private CLabel productNumCLabel;
    
    @MTBPClientValidator(value="productCostPriceText,进价,required validate_money ", input="productCostPriceText", display="icon")
    private Text productCostPriceText;
    private CLabel productCostPriceCLabel;
    
    @MTBPClientValidator(value="productPriceText,零售价,required validate_money ", input="productPriceText", display="icon")
    private Text productPriceText;
    private CLabel productPriceCLabel;
    List<Text> barCodeTextControlList;
    List<CLabel> barCodeCLabelControlList;

    
    /**
     * Row 0 name field of the lower part; nameText, countText, costPriceText and priceText are the
     * widgets used directly for row 0.
     */
    @MTBPClientValidator(value="nameText,品名,required ", input="nameText", display="icon")
    private Text nameText;
    
    /**
     * The numbered names such as nameText1 are the same keys that refreshLayoutComposite uses for
     * the widgets of added rows in autoTextControlMap, the map okButtonListen passes to
     * CommonUtil.validate.
     */
    @MTBPClientValidator(value="nameText1,品名,required ", input="nameText1", display="icon")
    private Text nameText1;
    
    @MTBPClientValidator(value="nameText2,品名,required ", input="nameText2", display="icon")
    private Text nameText2;
    
    @MTBPClientValidator(value="nameText3,品名,required ", input="nameText3", display="icon")
    private Text nameText3;
    
    @MTBPClientValidator(value="nameText4,品名,required ", input="nameText4", display="icon")
    private Text nameText4;
    
    @MTBPClientValidator(value="nameText5,品名,required ", input="nameText5", display="icon")
    private Text nameText5;
    
    @MTBPClientValidator(value="nameText6,品名,required ", input="nameText6", display="icon")
    private Text nameText6;
    
    @MTBPClientValidator(value="nameText7,品名,required ", input="nameText7", display="icon")
    private Text nameText7;
    
    @MTBPClientValidator(value="nameText8,品名,required ", input="nameText8", display="icon")
    private Text nameText8;
    
    @MTBPClientValidator(value="nameText9,品名,required ", input="nameText9", display="icon")
    private Text nameText9;
    
    /**
     * Nine-entry lists filled in createControlButtons from the numbered fields;
     * refreshLayoutComposite reads entry j-1 when it builds row j.
     */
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

    @MTBPClientValidator(value="countText,拆分数量,required validate_digits ", input="countText", display="icon")
    private Text countText;
    
    @MTBPClientValidator(value="countText1,拆分数量,required validate_digits ", input="countText1", display="icon")
    private Text countText1;
    
    @MTBPClientValidator(value="countText2,拆分数量,required validate_digits ", input="countText2", display="icon")
    private Text countText2;
    
    @MTBPClientValidator(value="countText3,拆分数量,required validate_digits ", input="countText3", display="icon")
    private Text countText3;
    
    @MTBPClientValidator(value="countText4,拆分数量,required validate_digits ", input="countText4", display="icon")
    private Text countText4;
    
    @MTBPClientValidator(value="countText5,拆分数量,required validate_digits ", input="countText5", display="icon")
    private Text countText5;
    
    @MTBPClientValidator(value="countText6,拆分数量,required validate_digits ", input="countText6", display="icon")
    private Text countText6;
    
    @MTBPClientValidator(value="countText7,拆分数量,required validate_digits ", input="countText7", display="icon")
    private Text countText7;
    
    @MTBPClientValidator(value="countText8,拆分数量,required validate_digits ", input="countText8", display="icon")
    private Text countText8;
    
    @MTBPClientValidator(value="countText9,拆分数量,required validate_digits ", input="countText9", display="icon")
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
    
    @MTBPClientValidator(value="costPriceText,进价,required validate_money ", input="costPriceText", display="icon")
    private Text costPriceText;
    
    @MTBPClientValidator(value="costPriceText1,进价,required validate_money ", input="costPriceText1", display="icon")
    private Text costPriceText1;
    
    @MTBPClientValidator(value="costPriceText2,进价,required validate_money ", input="costPriceText2", display="icon")
    private Text costPriceText2;
    
    @MTBPClientValidator(value="costPriceText3,进价,required validate_money ", input="costPriceText3", display="icon")
    private Text costPriceText3;
    
    @MTBPClientValidator(value="costPriceText4,进价,required validate_money ", input="costPriceText4", display="icon")
    private Text costPriceText4;
    
    @MTBPClientValidator(value="costPriceText5,进价,required validate_money ", input="costPriceText5", display="icon")
    private Text costPriceText5;
    
    @MTBPClientValidator(value="costPriceText6,进价,required validate_money ", input="costPriceText6", display="icon")
    private Text costPriceText6;
    
    @MTBPClientValidator(value="costPriceText7,进价,required validate_money ", input="costPriceText7", display="icon")
    private Text costPriceText7;
    
    @MTBPClientValidator(value="costPriceText8,进价,required validate_money ", input="costPriceText8", display="icon")
    private Text costPriceText8;
    
    @MTBPClientValidator(value="costPriceText9,进价,required validate_money ", input="costPriceText9", display="icon")
    private Text costPriceText9;
    
    List<Text> costPriceTextControlList;
    List<CLabel> costPriceCLabelControlList;
    private CLabel costPriceCLabel1;
    private CLabel costPriceCLabel2;
    private CLabel costPriceCLabel3;
    private CLabel costPriceCLabel4;
    private CLabel costPriceCLabel5;
    private CLabel costPriceCLabel6;
    private CLabel costPriceCLabel7;
    private CLabel costPriceCLabel8;
    private CLabel costPriceCLabel9;
    
    private CLabel costPriceCLabel;
    
    @MTBPClientValidator(value="priceText,零售价,required validate_money ", input="priceText", display="icon")
    private Text priceText;
    
    @MTBPClientValidator(value="priceText1,零售价,required validate_money ", input="priceText1", display="icon")
    private Text priceText1;
    
    @MTBPClientValidator(value="priceText2,零售价,required validate_money ", input="priceText2", display="icon")
    private Text priceText2;
    
    @MTBPClientValidator(value="priceText3,零售价,required validate_money ", input="priceText3", display="icon")
    private Text priceText3;
    
    @MTBPClientValidator(value="priceText4,零售价,required validate_money ", input="priceText4", display="icon")
    private Text priceText4;
    
    @MTBPClientValidator(value="priceText5,零售价,required validate_money ", input="priceText5", display="icon")
    private Text priceText5;
    
    @MTBPClientValidator(value="priceText6,零售价,required validate_money ", input="priceText6", display="icon")
    private Text priceText6;
    
    @MTBPClientValidator(value="priceText7,零售价,required validate_money ", input="priceText7", display="icon")
    private Text priceText7;
    
    @MTBPClientValidator(value="priceText8,零售价,required validate_money ", input="priceText8", display="icon")
    private Text priceText8;
    
    @MTBPClientValidator(value="priceText9,零售价,required validate_money ", input="priceText9", display="icon")
    private Text priceText9;
    
    List<Text> priceTextControlList;
    List<CLabel> priceCLabelControlList;
    private CLabel priceCLabel1;
    private CLabel priceCLabel2;
    private CLabel priceCLabel3;
    private CLabel priceCLabel4;
    private CLabel priceCLabel5;
    private CLabel priceCLabel6;
    private CLabel priceCLabel7;
    private CLabel priceCLabel8;
    private CLabel priceCLabel9;
    
    private CLabel priceCLabel;
    
    List<ActionButton> barCodeButtonControlList;
    
    /**
     * Number of output rows currently shown, row 0 included. It starts at 1; the add button raises
     * it to at most 10 and the delete button lowers it to no less than 1. okButtonListen processes
     * rows 0 to i-1.
     */
    int i = 1;
    /**
     * Ten slots indexed by row number: slot 0 holds the row from createInventoryPartControl, slots
     * 1 to 9 rows from refreshLayoutComposite. After a delete a slot keeps its disposed widget
     * until that row is built again.
     */
    Text[] nameTextControl=new Text[10];
    Text[] countTextControl=new Text[10];
    Text[] priceTextControl=new Text[10];
    Text[] costPriceTextControl=new Text[10];
    /**
     * Labels and icon labels of each added row, kept so delLayoutComposite can dispose the whole
     * row; slot 0 is never filled because row 0 cannot be deleted.
     */
    Label[] nameLabelArray=new Label[10];
    CLabel[] nameValidateMsgCLabelArray=new CLabel[10];
    Label[] countLabelArray=new Label[10];
    CLabel[] countValidateMsgCLabelArray=new CLabel[10];
    Label[] priceLabelArray=new Label[10];
    Label[] costPriceLabelArray=new Label[10];
    CLabel[] priceValidateMsgCLabelArray=new CLabel[10];
    CLabel[] costPriceValidateMsgCLabelArray=new CLabel[10];
    /**
     * Maps keys such as countText3 to the widget of added row 3, and to null once that row is
     * deleted; passed to CommonUtil.validate together with this dialog.
     */
    Map<String, Text> autoTextControlMap = new HashMap<String, Text>();
    
    //商品分组明细数据集合
    List<MTRBGroupedDetail> groupedDetailList;
    /**
     * Collects one piece of log text per output product, for example 4件Name(12),; every failure
     * path resets it to empty.
     */
    private String result ="";
    
    /**
     * Id of the source product, kept because product is reused for the output products before the
     * operation log is written.
     */
    private long splitProductId = 0;
    
    /**
     * Value returned by open: empty unless the confirm handler finishes without an exception,
     * which sets it to ok.
     */
    private String clickButton = "";
    
    //错误信息展示
    private ErrorMessageLabel errorMsgLable;
    
    

	/**
	 * Creates the shell only; widgets are built in open. The 710 by 700 size is used for centering
	 * in open, before pack replaces it with the size the children need.
	 */
	public SplitProductDialog(Shell parent) {
		super(parent);
		splitProductShell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		splitProductShell.setText(PropertiesUtil
				.getString("SplitProductDialog.shellText"));
		splitProductShell.setSize(710, 700);
		splitProductShell.setImage(ImageLoader.load(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
	}

	/**
	 * 弹出对话框
	 */
	public String open() {
		// The shell has no native trim because of SWT.NO_TRIM, so the title text is also handed to
		// ShellTitleBar.
		new ShellTitleBar(splitProductShell, PropertiesUtil
				.getString("SplitProductDialog.shellText"));
		// Centers horizontally and places the shell 100 pixels below vertical center. Example: a
		// 1920 by 1080 client area gives x = (1920 - 710) / 2 = 605 and y = (1080 - 700) / 2 + 100
		// = 290.
		splitProductShell
				.setLocation(
						(splitProductShell.getDisplay().getClientArea().width - splitProductShell
								.getBounds().width) / 2,
						(splitProductShell.getDisplay().getClientArea().height - splitProductShell
								.getBounds().height)
								/ 2 + 100);

		// 加载控件
		createTextWidgets();

		// 加载控件
		createControlButtons();

		// pack sizes the shell to the extent of its absolutely placed children; the empty label
		// from createControlButtons sets the bottom edge.
		splitProductShell.pack();
		splitProductShell.open();

		Display display = splitProductShell.getDisplay();
		// Runs the event loop until cancel or okButtonListen disposes the shell; clickButton is
		// read only after that.
		while (!splitProductShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return clickButton;
	}
	
	//创建Text控件
	private void createTextWidgets(){
		//创建上半部分控件
		createProductInfoPartControl();
		
		//创建下半部分控件
		createInventoryPartControl();
	}
	//创建上半部分控件
	private void createProductInfoPartControl() {
		// Separator heading for the source product section.
		Label thisLabel = new Label(splitProductShell, SWT.NONE);
		thisLabel.setText(PropertiesUtil
				.getString("SplitProductDialog.sectionBefore"));
		// Gives the label the CSS id SeparatorLabel so the e4 CSS styling can target it.
		thisLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		thisLabel.setBounds(10, 40, 280, 20);
		
		Label productBarcodeLabel = new Label(splitProductShell, SWT.NONE);
		productBarcodeLabel.setText(PropertiesUtil.getString("SplitProductDialog.productBarcodeLabel"));
		productBarcodeLabel.setAlignment(SWT.RIGHT);
		productBarcodeLabel.setBounds(10, 70, 80, 20);
		
		// Editable store barcode, up to 14 characters, prefilled from the product passed to
		// setProduct; Enter in this field loads another product.
		productStoreBarcodeText= new Text(splitProductShell, SWT.BORDER);
		productStoreBarcodeText.setTextLimit(14);
		productStoreBarcodeText.setText(getProduct().getStoreBarcode());
		productStoreBarcodeText.setBounds(90,70,150, 20);
		productStoreBarcodeCLabel = new CLabel(splitProductShell, SWT.NONE);
		productStoreBarcodeCLabel.setBounds(240,70,30,20);
		// Registers the icon label under the key used by this field's annotation, so its
		// validation feedback appears beside it.
		QuickValidation.labels.put("productStoreBarcodeText", productStoreBarcodeCLabel);
		
		productStoreBarcodeText.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent event) {
				// Acts only on release of Return or keypad Enter with non-empty text, so typing
				// characters triggers no database lookups.
				if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)
						&& productStoreBarcodeText.getText() != null
						&& !"".equals(productStoreBarcodeText.getText())) {

					try {
						productBarCodeMouseMoveListener(
								productStoreBarcodeText.getText(),
								productStoreBarcodeText, productNameText,
								productNumText, productCostPriceText,
								productPriceText);
					} catch (SQLException e) {
						// On a database error the fields keep their previous values and a generic
						// error box is shown.
						CommonUtil.showWarnMessage(SWT.ICON_ERROR,
								"错误",
								PropertiesUtil.getString("mtbp.client.syserror"));
						e.printStackTrace();
					}
				}
			}

			@Override
			public void keyPressed(KeyEvent arg0) {
			}
		});
		
		Label productNameLabel = new Label(splitProductShell, SWT.NONE);
		productNameLabel.setText(PropertiesUtil.getString("SplitProductDialog.productNameLabel"));
		productNameLabel.setBounds(380, 70,40,20);
		productNameText= new Text(splitProductShell, SWT.BORDER);
		productNameText.setText((getProduct().getProductName()));
		productNameText.setBounds(420, 70,150, 20);
		productNameCLabel = new CLabel(splitProductShell, SWT.NONE);
		productNameCLabel.setBounds(570, 70, 30, 20);
		QuickValidation.labels.put("productNameText", productNameCLabel);
		// Name, purchase price and sale price are display only; barcode and quantity are the only
		// inputs of the upper part.
		productNameText.setEnabled(false);
		
		Label productNumLabel = new Label(splitProductShell, SWT.NONE);
		productNumLabel.setText(PropertiesUtil.getString("SplitProductDialog.productNumLabel"));
		productNumLabel.setBounds(52, 100,38,20);
		productNumLabel.setAlignment(SWT.RIGHT);
		// Quantity to split, prefilled with the current stock. The 9-character limit keeps any
		// digit string within int range (999,999,999 is below 2,147,483,647), which matters
		// because okButtonListen parses it with Integer.parseInt.
		productNumText= new Text(splitProductShell, SWT.BORDER);
		productNumText.setTextLimit(9);
		productNumText.setText(CommonUtil.BigDecimalToString(getProduct().getInventory().getInventoryCount()));
		productNumText.setBounds(90, 100,150, 20);
		productNumCLabel = new CLabel(splitProductShell, SWT.NONE);
		productNumCLabel.setBounds(240, 100,30,20);
		QuickValidation.labels.put("productNumText", productNumCLabel);
		
		Label productCostPriceLabel = new Label(splitProductShell, SWT.NONE);
		productCostPriceLabel.setText(PropertiesUtil.getString("SplitProductDialog.productCostPriceLable"));
		productCostPriceLabel.setAlignment(SWT.RIGHT);
		productCostPriceLabel.setBounds(368, 100,50,20);
		productCostPriceText= new Text(splitProductShell, SWT.BORDER);
		productCostPriceText.setTextLimit(11);
		productCostPriceText.setText(CommonUtil.BigDecimalToString(getProduct().getProductPrice().getLatestPurchasePrice()));
		productCostPriceText.setBounds(420, 100,150,20);
		productCostPriceCLabel = new CLabel(splitProductShell, SWT.NONE);
		QuickValidation.labels.put("productCostPriceText", productCostPriceCLabel);
		productCostPriceCLabel.setBounds(570, 100,30,20);
		productCostPriceText.setEnabled(false);
		
		Label productPriceLabel = new Label(splitProductShell, SWT.NONE);
		productPriceLabel.setText(PropertiesUtil.getString("SplitProductDialog.productPriceLable"));
		productPriceLabel.setBounds(40, 130,50,20);
		productPriceLabel.setAlignment(SWT.RIGHT);
		productPriceText= new Text(splitProductShell, SWT.BORDER);
		productPriceText.setTextLimit(11);
		productPriceText.setText(CommonUtil.BigDecimalToString(getProduct().getProductPrice().getLatestSalePrice()));
		productPriceText.setBounds(90,130,150,20);
		productPriceCLabel = new CLabel(splitProductShell, SWT.NONE);
		productPriceCLabel.setBounds(240, 130,30,20);
		QuickValidation.labels.put("productPriceText", productPriceCLabel);
		productPriceText.setEnabled(false);
	}
	
	
	/**
	 * Looks up the typed code as both barcode and store barcode for the employee's business and
	 * first shop. It then fills the five upper fields: one match is loaded directly, several open
	 * a chooser, none clears them. The product field is replaced by a new probe at the start, so
	 * the product given to setProduct is no longer held after a scan.
	 */
	@Inject
	private void productBarCodeMouseMoveListener(String productStoreBarcodeText, Text productStoreBarcodeText1, 
			Text productNameText,Text productNumText, Text productCostPriceText, Text productPriceText)
			throws SQLException {
		product = new MTRBProduct();
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory()
				.openSession();
		MTRBProductMapper productMapper = sqlSession
				.getMapper(MTRBProductMapper.class);
		product.setBusinessId(InformationHelperUtil.getEmployee()
				.getBusinessId());

		// With no shops the probe falls back to shop id 1; the query below uses productInfo, not
		// this probe.
		if (InformationHelperUtil.getEmployee().getShopList().size() > 0) {
			product.setShopId(InformationHelperUtil.getEmployee().getShopList()
					.get(0).getShopId());
		} else {
			product.setShopId((long) 1);
		}
		product.setStoreBarcode(productStoreBarcodeText);
		
		
		// The query matches the typed text against barcode and store barcode alike, which is how
		// several products can come back for one code.
		MTRBProduct productInfo = new MTRBProduct();
		productInfo.setBusinessId(InformationHelperUtil.getEmployee()
				.getBusinessId());
		productInfo.setBarcode(productStoreBarcodeText);
		productInfo.setStoreBarcode(productStoreBarcodeText);
		productInfo.setShopId(InformationHelperUtil.getEmployee().getShopList()
				.get(0).getShopId());
		List<MTRBProduct> returnProductList = productMapper.selectProductByBarcode(productInfo);
		
		if(returnProductList!=null&&returnProductList.size()==1){
			scanningProduct(returnProductList.get(0),productStoreBarcodeText1, productNameText, productNumText, productCostPriceText, productPriceText);
			// Focuses the quantity and selects all of it, so the next typed digits replace the
			// stock count.
			this.productNumText.setFocus();
			this.productNumText.setSelection(0, this.productNumText.getText().length());
			
		}else if(returnProductList!=null&&returnProductList.size()>1){
			scanningManyProduct(productStoreBarcodeText,productStoreBarcodeText1, productNameText, productNumText, productCostPriceText, productPriceText);
			this.productNumText.setFocus();
			this.productNumText.setSelection(0, this.productNumText.getText().length());
			
		}else{
			// No match or a null list: name cleared, quantity 0 and both prices 0.00.
			this.productNameText.setText("");
			this.productNumText.setText("0");
			this.productPriceText.setText("0.00");
			this.productCostPriceText.setText("0.00");
		}
		
		// Each lookup opens its own session and closes it once the fields are updated.
		sqlSession.close();
	}
	
	/**
	 * Re-reads the one matched product through selectProductInfoByBusinessIdAndStoreBarCode and
	 * copies store barcode, name, stock count and both prices into the given fields. The code
	 * reads inventory and price from the result, so the result is expected to carry both.
	 */
	private void scanningProduct(MTRBProduct returnProduct, Text productStoreBarcodeText, Text productNameText,Text productNumText, Text productCostPriceText, Text productPriceText) {
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory()
				.openSession();
		MTRBProductMapper productMapper = sqlSession
				.getMapper(MTRBProductMapper.class);
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("product", returnProduct);
		MTRBProduct returnProductInfo = productMapper.selectProductInfoByBusinessIdAndStoreBarCode(parameters);
		// A result without a product name is treated like no result.
		if(returnProductInfo!=null&&!"".equals(returnProductInfo)&&returnProductInfo.getProductName()!=null){
			productStoreBarcodeText.setText(returnProductInfo.getStoreBarcode());
			productNameText.setText(returnProductInfo.getProductName());
			productNumText.setText(CommonUtil.digitalToString(returnProductInfo.getInventory().getInventoryCount()));
			productCostPriceText.setText(CommonUtil.BigDecimalToString(returnProductInfo.getProductPrice().getLatestPurchasePrice()));
		    productPriceText.setText(CommonUtil.BigDecimalToString(returnProductInfo.getProductPrice().getLatestSalePrice()));
			
		}else{
			// The caller passes the dialog's own upper fields, so writing through this reaches the
			// same widgets as the parameters above.
			this.productNameText.setText("");
			this.productNumText.setText("0");
			this.productPriceText.setText("0.00");
			this.productCostPriceText.setText("0.00");
		}
		
		sqlSession.close();
	}
	
	/**
	 * Lets the user pick one of several products sharing a barcode: SelectProductDialog opens with
	 * that barcode, and the first element of its result is the chosen store barcode. The product
	 * is then read by barcode plus store barcode and copied into the fields. A null result means
	 * no lookup, and the fields keep their contents.
	 */
	private void scanningManyProduct(String barCode, Text productStoreBarcodeText, Text productNameText,Text productNumText, Text productCostPriceText, Text productPriceText) {
		SelectProductDialog selectProductDialog = new SelectProductDialog(splitProductShell);
		selectProductDialog.barCode = barCode;
		String[] selectProduct = selectProductDialog.open();
		String shopBarCode = "";
		if (selectProduct != null && !selectProduct.equals("")) {
			shopBarCode = selectProduct[0];
			
			SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBProduct returnProduct = new MTRBProduct();
			MTRBProductMapper productMapper = sqlSession.getMapper(MTRBProductMapper.class);
			returnProduct.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			returnProduct.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
			// Setting both the scanned barcode and the chosen store barcode narrows the lookup to
			// the picked item.
			returnProduct.setBarcode(barCode);
			returnProduct.setStoreBarcode(shopBarCode);
			
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("product", returnProduct);
			MTRBProduct returnProductInfo = productMapper.selectProductInfoByBusinessIdAndStoreBarCode(parameters);
			if(returnProductInfo!=null&&!"".equals(returnProductInfo)&&returnProductInfo.getProductName()!=null){
				productStoreBarcodeText.setText(returnProductInfo.getStoreBarcode());
				productNameText.setText(returnProductInfo.getProductName());
				productNumText.setText(CommonUtil.digitalToString(returnProductInfo.getInventory()
						.getInventoryCount()));
				productCostPriceText.setText(CommonUtil.BigDecimalToString(returnProductInfo.getProductPrice().getLatestPurchasePrice()));
			    productPriceText.setText(CommonUtil.BigDecimalToString(returnProductInfo.getProductPrice().getLatestSalePrice()));
		
			}else{
				this.productNameText.setText("");
				this.productNumText.setText("0");
				this.productPriceText.setText("0.00");
				this.productCostPriceText.setText("0.00");
			}
			
			sqlSession.close();
		}
	}
	
	//创建下半部分控件
	private void createInventoryPartControl() {
		// Lower part at y 140, 700 by 360. Rows sit 30 pixels apart from y 65, so row 9 ends at 65
		// + 30 * 9 + 20 = 355, inside that height.
		refreshLayoutParent = new Composite(splitProductShell, SWT.NONE);
		refreshLayoutParent.setBounds(1,140,700,360);
		
		Label secondLabel = new Label(refreshLayoutParent, SWT.NONE);
		secondLabel.setText(PropertiesUtil.getString("SplitProductDialog.sectionAfter"));
		secondLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		secondLabel.setBounds(10,20,280,20);	
		
		// Shows inline errors from okButtonListen such as a failed lookup or short stock; cleared
		// at the start of each confirm.
		errorMsgLable = new ErrorMessageLabel(refreshLayoutParent, SWT.NULL, 3);
		errorMsgLable.getControl().setBounds(10, 40, 200, 20);
		
		Label firstLeftLabel = new Label(refreshLayoutParent, SWT.NONE);
		firstLeftLabel.setText(PropertiesUtil.getString("SplitProductDialog.nameLabel"));
		firstLeftLabel.setAlignment(SWT.RIGHT);
		firstLeftLabel.setBounds(20,65,40,20);
		// Row 0 is built here with the annotated fields; rows 1 to 9 get fresh widgets from
		// refreshLayoutComposite.
		nameText= new Text(refreshLayoutParent, SWT.BORDER);
		nameText.setTextLimit(50);
		nameText.setBounds(60,65,120, 20);
		nameCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		QuickValidation.labels.put("nameText", nameCLabel);
		nameCLabel.setBounds(180, 65, 30, 20);
		
		Label firstRightLabel = new Label(refreshLayoutParent, SWT.NONE);
		firstRightLabel.setText(PropertiesUtil.getString("SplitProductDialog.countLabel"));
		firstRightLabel.setAlignment(SWT.RIGHT);
		firstRightLabel.setBounds(220,65,60,20);
		countText= new Text(refreshLayoutParent, SWT.BORDER);
		countText.setTextLimit(9);
		countText.setBounds(280,65,70,20);
		countCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		QuickValidation.labels.put("countText", countCLabel);
		countCLabel.setBounds(350, 65, 30, 20);
		
		Label secondLeftLabel = new Label(refreshLayoutParent, SWT.NONE);
		secondLeftLabel.setText(PropertiesUtil.getString("SplitProductDialog.costPriceLabel"));
		secondLeftLabel.setBounds(390, 65,35,20);
		costPriceText= new Text(refreshLayoutParent, SWT.BORDER);
		costPriceText.setTextLimit(11);
		costPriceText.setBounds(425,65,70,20);
		costPriceCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		QuickValidation.labels.put("costPriceText", costPriceCLabel);
		costPriceCLabel.setBounds(495, 65,30,20);
		
		Label secondRightLabel = new Label(refreshLayoutParent, SWT.NONE);
		secondRightLabel.setBounds(525,65,45,20);
		secondRightLabel.setText(PropertiesUtil.getString("SplitProductDialog.priceLabel"));
		priceText= new Text(refreshLayoutParent, SWT.BORDER);
		priceText.setTextLimit(11);
		priceText.setBounds(570,65,70,20);
		priceCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		priceCLabel.setBounds(640, 65,30,20);
		QuickValidation.labels.put("priceText", priceCLabel);
		
		
		// Row 0 goes into slot 0 of the row arrays so okButtonListen can loop over rows 0 to i-1
		// the same way.
		nameTextControl[0]=nameText;
		countTextControl[0]=countText;
		priceTextControl[0]=priceText;
		costPriceTextControl[0]=costPriceText;
		
		// Lays out the container again so the newly placed children are shown.
		refreshLayoutParent.layout(true);
		
	}
	
	
	//创建取消、确定按钮
	private void createControlButtons(){
		// These lists are read by position in refreshLayoutComposite; each holds nine entries, one
		// for each of rows 1 to 9.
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
		
		costPriceTextControlList = new ArrayList<Text>();
		costPriceTextControlList.add(costPriceText1);
		costPriceTextControlList.add(costPriceText2);
		costPriceTextControlList.add(costPriceText3);
		costPriceTextControlList.add(costPriceText4);
		costPriceTextControlList.add(costPriceText5);
		costPriceTextControlList.add(costPriceText6);
		costPriceTextControlList.add(costPriceText7);
		costPriceTextControlList.add(costPriceText8);
		costPriceTextControlList.add(costPriceText9);
		
		costPriceCLabelControlList = new ArrayList<CLabel>();
		costPriceCLabelControlList.add(costPriceCLabel1);
		costPriceCLabelControlList.add(costPriceCLabel2);
		costPriceCLabelControlList.add(costPriceCLabel3);
		costPriceCLabelControlList.add(costPriceCLabel4);
		costPriceCLabelControlList.add(costPriceCLabel5);
		costPriceCLabelControlList.add(costPriceCLabel6);
		costPriceCLabelControlList.add(costPriceCLabel7);
		costPriceCLabelControlList.add(costPriceCLabel8);
		costPriceCLabelControlList.add(costPriceCLabel9);
		
		priceTextControlList = new ArrayList<Text>();
		priceTextControlList.add(priceText1);
		priceTextControlList.add(priceText2);
		priceTextControlList.add(priceText3);
		priceTextControlList.add(priceText4);
		priceTextControlList.add(priceText5);
		priceTextControlList.add(priceText6);
		priceTextControlList.add(priceText7);
		priceTextControlList.add(priceText8);
		priceTextControlList.add(priceText9);
		
		priceCLabelControlList = new ArrayList<CLabel>();
		priceCLabelControlList.add(priceCLabel1);
		priceCLabelControlList.add(priceCLabel2);
		priceCLabelControlList.add(priceCLabel3);
		priceCLabelControlList.add(priceCLabel4);
		priceCLabelControlList.add(priceCLabel5);
		priceCLabelControlList.add(priceCLabel6);
		priceCLabelControlList.add(priceCLabel7);
		priceCLabelControlList.add(priceCLabel8);
		priceCLabelControlList.add(priceCLabel9);
		
		
		// Adds output row i and then counts it; at i = 10 a click does nothing, so only rows 0 to
		// 9 can exist. Example: with i at 1, row 1 is built at y 95 and i becomes 2.
		assembleButton = new ActionButton(splitProductShell, "assembleBefore");
		assembleButton.setBounds(150, 510, 72, 22);		
		assembleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				try {
					if(i<10){
						refreshLayoutComposite(i);
						i++;
					}
				} catch (Exception e) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES,
							"错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					e.printStackTrace();
				}
			}
		});
		
		
		// Deletes the last added row, i-1, only while that is above 0, so row 0 stays. Example:
		// with i at 3, row 2 is disposed and i becomes 2.
		ActionButton addButton = new ActionButton(splitProductShell, "deleteProduct");
		addButton.setBounds(242, 510, 72, 22);		
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				try {
					if(i-1>0){
						delLayoutComposite(i-1);
						i--;
					}
				} catch (Exception e) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR,
							"错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					e.printStackTrace();
				}
			}
		});
		
		okButton = new ActionButton(splitProductShell, "smallDefine");
		okButton.setBounds(334, 510, 72, 22);		
		// ok is recorded whenever okButtonListen returns normally, including its early returns; an
		// exception shows a generic error and leaves clickButton unchanged.
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				try {
					okButtonListen();
					clickButton = "ok";
				} catch (Exception e) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR,
							"错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					e.printStackTrace();
				}
			}
		});
		
		ActionButton cancelButton = new ActionButton(splitProductShell, "smallCancle");
		cancelButton.setBounds(424, 510, 72, 22);		
		// Closes without touching the database: values becomes null and clickButton keeps its
		// current value.
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				values = null;
				splitProductShell.close();
			} 
		});
		// Zero-width label ending at y 545 that makes pack leave a margin below the buttons, which
		// end at y 532.
		Label emptyLabel = new Label(splitProductShell, SWT.NONE);
		emptyLabel.setBounds(120, 540,0,5);

	}
	
	
	/**
	 * Validates, asks for confirmation, then splits inside one transaction. It takes the quantity
	 * out of the source product's stock and adds quantity times row count to each output product,
	 * with stock movements, grouping details and an operation log. Inline errors return early and
	 * keep the dialog open. A declined confirmation, a commit or an unexpected error ends in
	 * closing the shell.
	 */
	private void okButtonListen() throws Exception {
		errorMsgLable.setMessage(""); 
		// Validation covers this dialog's annotated fields and the added rows held in
		// autoTextControlMap; on failure nothing is written and the dialog stays open.
		boolean validationFlag = CommonUtil.validate(this, autoTextControlMap);
		if( validationFlag == false ){
			return;
		}
		
		MessageBox messageBox = new MessageBox(splitProductShell,
				SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
		messageBox
				.setText(PropertiesUtil.getString("SplitProductDialog.remind"));
		messageBox.setMessage(PropertiesUtil
				.getString("SplitProductDialog.msgLable"));
		int messageBoxResult = messageBox.open();
		// Any answer other than Cancel proceeds; on Cancel the method goes straight to closing the
		// shell.
		if(messageBoxResult!=SWT.CANCEL){
			
			SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
			TransactionFactory transactionFactory = new JdbcTransactionFactory();
			// Commit and rollback run through a JdbcTransaction on the session's own connection,
			// so every mapper call below shares one unit of work, including barcode generation and
			// the log.
			Transaction transaction = transactionFactory.newTransaction(sqlSession.getConnection());
			try {
				MTRBProductMapper productMapper = sqlSession.getMapper(MTRBProductMapper.class);
				MTRBInventoryMapper inventoryMapper = sqlSession.getMapper(MTRBInventoryMapper.class);
				MTRBEnterStockMapper enterStockMapper = sqlSession.getMapper(MTRBEnterStockMapper.class);
				MTRBLeaveStockMapper leaveStockMapper = sqlSession.getMapper(MTRBLeaveStockMapper.class);
				MTRBProductPriceMapper productPriceMapper = sqlSession.getMapper(MTRBProductPriceMapper.class);
				MTRBGroupedDetailMapper groupedDetailMapper = sqlSession.getMapper(MTRBGroupedDetailMapper.class);
				
				//拆分前的商品
				try {
					for (int i=0;i<this.i;i++) {
						Text nameTextInfo = nameTextControl[i];
						Text countTextInfo = countTextControl[i];
						Text priceTextInfo = priceTextControl[i];
						Text costPriceTextInfo = costPriceTextControl[i];
					}
					
					product = new MTRBProduct();
					product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
					product.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0)
							.getShopId());
					// The source is read again by the barcode text at confirm time, so the product
					// actually split is whatever code the field holds now.
					product.setStoreBarcode(productStoreBarcodeText.getText());
					
					Map<String,Object> parameters = new HashMap<String, Object>();
					parameters.put("product", product);
					product = productMapper.selectProductInfoByBusinessIdAndStoreBarCode(parameters);

					// No product for that code: roll back, show the inline error and return with
					// the dialog open.
					if(product==null||"".equals(product)){
						result ="";
						transaction.rollback();
						errorMsgLable.setMessage(PropertiesUtil
								.getString("SplitProductDialog.errorMsgLable"));
						return;
					}else{
						// Missing inventory only shows a warning box; nothing has been written at
						// this point.
						if(product.getInventory()==null){
							CommonUtil.showWarnMessage(SWT.ICON_WARNING,
									"警告",
									PropertiesUtil.getString("SplitProductDialog.error"));
							return;
						}else{
							if(product.getInventory()==null||"".equals(product.getInventory())){
								result ="";
								transaction.rollback();
								errorMsgLable.setMessage(productNameText.getText()+PropertiesUtil
										.getString("SplitProductDialog.stockIsZero"));
								return;
							}else{
								// Rejects empty stock and any quantity above stock. Example: stock
								// 5 with quantity 6 gives 5 - 6 = -1 and is rejected; quantity 5
								// leaves 0 and is accepted.
								if(product.getInventory().getInventoryCount()<=0||
										product.getInventory().getInventoryCount() - Integer.parseInt(productNumText.getText()) < 0){
									transaction.rollback();
									errorMsgLable.setMessage(productNameText.getText()+PropertiesUtil
											.getString("SplitProductDialog.quantityNotEnough"));
									return;
								}else{
									// The reduced count is saved with a selective update of the
									// inventory row.
									product.getInventory().setInventoryCount(product.getInventory().getInventoryCount() 
											- Integer.parseInt(productNumText.getText())); 
									product.getInventory().setUpdateData();
									inventoryMapper.updateByPrimaryKeySelective(product.getInventory());
									
									//出库信息
									BigDecimal emptyBigDecimal = BigDecimal.ZERO;
									// The leave-stock record is written only when the product has
									// price data, priced at its latest sale price converted
									// through its string form.
									if(product.getProductPrice()!=null&&!"".equals(product.getProductPrice())){
										emptyBigDecimal = CommonUtil.StringToBigDecimal(product
												.getProductPrice().getLatestSalePrice()+"");
										
										leaveStockForInsert = new MTRBLeaveStock();
										leaveStockForInsert.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

										if(InformationHelperUtil.getEmployee().getShopList().size()>0){
											leaveStockForInsert.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
										}else{
											leaveStockForInsert.setShopId((long)1);
										}
										
										leaveStockForInsert.setProductId(product.getProductId());
										leaveStockForInsert.setLeaveCount(Integer.parseInt(productNumText.getText()));
										leaveStockForInsert.setLeaveMode(6);
										leaveStockForInsert.setLeavePrice(emptyBigDecimal);
										leaveStockForInsert.setInsertData();
										leaveStockMapper.insert(leaveStockForInsert);
									}
								}
							}
						}
					}

					// Kept for the log because product is reused for each output row below.
					splitProductId = product.getProductId();

				} catch (Exception e) {
					// Any failure in the source step, an unparsable quantity included, rolls back
					// and keeps the dialog open.
					result ="";
					transaction.rollback();
					errorMsgLable.setMessage(PropertiesUtil
							.getString("SplitProductDialog.errorMsgLable"));
					e.printStackTrace();
					return;
				}
				
				try {
					//拆件之后的商品
					for (int i=0;i<this.i;i++) {
						// The loop variable i shadows the row counter this.i. Each row gets a code
						// from BarCode.GenerateBarCodeByDate through the same session. That code
						// is looked up as a store barcode to decide between restocking and
						// creating a product.
						String barCode = BarCode.GenerateBarCodeByDate(sqlSession);
						Text nameTextInfo = nameTextControl[i];
						Text countTextInfo = countTextControl[i];
						Text priceTextInfo = priceTextControl[i];
						Text costPriceTextInfo = costPriceTextControl[i];
						
						product = new MTRBProduct();
						product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
						product.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0)
								.getShopId());
						product.setStoreBarcode(barCode);
						
						Map<String,Object> parameters = new HashMap<String, Object>();
						parameters.put("product", product);
						product = productMapper.selectProductInfoByBusinessIdAndStoreBarCode(parameters);	
						// Existing product: its stock rises by the source quantity times the row
						// count, and only its sale price is updated. Example: splitting 3 source
						// units with a row count of 4 adds 12.
						if(product!=null){
							//库存信息
							product.getInventory().setInventoryCount(product.getInventory().getInventoryCount() 
									+ Integer.parseInt(productNumText.getText())*Integer.parseInt(countTextInfo.getText())); 
							product.getInventory().setUpdateData();
							inventoryMapper.updateByPrimaryKeySelective(product.getInventory());
							
							product.getProductPrice().setLatestSalePrice(CommonUtil.StringToBigDecimal(priceTextInfo.getText()));
							product.getProductPrice().setUpdateData();
							productPriceMapper.updateByPrimaryKeySelective(product.getProductPrice());
							
						}else{
							//商品信息
							product = new MTRBProduct();
							// New product: the generated code serves as both barcode and store
							// barcode, with the row's name, empty specification and comment, and
							// zero category, brand and unit.
							product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
							if(InformationHelperUtil.getEmployee().getShopList().size()>0){
								product.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
							}else{
								product.setShopId((long)1);
							}
							product.setBarcode(barCode);
							product.setProductName(nameTextInfo.getText());
							product.setStoreBarcode(barCode);
							product.setSpecification("");
							product.setCategoryId((long) 0);
							product.setBrandId((long)0);
							product.setUnitId((long)0);
							product.setProductType("2");
							product.setComment("");
							product.setInsertData();
							// Inventory, price, stock entry and grouping detail below all read
							// product.getProductId() after this insert, so they depend on the
							// insert putting the new key on the object.
							productMapper.insert(product);
							
							//库存信息
							inventory= new MTRBInventory();
							inventory.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
							if(InformationHelperUtil.getEmployee().getShopList().size()>0){
								inventory.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
							}else{
								inventory.setShopId((long)1);
							}
							inventory.setProductId(product.getProductId());
							// Opening stock is quantity times count, for example 3 * 4 = 12.
							inventory.setInventoryCount(Integer.parseInt(productNumText.getText())*Integer.parseInt(countTextInfo.getText()));
							inventory.setInsertData();
							inventoryMapper.insert(inventory);
							
							//价格信息
							productPrice=new MTRBProductPrice();
							productPrice.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
							if(InformationHelperUtil.getEmployee().getShopList().size()>0){
								productPrice.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
							}else{
								productPrice.setShopId((long)1);
							}
							productPrice.setProductId(product.getProductId());
							// Sale and purchase prices come from the row texts through new
							// BigDecimal; customer price and specials are zero and specials are
							// off.
							productPrice.setLatestSalePrice(new BigDecimal(priceTextInfo.getText()));
							productPrice.setLatestPurchasePrice(new BigDecimal(costPriceTextInfo.getText()));
							productPrice.setCustomerPrice(BigDecimal.ZERO);
							productPrice.setEnableSpecials("0");
							productPrice.setSpecials(BigDecimal.ZERO);
							productPrice.setSpecialsPeriodCateg("");
							productPrice.setSpecialsPeriodWeek("");
							productPrice.setInsertData();
							productPriceMapper.insert(productPrice);	
						}	
						
						//入库记录信息
						enterStockForInsert = new MTRBEnterStock();
						enterStockForInsert.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
						if(InformationHelperUtil.getEmployee().getShopList().size()>0){
							enterStockForInsert.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
						}else{
							enterStockForInsert.setShopId((long)1);
						}
						enterStockForInsert.setProductId(product.getProductId());
						enterStockForInsert.setEnterCount(Integer.parseInt(productNumText.getText())*Integer.parseInt(countTextInfo.getText()));
						enterStockForInsert.setEnterMode(60);
						enterStockForInsert.setSupplierId(null);
						
						enterStockForInsert.setEnterPrice(new BigDecimal(costPriceTextInfo.getText()));
						enterStockForInsert.setProductionDate(null);
						enterStockForInsert.setExpiredDate(null);
						enterStockForInsert.setInsertData();
						enterStockMapper.insert(enterStockForInsert);
						
						//分组表信息
						this.groupedDetail = new MTRBGroupedDetail();
						this.groupedDetail.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
						this.groupedDetail.setStoreBarcode(productStoreBarcodeText.getText());
						this.groupedDetail.setEnterMode("6");
						//首次循环时删除该店内码原有的分组明细
						parameters.put("groupedDetail", groupedDetail);
						// Running the delete only when i is 0 clears the earlier details once,
						// before this split's first insert, so the later rows' inserts are kept.
						if(i==0){
							groupedDetailMapper.deleteGroupedDetail(parameters);
						}
						
						if(InformationHelperUtil.getEmployee().getShopList().size()>0){
							this.groupedDetail.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
						}else{
							this.groupedDetail.setShopId((long)1);
						}
						
						this.groupedDetail.setProductId(product.getProductId());
						this.groupedDetail.setProductName(nameTextInfo.getText());
						// The detail keeps the per-unit count from the row, not the multiplied
						// stock quantity, together with the row's sale price.
						this.groupedDetail.setEnterCount(Integer.parseInt(countTextInfo.getText()));
						this.groupedDetail.setEnterPrice(CommonUtil.StringToBigDecimal(priceTextInfo.getText()));
						this.groupedDetail.setInsertData();
						groupedDetailMapper.insert(this.groupedDetail);
						
						//操作日志展示
						result +=countTextInfo.getText()+"件"+product.getProductName()+"("+product.getProductId()+")"+",";
					}
					
				} catch (Exception e) {
					// A failure on any row also undoes the source stock change, because both steps
					// share the transaction.
					result ="";
					transaction.rollback();
					errorMsgLable.setMessage(PropertiesUtil
							.getString("SplitProductDialog.errorMsgLable"));
					e.printStackTrace();
					return;
				}
				
				// The log is written through the same session before commit, so it is committed or
				// rolled back together with the split. A failure in either block above has already
				// rolled back and returned, so the log and the success message follow a whole split.
				CommonService.getInstance().insertOperateLog(sqlSession, 
						"将"+productNameText.getText()+"("+splitProductId+")"+"拆分成"+result+"；"+
						"拆分数量"+productNumText.getText()+"。", OperateLogType.SPLIT_PRODUCT);
				
				// Commit happens only after every row and the log are written; the success message
				// follows it.
				transaction.commit();
				CommonUtil.showWarnMessage(SWT.ICON_INFORMATION | SWT.YES,
						"成功",
						PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
			} catch (Exception e) {
				// Unexpected errors roll back and show a generic error; execution then goes on to
				// close the dialog.
				result ="";
				transaction.rollback();
				CommonUtil.showWarnMessage(SWT.ICON_ERROR,
						"错误",
						PropertiesUtil.getString("mtbp.client.syserror"));
				e.printStackTrace();
			}finally{
				// Closing the JdbcTransaction releases the connection on both success and failure.
				transaction.close();
			}
		}

		// Reached after a commit, an unexpected error or a declined confirmation; the inline-error
		// paths return before this and keep the dialog open.
		splitProductShell.close();
	}
	
	//商品分组标签条码输入监听
	private void barCodeMouseListener(String barCodeText, Text textControl, Text priceTextText, Text countTextControl) {
		// Fills one row's name, sale price and count from a product found with the given text as
		// both barcode and store barcode. With no match the name is cleared and price and count
		// become 0.00 and 0. Like the other lookups, it replaces the product field.
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory()
				.openSession();
		product = new MTRBProduct();
		MTRBProductMapper productMapper = sqlSession
				.getMapper(MTRBProductMapper.class);
		product.setBusinessId(InformationHelperUtil.getEmployee()
				.getBusinessId());

		if (InformationHelperUtil.getEmployee().getShopList().size() > 0) {
			product.setShopId(InformationHelperUtil.getEmployee().getShopList()
					.get(0).getShopId());
		} else {
			product.setShopId((long) 1);
		}
		product.setBarcode(barCodeText);
		product.setStoreBarcode(barCodeText);
		
		Map<String,Object> parameters = new HashMap<String, Object>();
		parameters.put("product", product);
		try{
			product = productMapper.selectProductInfoByBusinessIdAndStoreBarCode(parameters);
		}
		catch(Exception e){
			// A failed query only shows the inline error; product then still holds the probe built
			// above.
			errorMsgLable.setMessage(PropertiesUtil.getString("SplitProductDialog.errorMsgLable"));
			e.printStackTrace();
		}
		if(product!=null&&!"".equals(product)){
			textControl.setText(product.getProductName());
			priceTextText.setText(CommonUtil.BigDecimalToString(product
							.getProductPrice().getLatestSalePrice()));
		     countTextControl.setText(CommonUtil.digitalToString(product
						.getInventory().getInventoryCount()));
			
		}else{
			textControl.setText("");
			priceTextText.setText("0.00");
		     countTextControl.setText("0");
		}

		sqlSession.close();
	}
	
	
	//删除一行
	void delLayoutComposite(int j){

		// Disposes all twelve widgets of row j. The array slots are left in place; okButtonListen
		// does not reach them because the caller then lowers i to j.
		nameTextControl[j].dispose();
		countTextControl[j].dispose();
		costPriceTextControl[j].dispose();
		priceTextControl[j].dispose();
		nameLabelArray[j].dispose();
		countLabelArray[j].dispose();
		costPriceLabelArray[j].dispose();
		priceLabelArray[j].dispose();
		nameValidateMsgCLabelArray[j].dispose();
		countValidateMsgCLabelArray[j].dispose();
		costPriceValidateMsgCLabelArray[j].dispose();
		priceValidateMsgCLabelArray[j].dispose();
	
		// The removed row's keys stay in the map with null values, and the map is what
		// CommonUtil.validate receives.
		autoTextControlMap.put("barCodeText"+j, null);
		autoTextControlMap.put("nameText"+j, null);
		autoTextControlMap.put("countText"+j, null);
		autoTextControlMap.put("costPriceText"+j, null);
		autoTextControlMap.put("priceText"+j, null);
		
		// Lays the container out again so the space of the removed row is redrawn.
		refreshLayoutParent.layout(true);	
	}
	
	//刷新创建界面
	void refreshLayoutComposite(int j){
		
		// Builds row j at y 65 + 30 * j, for example 95 for row 1 and 335 for row 9, with the same
		// four labelled inputs and icon labels as row 0.
		Label firstLeftLabel = new Label(refreshLayoutParent, SWT.NONE);
		firstLeftLabel.setText(PropertiesUtil.getString("SplitProductDialog.nameLabel"));
		firstLeftLabel.setAlignment(SWT.RIGHT);
		firstLeftLabel.setBounds(20,65+30*j,40,20);
		// Entry j-1 of each numbered list belongs to row j, because the lists start with the
		// fields numbered 1.
		Text nameSetText = nameTextControlList.get(j-1);
		Text nameText= new Text(refreshLayoutParent, SWT.BORDER);
		nameText.setTextLimit(50);
		nameText.setBounds(60,65+30*j,120, 20);
		CLabel nameCLabel = nameCLabelControlList.get(j-1);
		CLabel nameValidateMsgCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		// Icon labels are registered under the field name plus the row number, the same key used
		// for the row's widget in autoTextControlMap.
		QuickValidation.labels.put("nameText"+j, nameValidateMsgCLabel);
		nameValidateMsgCLabel.setBounds(180, 65+30*j, 30, 20);
		
		Label firstRightLabel = new Label(refreshLayoutParent, SWT.NONE);
		firstRightLabel.setText(PropertiesUtil.getString("SplitProductDialog.countLabel"));
		firstRightLabel.setAlignment(SWT.RIGHT);
		firstRightLabel.setBounds(220,65+30*j,60,20);
		
		Text countSetText = countTextControlList.get(j-1);
		Text countText= new Text(refreshLayoutParent, SWT.BORDER);
		countText.setTextLimit(9);
		countText.setBounds(280,65+30*j,70,20);
		CLabel countCLabel = countCLabelControlList.get(j-1);
		CLabel countValidateMsgCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		QuickValidation.labels.put("countText"+j, countValidateMsgCLabel);
		countValidateMsgCLabel.setBounds(350, 65+30*j, 30, 20);
		
		Label secondLeftLabel = new Label(refreshLayoutParent, SWT.NONE);
		secondLeftLabel.setText(PropertiesUtil.getString("SplitProductDialog.costPriceLabel"));
		secondLeftLabel.setBounds(390, 65+30*j,35,20);
		
		Text costPriceSetText = costPriceTextControlList.get(j-1);
		Text costPriceText= new Text(refreshLayoutParent, SWT.BORDER);
		costPriceText.setTextLimit(11);
		costPriceText.setBounds(425,65+30*j,70,20);
		CLabel costPriceCLabel = costPriceCLabelControlList.get(j-1);
		CLabel costPriceValidateMsgCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		QuickValidation.labels.put("costPriceText"+j, costPriceValidateMsgCLabel);
		costPriceValidateMsgCLabel.setBounds(495, 65+30*j, 30, 20);
		
		Label secondRightLabel = new Label(refreshLayoutParent, SWT.NONE);
		secondRightLabel.setText(PropertiesUtil.getString("SplitProductDialog.priceLabel"));
		secondRightLabel.setBounds(525,65+30*j,45,20);
		
		Text priceSetText = priceTextControlList.get(j-1);
		Text priceText= new Text(refreshLayoutParent, SWT.BORDER);
		priceText.setTextLimit(11);
		priceText.setBounds(570,65+30*j,70,20);
		CLabel priceCLabel = priceCLabelControlList.get(j-1);
		CLabel priceValidateMsgCLabel = new CLabel(refreshLayoutParent, SWT.NONE);
		QuickValidation.labels.put("priceText"+j, priceValidateMsgCLabel);
		priceValidateMsgCLabel.setBounds(640, 65+30*j, 30, 20);
		
		// The widgets are created before this check, but the arrays only have slots below 10; the
		// add button already keeps j under 10.
		if(j<10){
			nameTextControl[j]= nameText;
			autoTextControlMap.put("nameText"+j, nameText);
			countTextControl[j]=countText;
			autoTextControlMap.put("countText"+j, countText);
			costPriceTextControl[j]=costPriceText;
			autoTextControlMap.put("costPriceText"+j, costPriceText);
			priceTextControl[j]=priceText;
			autoTextControlMap.put("priceText"+j, priceText);
			
			nameLabelArray[j]=firstLeftLabel;
			nameValidateMsgCLabelArray[j] = nameValidateMsgCLabel;
			countLabelArray[j]=firstRightLabel;
			countValidateMsgCLabelArray[j] = countValidateMsgCLabel;
			costPriceLabelArray[j]=secondLeftLabel;
			costPriceValidateMsgCLabelArray[j] = costPriceValidateMsgCLabel;
			priceLabelArray[j]=secondRightLabel;
			priceValidateMsgCLabelArray[j] = priceValidateMsgCLabel;
			
			refreshLayoutParent.layout(true);
		}

	}
	
	
	/**
	 * @return the values
	 */
	public String[] getValues() {
		// Null after the cancel button has been used.
		return values;
	}
	public void setTitle(String title) {
		// Replaces the title set from SplitProductDialog.shellText in the constructor; the title
		// bar added in open gets its own text.
		splitProductShell.setText(title);
	}

	/**
	 * @param values
	 *            the values to set
	 */
	public void setValues(String[] values) {
		// Copies into the existing array up to the shorter length, for example 3 items when the
		// lengths are 3 and 5; the array itself is not replaced.
		int minLength = Math.min(this.values.length, values.length);
		for (int i = 0; i < minLength; i++) {
			this.values[i] = values[i];
		}
	}

	public MTRBProduct getProduct() {
		// Returns what the last lookup or confirm left in the field, which after a scan or a
		// confirm is no longer the product passed to setProduct.
		return product;
	}

	public void setProduct(MTRBProduct product) {
		// Call before open: createProductInfoPartControl reads the store barcode, name, inventory
		// count and both prices from this product.
		this.product = product;
	}
	
}
