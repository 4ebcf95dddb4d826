/*
 * Runs a stock-in form. The user scans or types a barcode, and the form is filled from the local
 * database, from a choice dialog when several products share that barcode, or from a remote
 * Hessian product service. A save button then writes the product, its inventory count, a
 * stock-entry record, its latest prices and an operation log in one JDBC transaction. The
 * constructor builds the widgets through createControlPart, and the listeners set up there drive
 * every other method. The chosen brand, category, unit and supplier are kept as id strings in
 * fields beside their read-only text boxes. Dialogs and lookups set both the text and the id, and
 * save and refresh clear both.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.hessian.model.HessianProductServiceBean;
import com.peldadex.mtbp.hessian.service.HessianService;
import com.peldadex.mtbp.retail.client.verify.InputFilterListener;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.BarCode;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.JacksonFactory;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.common.util.ShellListenerHandler;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBBrandMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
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
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSupplier;
import com.peldadex.mtbp.retail.client.dao.model.MTRBUnits;
import com.peldadex.mtbp.retail.client.dialog.BrandDialog;
import com.peldadex.mtbp.retail.client.dialog.CategoryDialog;
import com.peldadex.mtbp.retail.client.dialog.SelectProductDialog;
import com.peldadex.mtbp.retail.client.dialog.SupplierDialog;
import com.peldadex.mtbp.retail.client.dialog.UnitsDialog;
import com.peldadex.mtbp.retail.client.dialog.UploadFileDialog;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProductsAddView {

	/**
	 * Display of the parent. BusyIndicator uses it around the remote lookup and around the
	 * bulk-upload dialog.
	 */
	private Display dispaly;
	/**
	 * Shell of the parent. It owns the four selection dialogs and the product-choice dialog, and
	 * the F2 key listener is registered on it.
	 */
	private Shell productsAddShell;
	
	/**
	 * Read-only choice of shelf-life unit. Its text goes to the date check in save and is stored
	 * as the stock entry's guarantee unit.
	 */
	Combo shelfLifeUnitCombo;
	StyledText styledText;
	/**
	 * Raw JSON text returned by the Hessian service on the last lookup. A zero-length reply is
	 * treated as "nothing known about this barcode".
	 */
	private String hessianResutl;
	/**
	 * Name-to-value map from the CommonUtil.findProductInfo fallback. Only the productName and
	 * sellPrice keys are read from it.
	 */
	Map<String, String> resultMap;
	
	// 错误消息显示标签
	private ErrorMessageLabel errorMsgLable;
	
	// 商品名称
	@MTBPClientValidator(value = "tProductName,商品名称,required", input = "tProductName", display = "icon")
	Text tProductName;
	/**
	 * Icon label to the right of the name box. It is registered in
	 * QuickValidation.validationLabels under the same key as the input value of the field's
	 * validator annotation.
	 */
	private CLabel productNameCLabel;

	// 品牌
	Text tProductBrand;
	/**
	 * Id of the chosen brand, as a string. When it is blank but the brand box has text, save looks
	 * the name up in the brand table, inserting it if missing. When both are blank, the product is
	 * stored with brand 0.
	 */
	private String brandId;
	
	// 数量
	@MTBPClientValidator(value = "tProductNums,数量,required validate_integer ", input = "tProductNums", display = "icon")
	Text tProductNums;
	/**
	 * Icon label for the quantity rules. Its key "tProductNums" matches the annotation's input
	 * value.
	 */
	private CLabel productNumsCLabel;
	
	// 会员价（暂时无用）
	Link linkdownmember;
	
	// 批号
	private Text batchNoText;
	
	// 生产日期
	private CDateTime productionDateText;
	
	// 到期日期
	private CDateTime matureDateText;
	
	// 保质期
	@MTBPClientValidator(value = "shelfLifeText,保质期,validate_integer ", input = "shelfLifeText", display = "icon")
	private Text shelfLifeText;
	/**
	 * Icon label for the shelf-life integer rule. It sits to the right of the unit combo rather
	 * than the text box.
	 */
	private CLabel bzqCLabel;
	
	// 备注
	@MTBPClientValidator(value = "commentText,备注,memo_max_length ", input = "commentText", display = "icon")
	private Text commentText;
	/**
	 * Icon label for the comment length rule. It covers only the upper part of the tall comment
	 * box.
	 */
	private CLabel memoCLabel;
	
	// 商品规格
	private Text specificationText;
	
	// 条形码
	@MTBPClientValidator(value = "productBarCodeText,商品条码,required ", input = "productBarCodeText", display = "icon")
	private Text productBarCodeText;
	/**
	 * Icon label for the required-barcode rule.
	 */
	private CLabel barCodeCLabel;
	
	// 商品进价
	@MTBPClientValidator(value = "importPricesText,商品进价,required validate_money min_value-0.01 ", input = "importPricesText", display = "icon")
	private Text importPricesText;
	/**
	 * Icon label for the purchase-price rules (required, money format, minimum 0.01).
	 */
	private CLabel changePriceCLabel;
	
	// 商品零售价
	@MTBPClientValidator(value = "retailPriceText,零售价,required validate_money min_value-0.01 ", input = "retailPriceText", display = "icon")
	private Text retailPriceText;
	/**
	 * Icon label for the retail-price rules (required, money format, minimum 0.01).
	 */
	private CLabel latestSellPriceCLabel;
	
	// 内部条码
	private Text instoreCodeText;
	private CLabel storeBarCodeCLabel;
	
	// 商品类别
	private Text categoryText;
	/**
	 * Id of the chosen category, as a string. It follows the same rule as brandId: blank with a
	 * non-blank name is resolved or inserted by name in save, and blank with no name is stored as
	 * 0.
	 */
	private String categoryId;
	private CLabel categoryClabel;
	
	// 单位
	private Text unitsText;
	/**
	 * Id of the chosen unit, as a string. A blank unit is not looked up by name; save stores it as
	 * 0.
	 */
	private String unitsId;
	private CLabel unitsClabel;

	// 供应商
	private Text supplierText;
	/**
	 * Id of the chosen supplier, as a string. When it is blank, save leaves the stock entry's
	 * supplier unset.
	 */
	private String supplierId;
	
	final int ROW_SELECTED_COL = 0;
	final int ROW_NUMBER_COL = 1;
	final int PRODUCT_NAME_COL = 2;
	final int PRODUCT_TYPE_COL = 3;
	final int PRODUCT_SIZE_COL = 4;
	final int PRODUCT_BRAND_COL = 5;

	/**
	 * F2 handler. It is kept in a field because it is handed to ShellListenerHandler for the whole
	 * shell rather than attached to one widget.
	 */
	private Listener addProductsKeyListener;

	Label rowNumberLabel;
	Label productTypeLabel;
	Label productSizeLabel;
	Label productBrandLabel;
	TableEditor checkBoxEditor;
	
	/**
	 * Request bean of the last Hessian lookup, carrying the scanned barcode. It is null until the
	 * first lookup and is replaced by an empty bean when a lookup throws. getBean and setBean
	 * expose it.
	 */
	HessianProductServiceBean bean = null;

	/**
	 * E4 injects the parent composite. All widgets go on a child composite with a FormLayout, so
	 * every control below is positioned by FormData attachments.
	 */
	@Inject
	public ProductsAddView(Composite parent) {

		dispaly = parent.getDisplay();
		productsAddShell = parent.getShell();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());
		// Tags the composite for the E4 CSS engine under the id viewStyle.
		composite.setData("org.eclipse.e4.ui.css.id", "viewStyle");
		// 创建控件
		createControlPart(composite);
	}

	/**
	 * Returns sixteen fixed column captions, from row number to action, in display order. A new
	 * array is built on each call, so callers may change it freely.
	 */
	public String[] getLayoutDataFieldNames() {

		return new String[] { "行号", "商品名称", "商品类别", "商品规格", "品牌", "库存",
				"售出", "会员价", "零售价", "进价", "折扣率", "折扣价", "积分", "生产日期", "保质期", "操作" };
	}

	/*
	 * 通过条码查询扫描单个商品信息，使用条码查询
	 */
	private void scanningSingleProduct(final String tempBarCode,
			Composite composite) {
		// Fills the form for a barcode that matched at most one local product row. A match pulls
		// name, store code, brand, unit, specification, supplier, category and prices from their
		// tables. No match hands the barcode to scanningHessianProduct. Either way the quantity is
		// left for the user to type.
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		try {
			// Restores the production-date placeholder and stores the same text as the widget's
			// data before anything else is filled.
			productionDateText.setNullText(PropertiesUtil.getString("ProductsAddView.selectDateTime"));
			productionDateText.setData(PropertiesUtil.getString("ProductsAddView.selectDateTime"));
			
			MTRBProduct queryParamProduct = new MTRBProduct();
			// The product query is scoped by the employee's business id and the first shop in the
			// employee's shop list. An empty shop list makes get(0) throw, which the catch below
			// reports as a system error.
			queryParamProduct.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			queryParamProduct.setBarcode(tempBarCode);
			queryParamProduct.setShopId(((MTRBShop) InformationHelperUtil.getEmployee()
					.getShopList().get(0)).getShopId());
			//判断barcode是否存在于product表
			MTRBProductMapper mrbProductMapper = session
					.getMapper(MTRBProductMapper.class);
			MTRBProduct mrbProduct = new MTRBProduct();
			// A null or empty list means the barcode is unknown locally, and the else branch asks
			// the remote service instead.
			List products = mrbProductMapper.selectProductByBarcode(queryParamProduct);
			//如果该barcode存在，查询product表，并且填充到对应位置
			if (products != null && products.size() > 0) {
				// Only the first match is used. The Enter-key handler sends a barcode here only
				// when the list has zero or one rows.
				mrbProduct = (MTRBProduct) products.get(0);
				// 获取库存进价和零售价
				MTRBProductPrice mrbProductPrice = new MTRBProductPrice();
				mrbProductPrice = session.getMapper(MTRBProductPriceMapper.class)
						.selectByProductId(mrbProduct.getProductId());
				mrbProduct.setProductPrice(mrbProductPrice);

				// 获取生产日期和保质期
				MTRBEnterStock enterstock = new MTRBEnterStock();
				// The product id is turned into text and parsed back to an int for this mapper.
				// The first stock entry of the product supplies the supplier shown below. When the
				// product has none, an empty entry is kept, so the supplier lookup gets an unset
				// id.
				List listenterstock = session.getMapper(MTRBEnterStockMapper.class)
						.selectByProductId(Integer.parseInt(mrbProduct.getProductId() + ""));
				if (listenterstock != null && listenterstock.size() > 0) {
					enterstock = (MTRBEnterStock) listenterstock.get(0);
				}
				mrbProduct.setEnterStock(enterstock);
				
				//获取數量
				MTRBInventory mtrbInventory=new MTRBInventory();
				MTRBInventoryMapper inventoryMapper=session.getMapper(MTRBInventoryMapper.class);
			    // The inventory row is attached to the product object. The form itself never shows
			    // the stock count.
			    mtrbInventory=inventoryMapper.selectInventoryInfo(mrbProduct);
				mrbProduct.setInventory(mtrbInventory);
				
				tProductName.setText(mrbProduct.getProductName());
				instoreCodeText.setText(mrbProduct.getStoreBarcode());
				
				MTRBBrand mrbBrand = new MTRBBrand();
				mrbBrand = session.getMapper(MTRBBrandMapper.class)
						.selectByPrimaryKey(mrbProduct.getBrandId());
				if(mrbBrand!=null){
					tProductBrand.setText(mrbBrand.getBrandName());
					this.brandId = String.valueOf(mrbBrand.getBrandId());
				}
				// Quantity is emptied and focused so the user can type the count for this intake
				// straight after the scan.
				tProductNums.setText("");
				tProductNums.setFocus();
				
				MTRBUnits mtrbUnits=new MTRBUnits();
				MTRBUnitsMapper mrbUnitsmapper= session.getMapper(MTRBUnitsMapper.class);
				mtrbUnits=mrbUnitsmapper.selectByPrimaryKey(mrbProduct.getUnitId());
				if(mtrbUnits!=null){
					unitsText.setText(mtrbUnits.getUnitName());
					this.unitsId = String.valueOf(mtrbUnits.getUnitId());
				}
				
				if(StringUtils.isBlank(mrbProduct.getSpecification())){
					
					specificationText.setText("");
				}else{
					specificationText.setText(mrbProduct.getSpecification());
				}
				
				// Each scan gets a fresh batch number: the current local time in yyyyMMddHHmmss
				// form, fourteen digits to the second. Two intakes in the same second therefore
				// share a batch number.
				SimpleDateFormat Format1 = new SimpleDateFormat("yyyyMMddHHmmss");
				String batchCodefromat=Format1.format(new Date());
				batchNoText.setText(batchCodefromat);
				MTRBSupplier mtrbSupplier=new MTRBSupplier();
				MTRBSupplierMapper mrbSuppliermapper=session.getMapper(MTRBSupplierMapper.class);
				// The supplier comes from the product's first stock entry, not from the product
				// row.
				mtrbSupplier=mrbSuppliermapper.selectByPrimaryKey(enterstock.getSupplierId());
				if(mtrbSupplier!=null){
					supplierText.setText(mtrbSupplier.getSupplierName());
					this.supplierId = String.valueOf(mtrbSupplier.getSupplierId());
				}
				MTRBCategory mrbCategory=new MTRBCategory();
				MTRBCategoryMapper mtrbCategoryMapper=session.getMapper(MTRBCategoryMapper.class);
				mrbCategory=mtrbCategoryMapper.selectByPrimaryKey(mrbProduct.getCategoryId());
				if(mrbCategory!=null){
					categoryText.setText(mrbCategory.getCategoryName());
					this.categoryId = String.valueOf(mrbCategory.getCategoryId());
				}
				
				// A missing price row or a null price leaves the box empty, so the required rule
				// makes the user enter a price before saving.
				if(mrbProduct.getProductPrice()!=null&&mrbProduct.getProductPrice().getLatestPurchasePrice()!=null){
					importPricesText.setText(String.valueOf(mrbProduct.getProductPrice().getLatestPurchasePrice()));
				}else{
					importPricesText.setText("");
				}
				if(mrbProduct.getProductPrice()!=null&&mrbProduct.getProductPrice().getLatestSalePrice()!=null){
					retailPriceText.setText(String.valueOf(mrbProduct.getProductPrice().getLatestSalePrice()));
				}else{
					retailPriceText.setText("");
				}
				
			}
			//如果商品条码不存在，则连接Hessian服务【根据商品条码获取该商品的信息】
			else {
				// BusyIndicator.showWhile shows a busy cursor and runs the Runnable on the calling
				// UI thread. That is why the remote lookup may set widget text directly.
				BusyIndicator.showWhile(dispaly, new Runnable() {
					public void run() {
						scanningHessianProduct(tempBarCode);
						
					}
				});
			}
		} catch (Exception e) {
			// Any failure prints the stack trace and shows the generic system-error text from the
			// resource file. Fields filled before the failure keep their new values.
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil
					.getString("mtbp.client.syserror"));

		}
		session.close();
	}

	/*
	 * 通过条码查询扫描多个商品信息，使用内部条码查询商品
	 */
	private void scanningManyProduct(String tempBarCode) {
		// Handles a barcode shared by several products. SelectProductDialog is given the barcode,
		// and element 0 of its result is taken as the chosen store barcode. A null or empty result
		// leaves the form as it was.
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		SelectProductDialog selectProductDialog=new SelectProductDialog(productsAddShell);
		selectProductDialog.barCode=tempBarCode;
		String[] productArray =selectProductDialog.open();
		String name="";
		if(productArray != null && productArray.length > 0){
			String stockbarcode=productArray[0];
		
			MTRBProduct mrbProduct = new MTRBProduct();
			MTRBProductMapper mtbProductMapper = session
					.getMapper(MTRBProductMapper.class);
			mrbProduct.setBusinessId(InformationHelperUtil.getEmployee()
					.getBusinessId());
			mrbProduct.setShopId(((MTRBShop) InformationHelperUtil.getEmployee().getShopList()
					.get(0)).getShopId());
			mrbProduct.setBarcode(tempBarCode);
			mrbProduct.setStoreBarcode(stockbarcode);
			// The product is re-read by business, first shop, barcode and the chosen store
			// barcode. The pick therefore narrows the shared barcode to a single row.
			mrbProduct = mtbProductMapper.selectProductByStoreBarCode(mrbProduct);
			if (mrbProduct != null && !mrbProduct.equals("")) {
				tProductName.setText(mrbProduct.getProductName());
				instoreCodeText.setText(mrbProduct.getStoreBarcode());
				// Unlike the single-match path, this path rewrites the barcode box from the stored
				// row.
				productBarCodeText.setText(mrbProduct.getBarcode());
				
				// 获取库存进价和零售价
				MTRBProductPrice mrbProductPrice = new MTRBProductPrice();
				mrbProductPrice = session.getMapper(MTRBProductPriceMapper.class)
						.selectByProductId(mrbProduct.getProductId());
				mrbProduct.setProductPrice(mrbProductPrice);

				// 获取生产日期和保质期
				MTRBEnterStock enterstock = new MTRBEnterStock();
				// As in the single-match path, the first stock entry supplies the supplier. An
				// empty entry is kept when the product has none.
				List listenterstock = session
						.getMapper(MTRBEnterStockMapper.class).selectByProductId(
								Integer.parseInt(mrbProduct.getProductId() + ""));
				if (listenterstock != null && listenterstock.size() > 0) {
					enterstock = (MTRBEnterStock) listenterstock.get(0);
				}
				mrbProduct.setEnterStock(enterstock);
				
				
				MTRBBrand mrbBrand = new MTRBBrand();
				mrbBrand = session.getMapper(MTRBBrandMapper.class)
						.selectByPrimaryKey(mrbProduct.getBrandId());
				if(mrbBrand!=null){
					tProductBrand.setText(mrbBrand.getBrandName());
					this.brandId = String.valueOf(mrbBrand.getBrandId());
				}
				tProductNums.setText("");
				// Quantity is cleared and focused for the new intake count, the same as after a
				// single match.
				tProductNums.setFocus();
				MTRBUnits mtrbUnits=new MTRBUnits();
				MTRBUnitsMapper mrbUnitsmapper= session.getMapper(MTRBUnitsMapper.class);
				mtrbUnits=mrbUnitsmapper.selectByPrimaryKey(mrbProduct.getUnitId());
				if(mtrbUnits!=null){
					unitsText.setText(mtrbUnits.getUnitName());
					this.unitsId = String.valueOf(mtrbUnits.getUnitId());
				}
				// A specification stored as the literal text "null" is shown as blank, the same as
				// a null or empty one.
				if(mrbProduct.getSpecification()!=null && !mrbProduct.getSpecification().equals("") && !mrbProduct.getSpecification().equals("null")){
					specificationText.setText(mrbProduct.getSpecification());
				}else{
					specificationText.setText("");
				}
				// A fresh time-based batch number is generated for this intake, in the same
				// fourteen-digit form as the single-match path.
				SimpleDateFormat Format1 = new SimpleDateFormat("yyyyMMddHHmmss");
				String batchCodefromat=Format1.format(new Date());
				batchNoText.setText(batchCodefromat);
				MTRBSupplier mtrbSupplier=new MTRBSupplier();
				MTRBSupplierMapper mrbSuppliermapper=session.getMapper(MTRBSupplierMapper.class);
				mtrbSupplier=mrbSuppliermapper.selectByPrimaryKey(enterstock.getSupplierId());
				if(mtrbSupplier!=null){
					// A supplier name that is empty or the literal text "null" shows as blank, but
					// the supplier id is still kept for save.
					if(mtrbSupplier.getSupplierName().equals("") || mtrbSupplier.getSupplierName().equals("null")){
						supplierText.setText("");	
					}else{
						supplierText.setText(mtrbSupplier.getSupplierName());
					}
					this.supplierId = String.valueOf(mtrbSupplier.getSupplierId());
				}
				MTRBCategory mrbCategory=new MTRBCategory();
				MTRBCategoryMapper mtrbCategoryMapper=session.getMapper(MTRBCategoryMapper.class);
				mrbCategory=mtrbCategoryMapper.selectByPrimaryKey(mrbProduct.getCategoryId());
				if(mrbCategory!=null){
					categoryText.setText(mrbCategory.getCategoryName());
					this.categoryId = String.valueOf(mrbCategory.getCategoryId());
				}
				// Both prices are copied from the product's price row into their boxes as text.
				importPricesText.setText(String.valueOf(mrbProduct.getProductPrice().getLatestPurchasePrice()));
				retailPriceText.setText(String.valueOf(mrbProduct.getProductPrice().getLatestSalePrice()));
			}
		}
		
		session.close();
	}
	/*
	 * 通过Hessian服务查询商品信息
	 */
	private void scanningHessianProduct(final String tempBarCode) {
		try {
			// The endpoint is the configured server URL with "mtbp/hessianService.hessian"
			// appended directly. The configured value must therefore end with a path separator for
			// the path to join correctly.
			String url = PropertiesUtil.getServerInfoValue("mtbp.server.url") + "mtbp" + "/hessianService.hessian";
			HessianProxyFactory factory = new HessianProxyFactory(HessianService.class, url);
			HessianService service = (HessianService)factory.create();
			// The bean field is replaced on every lookup. The remote service receives it carrying
			// only the barcode.
			bean = new HessianProductServiceBean();
			bean.setBarCode(tempBarCode);
			// The service returns JSON text. Below, a zero-length reply counts as "unknown
			// barcode", and a non-empty one is parsed back into a HessianProductServiceBean.
			hessianResutl = service.doGetProductInfo(bean);
			// Retail price is cleared first, so only the fallback lookup below can set it on this
			// path.
			retailPriceText.setText("");
			if (hessianResutl.length()>0) {
				HessianProductServiceBean hessianBean = JacksonFactory.fromJson(hessianResutl, HessianProductServiceBean.class);
				// A blank product name from the service counts as not found. The barcode is then
				// looked up through CommonUtil.findProductInfo, and an empty result shows a warning.
				if(StringUtils.isNotBlank(hessianBean.getProductName())){
					tProductName.setText(hessianBean.getProductName());
					categoryText.setText(hessianBean.getCategoryName());
					tProductBrand.setText(hessianBean.getBrandName());
					specificationText.setText(hessianBean.getTemplateName());
					
				}else{
					resultMap =CommonUtil.findProductInfo(tempBarCode);	
					if(resultMap.isEmpty()){
						CommonUtil.showWarnMessage(SWT.ICON_WARNING, "警告","很遗憾，没有找到该条码的商品信息");
					}else{
						tProductName.setText(resultMap.get("productName"));
						retailPriceText.setText(resultMap.get("sellPrice"));
					}
					}
			}else{
				
				// Empty reply: the descriptive fields are cleared so nothing from the previous
				// product remains.
				tProductName.setText("");
				tProductBrand.setText("");
				specificationText.setText("");
				categoryText.setText("");
				
			}	
				
				// Runs for both empty and non-empty replies. Brand and category ids are blanked
				// even when the service supplied their names. Save then resolves those names
				// against the brand and category tables, inserting any that are missing.
				brandId= "";
				categoryId= "";
				instoreCodeText.setText("");
				tProductNums.setText("");
				// A new time-based batch number marks this as a fresh intake.
				SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMddHHmmss");
				String batchDateStr=dateFormate.format(new Date());
				batchNoText.setText(batchDateStr);
				unitsText.setText("");
				unitsId="";
				supplierText.setText("");
				supplierId="";
				supplierText.setText("");
				supplierId="";
				importPricesText.setText("");
				// Both date pickers get their placeholder text back. Their selected dates are not
				// cleared here.
				productionDateText.setNullText(PropertiesUtil.getString("ProductsAddView.selectDateTime"));
				matureDateText.setNullText(PropertiesUtil.getString("ProductsAddView.selectDateTime"));
				shelfLifeText.setText("");
				commentText.setText("");
				
			
		}
			catch (Exception e1) {
				// Any failure lands here, such as an unreachable server, unparsable JSON, or a
				// null reply whose length() call throws. The request bean is reset and the intake
				// fields are cleared. Name, brand, specification, category and the brand and
				// category ids keep their earlier values.
				bean=new HessianProductServiceBean();
				instoreCodeText.setText("");
				tProductNums.setText("");
				SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMddHHmmss");
				String batchDateStr=dateFormate.format(new Date());
				batchNoText.setText(batchDateStr);
				unitsText.setText("");
				unitsId="";
				supplierText.setText("");
				supplierId="";
				supplierText.setText("");
				supplierId="";
				importPricesText.setText("");
				retailPriceText.setText("");
				productionDateText.setNullText(PropertiesUtil.getString("ProductsAddView.selectDateTime"));
				matureDateText.setNullText(PropertiesUtil.getString("ProductsAddView.selectDateTime"));
				shelfLifeText.setText("");
				commentText.setText("");
				
			}	
	}
	/*
	 * 类别、品牌、单位、供应商的弹出选择框
	 */
	private void categoryListener(String flag)
	{
		// Category, brand, unit and supplier pickers all follow one pattern. The dialog opens on
		// the view's shell. A result of two or more strings sets the id from element 0 and the box
		// text from element 1; a shorter array keeps the current choice.
		CategoryDialog categoryDialog = new CategoryDialog(productsAddShell);
		String[] temp = categoryDialog.open();
		if(temp.length>=2)
		{
			categoryText.setText(temp[1]);
			this.categoryId = temp[0];
		}
	}
	private void brandListener(String flag)
	{
		// Brand picker. Choosing here sets brandId, so save skips the lookup by name.
		BrandDialog brandDialog = new BrandDialog(productsAddShell);
		String[] temp = brandDialog.open();
		if(temp.length >= 2 )
		{
			tProductBrand.setText(temp[1]);
			this.brandId = temp[0];
		}
	}
	
	private void unitsListener(String flag)
	{
		// Unit picker. This is the only way the form sets a unit apart from the barcode lookups.
		UnitsDialog unitsDialog = new UnitsDialog(productsAddShell);
		String[] temp = unitsDialog.open();
		if(temp.length>=2)
		{
			unitsText.setText(temp[1]);
			this.unitsId = temp[0];
		}
	}
	private void supplierListener(String flag){
		// Supplier picker. Its id is written to the stock entry, not to the product.
		SupplierDialog supplierDialog = new SupplierDialog(productsAddShell);
		String[] temp = supplierDialog.open();
		if(temp.length >= 2 )
		{
			supplierText.setText(temp[1]);
			this.supplierId = temp[0];
		}
	}

	/**
	 * 保存并新增
	 */
	private void save() {
		// Writes one stock intake. First come the form rules, the barcode check and the date
		// check. Then, inside one transaction: brand and category are resolved by name, the
		// product is inserted or updated, inventory is added to, a stock entry is inserted, prices
		// are inserted or updated, the operation is logged, and everything is committed.
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		Transaction transaction = null;
		// Clears any earlier message so only errors from this attempt are shown.
		errorMsgLable.setMessage("");
		try {
			// When the form rules fail, the method returns before any transaction exists, and the
			// form stays as the user entered it.
			if (!CommonUtil.validate(this, null)) {
				return;
			}
			
			// A barcode rejected by BarCode.checkBarCode gets focus, and saving stops with nothing
			// written.
			if(!BarCode.checkBarCode(productBarCodeText.getText()))
			{
				productBarCodeText.setFocus();
				return;
			}

			// 验证生产日期和到期日期
			if (!CommonUtil.validateDate(productionDateText.getSelection(),
					shelfLifeText.getText(), shelfLifeUnitCombo.getText(),
					matureDateText.getSelection(), errorMsgLable)) {
				return;
			}
			// The transaction wraps the session's own connection. The mapper calls and the
			// operation log below therefore commit or roll back together.
			transaction = new JdbcTransactionFactory().newTransaction(session
					.getConnection());
			// 品牌输入是否存在于品牌表中，不存在则插入品牌表后再插入商品表
			if(StringUtils.isBlank(this.brandId) && !StringUtils.isBlank(tProductBrand.getText()))
			{
				MTRBBrandMapper brandMapper = session
				.getMapper(MTRBBrandMapper.class);
				Map parameters = new HashMap();
				MTRBBrand brand = new MTRBBrand();
				brand.setBrandName(tProductBrand.getText());
				brand.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
				brand.setShopId(Integer.parseInt(((MTRBShop) InformationHelperUtil.getEmployee().getShopList().get(0)).getShopId()+""));
				parameters.put("brand", brand);
				int brandAmount=0;
				// Counts brands with this name and inserts one only when the count is 0. The brand
				// is then re-read by name either way, so the id always comes from a stored row.
				// Example: an existing name gives count 1, no insert, and the id of the first row
				// returned.
				brandAmount = brandMapper.selectBrandInfoByName(parameters);
				if(brandAmount==0)
				{
					brand.setInsertData();
					brandMapper.insert(brand);
				}
				List<MTRBBrand> brandList = new ArrayList<MTRBBrand>();
				brandList = brandMapper.selectInfoByBandName(parameters);
				if(brandList.size()>0)
				{
					this.brandId = brandList.get(0).getBrandId()+"";
				}
			}
			// 类别输入是否存在于类别表中，不存在则插入类别表后再插入商品表
			if(StringUtils.isBlank(this.categoryId) &&  !StringUtils.isBlank(categoryText.getText()))
            {
				MTRBCategoryMapper categoryMapper = session
				.getMapper(MTRBCategoryMapper.class);
				Map parameters = new HashMap();
				MTRBCategory category = new MTRBCategory();
				category.setCategoryName(categoryText.getText());
				category.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
				category.setShopId(Integer.parseInt(((MTRBShop) InformationHelperUtil.getEmployee().getShopList().get(0)).getShopId()+""));
				parameters.put("category", category);
				int categoryAmount=0;
				categoryAmount = categoryMapper.selectCategoryInfoByName(parameters);
				if(categoryAmount==0)
				{
					category.setInsertData();
					categoryMapper.insert(category);
				}
				List<MTRBCategory> categoryList = new ArrayList<MTRBCategory>();
				categoryList = categoryMapper.selectInfoByCategoryName(parameters);
				if(categoryList.size()>0)
				{
					this.categoryId = categoryList.get(0).getCategoryId()+"";
				}
            }

			// 处理mtrb_product表
			// 获取 mrbProduct 信息
			MTRBProduct mrbProduct = new MTRBProduct();
			MTRBProductMapper mtrbProductMapper = session
			.getMapper(MTRBProductMapper.class);
			mrbProduct
			.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			mrbProduct.setBarcode(productBarCodeText.getText());
			// An empty store barcode falls back to the product barcode. The existence checks below
			// then compare the barcode against both columns.
			if(instoreCodeText.getText()!=null && !instoreCodeText.getText().equals(""))
			{
				mrbProduct.setStoreBarcode(instoreCodeText.getText());
			}
			else
			{
				mrbProduct.setStoreBarcode(productBarCodeText.getText());
			}
			mrbProduct.setProductName(tProductName.getText());
			// A blank brand is stored as 0 through CommonUtil.stringToLong. A blank unit and a
			// blank category are likewise stored as 0 below.
			if(this.brandId!=null &&!this.brandId.equals(""))
			{
				mrbProduct.setBrandId(CommonUtil.stringToLong(this.brandId));
			}
			else
			{
				mrbProduct.setBrandId(CommonUtil.stringToLong("0"));
			}
			//单位同品牌
			if(this.unitsId!=null && !this.unitsId.equals(""))
			{
				mrbProduct.setUnitId(Long.parseLong(this.unitsId));
			}
			else
			{
				mrbProduct.setUnitId(0L);
			}
			mrbProduct.setSpecification(specificationText.getText());
			//类别同品牌
			if(this.categoryId!=null && !this.categoryId.equals(""))
			{
				mrbProduct.setCategoryId(Long.parseLong(this.categoryId));
			}
			else
			{
				mrbProduct.setCategoryId(Long.parseLong("0"));
			}
			mrbProduct.setComment(commentText.getText());
			// Delete flag and product type are written as "0" on every save, whether the product
			// is inserted or updated.
			mrbProduct.setDelFlag("0");
			mrbProduct.setShopId(((MTRBShop) InformationHelperUtil.getEmployee()
					.getShopList().get(0)).getShopId());
			// 商品类型默认为0
			mrbProduct.setProductType("0");

			// 判断商品是否要新增或者更新
			// 根据barcod查询product表，如果不存在，则新增该商品，如果存在，则更新该商品
			MTRBProduct mtrbProductBarCode = new MTRBProduct();

			mrbProduct.setBusinessId(InformationHelperUtil.getEmployee()
					.getBusinessId());
			// Existence is decided by business id, barcode and the store barcode chosen above.
			// Null means this pair is new.
			mtrbProductBarCode = mtrbProductMapper
					.selectByBusinessIdAndBarcodeAndStoreBarCode(mrbProduct);
			if (mtrbProductBarCode == null) {

				MTRBProduct mrbProductcode = new MTRBProduct();
				mrbProductcode.setBusinessId(InformationHelperUtil
						.getEmployee().getBusinessId());
				mrbProductcode.setShopId(((MTRBShop) InformationHelperUtil.getEmployee()
						.getShopList().get(0)).getShopId());
				mrbProductcode.setStoreBarcode(mrbProduct.getStoreBarcode());
				// New product: the save is refused when another row in this business and shop
				// already uses the same store barcode.
				int queryProductByStoreBarCodeCount = mtrbProductMapper
						.selectByStoreBarcode(mrbProductcode);
				if (queryProductByStoreBarCodeCount > 0) {
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES,
							"警告",PropertiesUtil.getString("ProductsAddView.shopBarCodeExisted"));
					return;
				}

				mrbProduct.setInsertData();
				MTRBProduct mrbProductquery = new MTRBProduct();
				mrbProductquery.setBusinessId(InformationHelperUtil
						.getEmployee().getBusinessId());
				mrbProductquery.setShopId(((MTRBShop) InformationHelperUtil.getEmployee()
						.getShopList().get(0)).getShopId());
				mrbProductquery.setBarcode(productBarCodeText.getText());
				mrbProductquery.setProductName(tProductName.getText());
				Map parameters = new HashMap();
				parameters.put("product", mrbProductquery);
				// A new product whose barcode and name already match a stored row is refused.
				// Returns inside the try skip the form clearing at the end, but the finally still
				// closes the uncommitted transaction.
				List mrbProductList = mtrbProductMapper
						.selectProductInfoByBarCodeAndProductName(parameters);
				if (mrbProductList != null && mrbProductList.size() > 0) {
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES,
							"警告",PropertiesUtil.getString("ProductsAddView.productNameExisted"));
					return;
				}
				// The steps after this read mrbProduct.getProductId(). On this path, the insert
				// must leave the generated id on the object.
				mtrbProductMapper.insert(mrbProduct);
			} else {
				// Existing product: a row with this barcode and this exact name must exist.
				// Otherwise the name was changed in the form, and the user is sent to the product
				// browse page to change it.
				MTRBProduct mrbProductquery = new MTRBProduct();
				mrbProductquery.setBusinessId(InformationHelperUtil
						.getEmployee().getBusinessId());
				mrbProductquery.setShopId(((MTRBShop) InformationHelperUtil.getEmployee()
						.getShopList().get(0)).getShopId());
				mrbProductquery.setBarcode(productBarCodeText.getText());
				mrbProductquery.setProductName(tProductName.getText());
				Map parameters = new HashMap();
				parameters.put("product", mrbProductquery);
				List mrbProductList = mtrbProductMapper
						.selectProductInfoByBarCodeAndProductName(parameters);
				if (mrbProductList == null || mrbProductList.size() == 0) {
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES,
							"警告","商品入库时，不能修改商品名称。如需修改，请到商品浏览页中操作。");
					return;
				}
				mrbProduct.setProductId(mtrbProductBarCode.getProductId());
				mrbProduct.setUpdateTime(new Date());
				mrbProduct.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
				// The selective update takes its id from the row found above. Fields left null on
				// mrbProduct keep their stored values.
				mtrbProductMapper.updateByPrimaryKeySelective(mrbProduct);
			}
			
			
	         //处理inventory表

           //获取 inventory 信息
           MTRBInventory mtrbInventory = new MTRBInventory();
        	   
           MTRBProduct queProductBarCode = new MTRBProduct();
           // queProductBarCode refers to mrbProduct itself, not a copy. The object built on the
           // line above is discarded.
           queProductBarCode = mrbProduct;
			
			 MTRBInventoryMapper inventMapper = session
	              .getMapper(MTRBInventoryMapper.class);

	           MTRBInventory quMTRBInventory = new MTRBInventory();
	           
	           quMTRBInventory=inventMapper.selectInventoryInfo(queProductBarCode);
			
	           // With no inventory row, one is inserted holding the entered quantity. Otherwise
	           // the quantity is added to the stored count: a count of 12 plus 5 entered gives 17.
	           // The nine-character limit on the quantity box keeps the parsed value within int
	           // range.
	           if (quMTRBInventory == null) {

				mtrbInventory.setBusinessId(InformationHelperUtil.getEmployee()
						.getBusinessId());
				mtrbInventory.setShopId(((MTRBShop) InformationHelperUtil.getEmployee().getShopList().get(0))
						.getShopId());
				mtrbInventory.setProductId(queProductBarCode.getProductId());
				mtrbInventory.setInventoryCount(Integer
						.parseInt(tProductNums.getText()));
				mtrbInventory.setInsertData();
				mtrbInventory.setDelFlag("0");
				inventMapper.insert(mtrbInventory);}
			else{
				mtrbInventory=quMTRBInventory;
				mtrbInventory.setInventoryCount(mtrbInventory.getInventoryCount()+Integer.parseInt(tProductNums.getText()));
					mtrbInventory.setUpdateTime(new Date());
					mtrbInventory.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
					inventMapper.updateByPrimaryKeySelective(mtrbInventory);
			}

			// 处理mrb_enterstock表
			MTRBEnterStock mtrbEnterStock = new MTRBEnterStock();
			MTRBEnterStockMapper enterStockMapper = session
					.getMapper(MTRBEnterStockMapper.class);
			mtrbEnterStock.setBusinessId(InformationHelperUtil.getEmployee()
					.getBusinessId());
			// The stock entry takes the first shop's id, or 1 when the employee's shop list is
			// empty.
			if (InformationHelperUtil.getEmployee().getShopList().size() > 0) {
				mtrbEnterStock.setShopId(((MTRBShop) InformationHelperUtil.getEmployee()
						.getShopList().get(0)).getShopId());
			} else {
				mtrbEnterStock.setShopId(1L);
			}
			mtrbEnterStock.setProductId(mrbProduct.getProductId());
			mtrbEnterStock.setEnterCount(Integer.parseInt(tProductNums
					.getText()));
			// Enter mode is fixed at 1 for intakes made from this form.
			mtrbEnterStock.setEnterMode(1);
			if(this.supplierId!=null && !this.supplierId.equals(""))
			{
				mtrbEnterStock.setSupplierId(Long.parseLong(this.supplierId));
			}
			// The purchase price is parsed as a BigDecimal. The required and money rules checked
			// earlier govern what text can reach this point.
			mtrbEnterStock.setEnterPrice(new BigDecimal(importPricesText
					.getText()));
			// A date the user did not pick stays unset on the stock entry instead of being stored
			// as null.
			if(productionDateText.getSelection()!=null)
			{
				mtrbEnterStock.setProductionDate(productionDateText.getSelection());
			}
			if(matureDateText.getSelection()!=null)
			{
				mtrbEnterStock.setExpiredDate(matureDateText.getSelection());
			}
			// Shelf life is optional. When present it is at most five digits, so it always fits an
			// int.
			if(shelfLifeText.getText()!=null && !shelfLifeText.getText().equals(""))
			{
				mtrbEnterStock.setGuaranteePeriod(Integer.parseInt(shelfLifeText
						.getText()));
			}
			mtrbEnterStock.setGuaranteeUnit(shelfLifeUnitCombo.getText());
			mtrbEnterStock.setDelFlag("0");
			mtrbEnterStock.setInsertData();
			// The purchase batch comes from the disabled batch box, which a scan or the initial
			// form build filled with a timestamp.
			mtrbEnterStock.setPurchaseBatch(batchNoText.getText());
			enterStockMapper.insert(mtrbEnterStock);

			// 处理 mrb_productprice
			// 获取 mrbProductPrice 信息
			MTRBProductPrice mtrbProductPrice = new MTRBProductPrice();
			MTRBProductPriceMapper productPriceMapper = session
					.getMapper(MTRBProductPriceMapper.class);
		
			MTRBProductPrice quProductPrice = new MTRBProductPrice();
			quProductPrice = productPriceMapper
					.selectByProductId(mrbProduct.getProductId());
			// A new price row gets both prices from the form, a zero customer price, and disabled,
			// empty special-offer settings. An existing row only gets the two latest prices and
			// the update stamp.
			if (quProductPrice == null) {
				mtrbProductPrice = new MTRBProductPrice();
				mtrbProductPrice.setBusinessId(InformationHelperUtil
						.getEmployee().getBusinessId());
				mtrbProductPrice.setShopId(((MTRBShop) InformationHelperUtil.getEmployee()
						.getShopList().get(0)).getShopId());
				mtrbProductPrice.setProductId(Long.parseLong(mrbProduct
						.getProductId()
						+ ""));
				mtrbProductPrice.setLatestSalePrice(new BigDecimal(
						retailPriceText.getText()));
				mtrbProductPrice.setLatestPurchasePrice(new BigDecimal(
						importPricesText.getText()));
				mtrbProductPrice.setCustomerPrice(BigDecimal.ZERO);
				mtrbProductPrice.setEnableSpecials("0");
				mtrbProductPrice.setSpecials(BigDecimal.ZERO);
				mtrbProductPrice.setSpecialsPeriodCateg("");
				mtrbProductPrice.setSpecialsPeriodWeek("");
				mtrbProductPrice.setDelFlag("0");
				mtrbProductPrice.setInsertData();
				productPriceMapper.insert(mtrbProductPrice);
			} else {
				mtrbProductPrice = quProductPrice;
				mtrbProductPrice.setLatestSalePrice(new BigDecimal(
						retailPriceText.getText()));
				mtrbProductPrice.setLatestPurchasePrice(new BigDecimal(
						importPricesText.getText()));
					mtrbProductPrice.setUpdateTime(new Date());
					mtrbProductPrice.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
					productPriceMapper.updateByPrimaryKeySelective(mtrbProductPrice);
			}

			CommonService commonService = CommonService.getInstance();
			MTRBUnits unitSearch = session.getMapper(MTRBUnitsMapper.class)
					.selectByPrimaryKey(mrbProduct.getUnitId());
			// The log message needs a unit name. A product with no matching unit row is logged
			// with an empty unit name.
			if (unitSearch == null) {
				unitSearch = new MTRBUnits();
				unitSearch.setUnitName("");
			}
			// The log goes through the same session, so it is inside the transaction. Example: 5
			// of unit 箱 of product 42 named X, purchase 2.50, sale 3.00, is logged as "将  5箱X（42）
			// 以 进价2.50销售价3.00 完成了入库操作。".
			commonService.insertOperateLog(session, new StringBuilder("将  ")
					.append(mtrbEnterStock.getEnterCount()).append(
							unitSearch.getUnitName()).append(
							mrbProduct.getProductName())
					.append("（").append(mrbProduct.getProductId()).append(
							"） 以")
					.append(" 进价").append(mtrbProductPrice.getLatestPurchasePrice())
					.append("销售价").append(
							mtrbProductPrice.getLatestSalePrice()).append(
							" 完成了入库操作。").toString(),
					OperateLogType.I);

			// Commit happens only after every step above has succeeded. The success message
			// follows it.
			transaction.commit();
			CommonUtil.showWarnMessage(SWT.ICON_INFORMATION | SWT.YES,"成功", PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
		} catch (Exception e) {
			// Any exception rolls everything back and shows the generic error. A failed rollback
			// is only printed.
			if (transaction != null)
				try {
					transaction.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil
					.getString("mtbp.client.syserror"));
		} finally {
			// The finally closes the transaction on success, on failure, and after the early
			// returns alike.
			if (transaction != null)
				try {
					transaction.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		// Reached after a commit or a caught failure, but not after the early returns. The form is
		// cleared in both cases so the next scan starts empty.
		productBarCodeText.setFocus();
		productBarCodeText.setSelection(0, productBarCodeText.getText().length());
		session.close();
		tProductName.setText("");
		tProductBrand.setText("");
		this.brandId = "";
		tProductNums.setText("");
		shelfLifeText.setText("");
		commentText.setText("");
		specificationText.setText("");
		productBarCodeText.setText("");
		importPricesText.setText("");
		retailPriceText.setText("");
		instoreCodeText.setText("");
		categoryText.setText("");
		this.categoryId = "";
		unitsText.setText("");
		this.unitsId = "";
		supplierText.setText("");
		// The batch number is left empty; the next barcode lookup generates a new one.
		batchNoText.setText("");
		this.supplierId = "";
		productionDateText.setSelection(null);
		matureDateText.setSelection(null);
	}

	/**
	 * 创建组件
	 */
	void createControlPart(Composite composite) {
		// Lays out two columns of rows. Labels in the left column end at x=85, their boxes end at
		// 38% of the width, and right-column boxes end at 85%. Each validated box gets a 22-pixel
		// icon label attached to its right edge.
		composite.setBackground(new Color(null, 224, 238, 224));

		Label sLabel0 = new Label(composite, SWT.NULL);
		sLabel0.setText(PropertiesUtil.getString("ProductsAddView.baseInfoLabel"));
		FormData rd = new FormData();
		rd.top = new FormAttachment(0, 10);
		rd.left = new FormAttachment(0, 10);
		rd.right = new FormAttachment(0, 123);
		sLabel0.setLayoutData(rd);
		sLabel0.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");

		// 条形码--------------------------------------------------------------------------
		Label barLabel = new Label(composite, SWT.NULL);
		FormData barLabelLayoutData = new FormData();
		barLabelLayoutData.top = new FormAttachment(0, 40);
		barLabelLayoutData.right = new FormAttachment(0, 85);
		barLabelLayoutData.left = new FormAttachment(0, 30);
		barLabel.setLayoutData(barLabelLayoutData);
		barLabel.setText(PropertiesUtil.getString("ProductsAddView.productBarCodeLabel"));
		this.productBarCodeText = new Text(composite, SWT.BORDER);
		productBarCodeText.setFocus();// 默认焦点在条形码
		FormData barCodeTextLayoutData = new FormData();
		barCodeTextLayoutData.bottom = new FormAttachment(0, 55);
		barCodeTextLayoutData.right = new FormAttachment(38, 0);
		barCodeTextLayoutData.top=new FormAttachment(0,35);
		barCodeTextLayoutData.left = new FormAttachment(barLabel,5,SWT.DEFAULT);
		productBarCodeText.setLayoutData(barCodeTextLayoutData);
		// The barcode is limited to 13 characters, and the InputFilterListener created with
		// argument 1 filters what may be typed into the box.
		productBarCodeText.setTextLimit(13);
		productBarCodeText.setMessage("请输入条形码[F2]");
		productBarCodeText.addVerifyListener(new InputFilterListener(1));
		// 添加键盘输入listerner
		productBarCodeText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
				// Key code 13 is the main Enter key and SWT.KEYPAD_CR the numeric-pad Enter.
				// Handling key release means a scanner's trailing Enter triggers the lookup once
				// the code is complete.
				if (e.keyCode == 13 || e.keyCode == SWT.KEYPAD_CR) {// 回车
					if (StringUtils.isNotBlank(productBarCodeText.getText())) {
						SqlSession session = SessionFactoryHolder.getSessionFactory()
								.openSession();
						MTRBProduct queryParamProduct = new MTRBProduct();
						queryParamProduct.setBusinessId(InformationHelperUtil
								.getEmployee().getBusinessId());
						queryParamProduct.setBarcode(productBarCodeText
								.getText());
						queryParamProduct.setShopId(((MTRBShop) InformationHelperUtil.getEmployee()
								.getShopList().get(0)).getShopId());
						MTRBProductMapper productMapper = session
								.getMapper(MTRBProductMapper.class);
						List products = productMapper
								.selectProductByBarcode(queryParamProduct);
						// Zero or one local match goes to scanningSingleProduct, which asks the
						// remote service when there are zero. More than one match opens the choice
						// dialog. A null list does nothing.
						if (products != null && products.size() <= 1)
							scanningSingleProduct(productBarCodeText.getText(),
									composite);
						else if(products != null && products.size() > 1)
							scanningManyProduct(productBarCodeText.getText());
						// This session only served the count query. Each lookup method opens and
						// closes its own session.
						session.close();
					}
				}
			}
		});

		barCodeCLabel = new CLabel(composite, SWT.NULL);
		FormData lbFd = new FormData();
		lbFd.bottom = new FormAttachment(0, 60);
		lbFd.right = new FormAttachment(productBarCodeText, 23, SWT.RIGHT);
		lbFd.top = new FormAttachment(0, 30);
		lbFd.left = new FormAttachment(productBarCodeText, 1, SWT.RIGHT);
		barCodeCLabel.setLayoutData(lbFd);
		// QuickValidation.validationLabels is reached through the class. The key must equal the
		// input value of the field's validator annotation.
		QuickValidation.validationLabels.put("productBarCodeText", barCodeCLabel);

		// 内部条码--------------------------------------------------------------------------
		Label storeCodeLabel = new Label(composite, SWT.NULL);
		storeCodeLabel
				.setText(PropertiesUtil.getString("ProductsAddView.storeCodeLabel"));
		FormData storeCodeLabelLayoutData = new FormData();
		storeCodeLabelLayoutData.top = new FormAttachment(0, 40);
		storeCodeLabelLayoutData.right = new FormAttachment(
				productBarCodeText, 172, SWT.RIGHT);
		storeCodeLabelLayoutData.left = new FormAttachment(productBarCodeText,
				128, SWT.RIGHT);
		storeCodeLabel.setLayoutData(storeCodeLabelLayoutData);

		instoreCodeText = new Text(composite, SWT.BORDER);
		// The inner-code box is disabled, so only the lookups or the generate button can fill it.
		this.instoreCodeText.setEnabled(false);
		FormData textFd = new FormData();
		textFd.bottom = new FormAttachment(0, 55);
		textFd.right = new FormAttachment(85, 0);
		textFd.top = new FormAttachment(0, 35);
		textFd.left = new FormAttachment(storeCodeLabel, 5, SWT.RIGHT);
		instoreCodeText.setLayoutData(textFd);

		//内部条码的自动创建按钮
       ActionButton productsWriteStoreCodebutton=new ActionButton(composite,"storeCode");
       FormData pb=new FormData();
       pb.bottom = new FormAttachment(0, 54);
       pb.right = new FormAttachment(this.instoreCodeText, 97, SWT.RIGHT);
       pb.top = new FormAttachment(0, 32);
       pb.left = new FormAttachment(this.instoreCodeText, 25, SWT.RIGHT);
       productsWriteStoreCodebutton.setLayoutData(pb);
       productsWriteStoreCodebutton.addSelectionListener(new SelectionAdapter(){
       		@Override
       		public void widgetSelected(SelectionEvent e) {
       				// The generated code fills the inner-code box. It is also copied into the
       				// barcode box when that is empty, so an item with no printed barcode can still
       				// pass the required-barcode rule.
       				String InstoreCode=BarCode.GenerateBarCodeByDate(null);
       				instoreCodeText.setText(InstoreCode);
       				if(StringUtils.isBlank(productBarCodeText.getText())){
       					productBarCodeText.setText(InstoreCode);    					
       				}
       		}
		});

		// 商品名称--------------------------------------------------------------------------
		Label productsNameLabel = new Label(composite, SWT.NULL);
		productsNameLabel
				.setText(PropertiesUtil.getString("ProductsAddView.productNameLabel"));
		FormData prodowD = new FormData();
		prodowD.top = new FormAttachment(0, 70);
		prodowD.right = new FormAttachment(0, 85);
		prodowD.left = new FormAttachment(0, 30);
		productsNameLabel.setLayoutData(prodowD);

		tProductName = new Text(composite, SWT.BORDER);
		FormData FD = new FormData();
		FD.bottom = new FormAttachment(0, 85);
		FD.right = new FormAttachment(38, 0);
		FD.top = new FormAttachment(0, 65);
		FD.left = new FormAttachment(barLabel,5,SWT.DEFAULT);
		tProductName.setLayoutData(FD);
		// Product name is limited to 50 characters.
		tProductName.setTextLimit(50);
		

		this.productNameCLabel = new CLabel(composite, SWT.NULL);
		FormData pnlbFd = new FormData();
		pnlbFd.bottom = new FormAttachment(0, 85);
		pnlbFd.right = new FormAttachment(tProductName, 23, SWT.RIGHT);
		pnlbFd.top = new FormAttachment(0, 65);
		pnlbFd.left = new FormAttachment(tProductName, 1, SWT.RIGHT);
		this.productNameCLabel.setLayoutData(pnlbFd);
		QuickValidation.validationLabels.put("tProductName", productNameCLabel);

		// 数量-----------------------------------------------------------------------------
		Label productNumberLabel = new Label(composite, SWT.NULL);
		productNumberLabel
				.setText(PropertiesUtil.getString("ProductsAddView.productNumberLabel"));
		FormData productNumberlabelLayoutData = new FormData();
		productNumberlabelLayoutData.top = new FormAttachment(0, 70);
		productNumberlabelLayoutData.right = new FormAttachment(tProductName,
				172, SWT.RIGHT);
		productNumberlabelLayoutData.left = new FormAttachment(tProductName,140,SWT.RIGHT);
		productNumberLabel.setLayoutData(productNumberlabelLayoutData);

		tProductNums = new Text(composite, SWT.BORDER);
		FormData prodContributeFd = new FormData();
		prodContributeFd.bottom = new FormAttachment(0, 85);
		prodContributeFd.right = new FormAttachment(85, 0);
		prodContributeFd.top = new FormAttachment(0, 65);
		prodContributeFd.left = new FormAttachment(productNumberLabel,5,SWT.RIGHT);
		tProductNums.setLayoutData(prodContributeFd);
		// Quantity is limited to nine characters. With the integer rule, the largest entry is
		// 999999999, which fits an int.
		tProductNums.setTextLimit(9);

		productNumsCLabel = new CLabel(composite, SWT.NULL);
		FormData lbFdsl = new FormData();
		lbFdsl.bottom = new FormAttachment(0, 85);
		lbFdsl.right = new FormAttachment(tProductNums, 23, SWT.RIGHT);
		lbFdsl.top = new FormAttachment(0, 65);
		lbFdsl.left = new FormAttachment(tProductNums, 1, SWT.RIGHT);
		productNumsCLabel.setLayoutData(lbFdsl);
		QuickValidation.validationLabels.put("tProductNums", productNumsCLabel);

		// 商品价格label
		Label importPricesLabel = new Label(composite, SWT.NULL);
		importPricesLabel
				.setText(PropertiesUtil.getString("ProductsAddView.importPricesLabel"));
		FormData importPricesLabelFd = new FormData();
		importPricesLabelFd.top = new FormAttachment(0, 100);
		importPricesLabelFd.right = new FormAttachment(0, 85);
		importPricesLabelFd.left = new FormAttachment(0, 30);
		importPricesLabel.setLayoutData(importPricesLabelFd);

		importPricesText = new Text(composite, SWT.BORDER);
		FormData importPricesTextFd = new FormData();
		importPricesTextFd.bottom = new FormAttachment(0, 115);
		importPricesTextFd.right = new FormAttachment(38, 0);
		importPricesTextFd.top = new FormAttachment(0, 95);
		importPricesTextFd.left = new FormAttachment(importPricesLabel,5,SWT.DEFAULT);
		importPricesText.setLayoutData(importPricesTextFd);

		changePriceCLabel = new CLabel(composite, SWT.NULL);
		FormData lbFdcgj = new FormData();
		lbFdcgj.bottom = new FormAttachment(0, 115);
		lbFdcgj.right = new FormAttachment(importPricesText, 23, SWT.RIGHT);
		lbFdcgj.top = new FormAttachment(0, 95);
		lbFdcgj.left = new FormAttachment(importPricesText, 1, SWT.RIGHT);
		changePriceCLabel.setLayoutData(lbFdcgj);
		QuickValidation.validationLabels.put("importPricesText", changePriceCLabel);

		Label retailPriceLabel = new Label(composite, SWT.NULL);
		retailPriceLabel
				.setText(PropertiesUtil.getString("ProductsAddView.retailPriceLabel"));
		FormData retailPriceLabelFd = new FormData();
		retailPriceLabelFd.top = new FormAttachment(0, 100);
		retailPriceLabelFd
				.right = new FormAttachment(importPricesText, 172, SWT.RIGHT);
		retailPriceLabelFd.left = new FormAttachment(importPricesText, 128, SWT.RIGHT);
		retailPriceLabel.setLayoutData(retailPriceLabelFd);

		retailPriceText = new Text(composite, SWT.BORDER);
		FormData retailPriceTextFd = new FormData();
		retailPriceTextFd.bottom = new FormAttachment(0, 115);
		retailPriceTextFd.right = new FormAttachment(85, 0);
		retailPriceTextFd.top = new FormAttachment(0, 95);
		retailPriceTextFd.left = new FormAttachment(retailPriceLabel, 5,SWT.RIGHT);
		retailPriceText.setLayoutData(retailPriceTextFd);

		latestSellPriceCLabel = new CLabel(composite, SWT.NULL);
		FormData lbFdzlsj = new FormData();
		lbFdzlsj.bottom = new FormAttachment(0, 115);
		lbFdzlsj.right = new FormAttachment(retailPriceText, 23, SWT.RIGHT);
		lbFdzlsj.top = new FormAttachment(0, 95);
		lbFdzlsj.left = new FormAttachment(retailPriceText, 1, SWT.RIGHT);
		latestSellPriceCLabel.setLayoutData(lbFdzlsj);
		QuickValidation.validationLabels.put("retailPriceText", latestSellPriceCLabel);

		Label sLabel = new Label(composite, SWT.NULL);
		sLabel.setText(PropertiesUtil.getString("ProductsAddView.extendInfoLabel"));
		sLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		FormData rd1 = new FormData();
		rd1.top = new FormAttachment(0, 125);
		rd1.left = new FormAttachment(0, 10);
		rd1.right = new FormAttachment(0, 123);
		sLabel.setLayoutData(rd1);

		// 添加output用于显示错误消息
		errorMsgLable = new ErrorMessageLabel(composite, SWT.NULL, 3);
		FormData errFd = new FormData();
		errFd.top = new FormAttachment(0, 125);
		errFd.left = new FormAttachment(0, 130);
		errFd.right = new FormAttachment(100, 0);
		errorMsgLable.setFormData(errFd);

		// 品牌--------------------------------------------------------------------------
		Label labelLabel = new Label(composite, SWT.NULL);
		labelLabel.setText(PropertiesUtil.getString("ProductsAddView.label"));
		FormData labelLabelFd = new FormData();
		labelLabelFd.top = new FormAttachment(0, 155);
		labelLabelFd.right = new FormAttachment(0, 85);
		labelLabelFd.left = new FormAttachment(0, 54);
		labelLabel.setLayoutData(labelLabelFd);

		tProductBrand = new Text(composite, SWT.BORDER);
		FormData tProductBrandlFd = new FormData();
		tProductBrandlFd.bottom = new FormAttachment(0, 170);
		tProductBrandlFd.right = new FormAttachment(38, 0);
		tProductBrandlFd.top = new FormAttachment(0, 150);
		tProductBrandlFd.left = new FormAttachment(labelLabel,5,SWT.DEFAULT);
		tProductBrand.setLayoutData(tProductBrandlFd);
		// The brand box is disabled. Its text comes from lookups or from the brand dialog opened
		// by the button beside it.
		tProductBrand.setEnabled(false);
		
		

		// 品牌管理
		ActionButton brandManagerButton = new ActionButton(composite,
				"brandManager");
		FormData bmFd = new FormData();
		bmFd.bottom = new FormAttachment(0, 169);
		bmFd.right = new FormAttachment(tProductBrand, 97, SWT.RIGHT);
		bmFd.top = new FormAttachment(0, 147);
		bmFd.left = new FormAttachment(tProductBrand, 25, SWT.RIGHT);
		brandManagerButton.setLayoutData(bmFd);
		brandManagerButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the brand dialog. The "pop_up" argument is passed to each of the four
				// pickers.
				brandListener("pop_up");
			}
		});

		// 单位--------------------------------------------------------------------------
		Label unitLab = new Label(composite, SWT.NULL);
		unitLab.setText(PropertiesUtil.getString("ProductsAddView.unitLabel"));
		FormData unitFd = new FormData();
		unitFd.top = new FormAttachment(0, 155);
		unitFd.right = new FormAttachment(brandManagerButton, 77, SWT.RIGHT);
		unitFd.left = new FormAttachment(brandManagerButton, 20, SWT.RIGHT);
		unitLab.setLayoutData(unitFd);

		unitsText = new Text(composite, SWT.BORDER);
		// The unit box is disabled; the unit dialog button beside it sets both the text and
		// unitsId.
		unitsText.setEnabled(false);
		FormData untFd = new FormData();
		untFd.bottom = new FormAttachment(0, 170);
		untFd.right = new FormAttachment(85, 0);
		untFd.top = new FormAttachment(0, 150);
		untFd.left = new FormAttachment(unitLab,5,SWT.RIGHT);
		unitsText.setLayoutData(untFd);

		ActionButton unitsManagerButton2 = new ActionButton(composite,
				"unitManager");
		FormData unitsManagerButton2lFd = new FormData();
		unitsManagerButton2lFd.bottom = new FormAttachment(0, 169);
		unitsManagerButton2lFd.right = new FormAttachment(unitsText, 97, SWT.RIGHT);
		unitsManagerButton2lFd.top = new FormAttachment(0, 147);
		unitsManagerButton2lFd.left = new FormAttachment(unitsText, 25, SWT.RIGHT);
		unitsManagerButton2.setLayoutData(unitsManagerButton2lFd);

		unitsManagerButton2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				unitsListener("pop_up");
			}
		});

		// 商品规格------------------------------------------------------------------------
		Label specificationLabel = new Label(composite, SWT.NULL);
		specificationLabel
				.setText(PropertiesUtil.getString("ProductsAddView.specificationLabel"));
		FormData specificationLabelFd = new FormData();
		specificationLabelFd.top = new FormAttachment(0, 185);
		specificationLabelFd.right = new FormAttachment(0, 85);
		specificationLabelFd.left = new FormAttachment(0, 30);
		specificationLabel.setLayoutData(specificationLabelFd);

		specificationText = new Text(composite, SWT.BORDER);
		FormData specificationTextFd = new FormData();
		specificationTextFd.bottom = new FormAttachment(0, 200);
		specificationTextFd.right = new FormAttachment(38, 0);
		specificationTextFd.top = new FormAttachment(0, 180);
		specificationTextFd.left = new FormAttachment(specificationLabel,5,SWT.DEFAULT);
		specificationText.setLayoutData(specificationTextFd);
		specificationText.setTextLimit(50);

		//批号--------------------------------------------------------------------------------
		Label batchNoLabel = new Label(composite, SWT.NULL);
		batchNoLabel.setText(PropertiesUtil.getString("ProductsAddView.batchNoLabel"));
		FormData batchNoLabelFd = new FormData();
		batchNoLabelFd.top = new FormAttachment(0, 185);
		batchNoLabelFd
				.right = new FormAttachment(specificationText, 172, SWT.RIGHT);
		batchNoLabelFd.left = new FormAttachment(specificationText, 115, SWT.RIGHT);
		batchNoLabel.setLayoutData(batchNoLabelFd);
		batchNoText = new Text(composite, SWT.BORDER);
		// The batch box is disabled and starts with a timestamp taken when the form is built.
		// Scans replace it, and save and refresh empty it.
		this.batchNoText.setEnabled(false);
		SimpleDateFormat Format1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String batchCodefromat=Format1.format(new Date());
		batchNoText.setText(batchCodefromat);
		FormData batchNoTextFd = new FormData();
		batchNoTextFd.bottom = new FormAttachment(0, 200);
		batchNoTextFd.right = new FormAttachment(85, 0);
		batchNoTextFd.top = new FormAttachment(0, 180);
		batchNoTextFd.left = new FormAttachment(batchNoLabel, 5, SWT.RIGHT);
		batchNoText.setLayoutData(batchNoTextFd);

		// 供应商----------------------------------------------------------------------------
		Label supplierLabel = new Label(composite, SWT.NULL);
		supplierLabel.setText(PropertiesUtil.getString("ProductsAddView.supplierLabel"));
		FormData supplierLabelFd = new FormData();
		supplierLabelFd.top = new FormAttachment(0, 215);
		supplierLabelFd.right = new FormAttachment(0, 85);
		supplierLabelFd.left = new FormAttachment(0, 41);
		supplierLabel.setLayoutData(supplierLabelFd);

		supplierText = new Text(composite, SWT.BORDER);
		// The supplier box is disabled; the supplier dialog sets it along with supplierId.
		this.supplierText.setEnabled(false);
		FormData supplierTextFd = new FormData();
		supplierTextFd.bottom = new FormAttachment(0, 230);
		supplierTextFd.right = new FormAttachment(38, 0);
		supplierTextFd.top = new FormAttachment(0, 210);
		supplierTextFd.left = new FormAttachment(supplierLabel,5,SWT.DEFAULT);
		supplierText.setLayoutData(supplierTextFd);

		// 供应商管理
        ActionButton supplyManageButton=new ActionButton(composite, "supply");
        FormData smFd = new FormData();
        smFd.bottom = new FormAttachment(0, 229);
        smFd.right = new FormAttachment(supplierText, 99, SWT.RIGHT);
        smFd.top = new FormAttachment(0, 207);
        smFd.left = new FormAttachment(supplierText, 27, SWT.RIGHT);
        supplyManageButton.setLayoutData(smFd);
        supplyManageButton.addSelectionListener(new SelectionAdapter(){
       		@Override
       		public void widgetSelected(SelectionEvent e) {
       			supplierListener("pop_up");
       		}
		});

        // 类别------------------------------------------------------------------------------
		Label categoryLabel = new Label(composite, SWT.NULL);
		categoryLabel.setText(PropertiesUtil.getString("ProductsAddView.categoryLabel"));
		FormData categoryLabelFd = new FormData();
		categoryLabelFd.top = new FormAttachment(0, 215);
		categoryLabelFd.right = new FormAttachment(supplyManageButton, 75, SWT.RIGHT);
		categoryLabelFd.left = new FormAttachment(supplyManageButton, 20, SWT.RIGHT);
		categoryLabel.setLayoutData(categoryLabelFd);

		categoryText = new Text(composite, SWT.BORDER);
		// The category box is disabled; the category dialog, or a lookup, sets it.
		this.categoryText.setEnabled(false);
		FormData categoryTextFd = new FormData();
		categoryTextFd.bottom = new FormAttachment(0, 230);
		categoryTextFd.right = new FormAttachment(85, 0);
		categoryTextFd.top = new FormAttachment(0, 210);
		categoryTextFd.left = new FormAttachment(categoryLabel,4,SWT.RIGHT);
		categoryText.setLayoutData(categoryTextFd);
		
		ActionButton categoryManageButton= new ActionButton(composite,"categoryManager");
		categoryManageButton.addSelectionListener(new SelectionAdapter(){
       		@Override
       		public void widgetSelected(SelectionEvent e) {
       			categoryListener("pop_up");
       		}
		});

		FormData categoryManageButtonLayoutData = new FormData();
		categoryManageButtonLayoutData.bottom = new FormAttachment(0, 229);
		categoryManageButtonLayoutData.right = new FormAttachment(categoryText,97,SWT.RIGHT);
		categoryManageButtonLayoutData.top = new FormAttachment(0, 207);
        categoryManageButtonLayoutData.left = new FormAttachment(categoryText,25,SWT.RIGHT);
        categoryManageButton.setLayoutData(categoryManageButtonLayoutData);

		// 生产日期------------------------------------------------------------------------------
		Label productionDateLabel = new Label(composite, SWT.NULL);
		productionDateLabel
				.setText(PropertiesUtil.getString("ProductsAddView.productionDateLabel"));
		FormData productionDateLabelFd = new FormData();
		productionDateLabelFd.top = new FormAttachment(0, 245);
		productionDateLabelFd.right = new FormAttachment(0, 85);
		productionDateLabelFd.left = new FormAttachment(0, 30);
		productionDateLabel.setLayoutData(productionDateLabelFd);

		// The picker is made non-editable, so a date can only be chosen through its drop-down, or
		// left unset.
		productionDateText = new CDateTime(composite, 4227075);
		productionDateText.setEditable(false);																												   
		productionDateText.setNullText(PropertiesUtil.getString("ProductsAddView.selectDateTime"));
		FormData productionDateTextFd = new FormData();
		productionDateTextFd.bottom = new FormAttachment(0, 260);
		productionDateTextFd.right = new FormAttachment(38, 0);
		productionDateTextFd.top = new FormAttachment(0, 240);
		productionDateTextFd.left = new FormAttachment(productionDateLabel,5,SWT.DEFAULT);
		productionDateText.setLayoutData(productionDateTextFd);

		// 保质期----------------------------------------------------------------------
		Label shelfLifeLabel = new Label(composite, SWT.NULL);
		shelfLifeLabel.setText(PropertiesUtil.getString("ProductsAddView.shelfLifeLabel"));
		FormData shelfLifeLabelFd = new FormData();
		shelfLifeLabelFd.top = new FormAttachment(0, 245);
		shelfLifeLabelFd
				.right = new FormAttachment(productionDateText, 172, SWT.RIGHT);
		shelfLifeLabelFd.left = new FormAttachment(productionDateText, 129, SWT.RIGHT);
		shelfLifeLabel.setLayoutData(shelfLifeLabelFd);

		shelfLifeText = new Text(composite, SWT.BORDER);
		FormData shelfLifeTextFd = new FormData();
		shelfLifeTextFd.bottom = new FormAttachment(0, 260);
		shelfLifeTextFd.right = new FormAttachment(78, 0);
		shelfLifeTextFd.top = new FormAttachment(0, 240);
		shelfLifeTextFd.left = new FormAttachment(shelfLifeLabel, 5,SWT.RIGHT);
		shelfLifeText.setLayoutData(shelfLifeTextFd);
		// Shelf life is limited to five characters. save only parses it when it is non-empty.
		shelfLifeText.setTextLimit(5);

		shelfLifeUnitCombo = new Combo(composite, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		FormData bzqFd = new FormData();
		bzqFd.bottom = new FormAttachment(0, 260);
		bzqFd.right = new FormAttachment(85, 0);
		bzqFd.top = new FormAttachment(0, 240);
		bzqFd.left = new FormAttachment(shelfLifeText, 5, SWT.RIGHT);
		shelfLifeUnitCombo.setLayoutData(bzqFd);
		shelfLifeUnitCombo.setItems(new String[] { "年", "月", "日" });
		// Initial unit text comes from a resource string. On a read-only SWT combo, setText only
		// selects a matching item.
		shelfLifeUnitCombo.setText(PropertiesUtil
				.getString("ProductsAddView.year"));

		bzqCLabel = new CLabel(composite, SWT.NULL);
		FormData bzqCLabelFd = new FormData();
		bzqCLabelFd.bottom = new FormAttachment(0, 260);
		bzqCLabelFd.right = new FormAttachment(shelfLifeUnitCombo, 23, SWT.RIGHT);
		bzqCLabelFd.top = new FormAttachment(0, 240);
		bzqCLabelFd.left = new FormAttachment(shelfLifeUnitCombo, 1, SWT.RIGHT);
		this.bzqCLabel.setLayoutData(bzqCLabelFd);
		QuickValidation.validationLabels.put("shelfLifeText", bzqCLabel);

		// 到期 -----------------------------------------------------------------
		Label matureDateLabel = new Label(composite, SWT.NULL);
		matureDateLabel
				.setText(PropertiesUtil.getString("ProductsAddView.matureDateLabel"));
		FormData matureDateLabelFd = new FormData();
		matureDateLabelFd.top = new FormAttachment(0, 275);
		matureDateLabelFd.right = new FormAttachment(0, 85);
		matureDateLabelFd.left = new FormAttachment(0, 30);
		matureDateLabel.setLayoutData(matureDateLabelFd);

		
		matureDateText = new CDateTime(composite, 4227075);
		matureDateText.setEditable(false);
		matureDateText.setNullText(PropertiesUtil.getString("ProductsAddView.selectDateTime"));
		FormData matureDateTextFd = new FormData();
		matureDateTextFd.bottom = new FormAttachment(0, 290);
		matureDateTextFd.right = new FormAttachment(38, 0);
		matureDateTextFd.top = new FormAttachment(0, 270);
		matureDateTextFd.left = new FormAttachment(matureDateLabel,5,SWT.DEFAULT);
		matureDateText.setLayoutData(matureDateTextFd);

		// 备注--------------------------------------------------------------------------
		Label commentLabel = new Label(composite, SWT.NULL);
		commentLabel
				.setText(PropertiesUtil.getString("ProductsAddView.commentLabel"));
		FormData commentLabelFd = new FormData();
		commentLabelFd.top = new FormAttachment(0, 310);
		commentLabelFd.right = new FormAttachment(0, 85);
		commentLabelFd.left = new FormAttachment(0, 52);
		commentLabel.setLayoutData(commentLabelFd);

		commentText = new Text(composite, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.WRAP);
		// Comment box is capped at 1000 characters. The memo_max_length rule on the field is also
		// checked in save.
		commentText.setTextLimit(1000);
		FormData commentTextFd = new FormData();
		commentTextFd.bottom = new FormAttachment(0, 390);
		commentTextFd.right = new FormAttachment(45, 0);
		commentTextFd.top = new FormAttachment(0, 310);
		commentTextFd.left = new FormAttachment(commentLabel, 5,SWT.DEFAULT);
		commentText.setLayoutData(commentTextFd);

		memoCLabel = new CLabel(composite, SWT.NULL);
		FormData lbFdzlb = new FormData();
		lbFdzlb.top = new FormAttachment(0, 310);
		lbFdzlb.bottom = new FormAttachment(0, 340);
		lbFdzlb.right = new FormAttachment(commentText, 23, SWT.RIGHT);
		lbFdzlb.left = new FormAttachment(commentText, 1, SWT.RIGHT);
		memoCLabel.setLayoutData(lbFdzlb);
		QuickValidation.validationLabels.put("commentText", memoCLabel);
		
		//控制单品入库的按钮
		ActionButton singleProIn=new ActionButton(composite, "productInventory");
		FormData singleProInButtonLayoutData = new FormData();
		singleProInButtonLayoutData.bottom = new FormAttachment(0, 432);
		singleProInButtonLayoutData.right = new FormAttachment(0, 322);
		singleProInButtonLayoutData.top = new FormAttachment(0, 410);
		singleProInButtonLayoutData.left = new FormAttachment(0, 250);
		singleProIn.setLayoutData(singleProInButtonLayoutData);
		singleProIn.addSelectionListener(new SelectionAdapter(){
       		@Override
       		public void widgetSelected(SelectionEvent e) {
       			// Single-item stock-in: all writing happens in save.
       			save();
       		}
		});
		
		//控制批量入库的按钮
		ActionButton batchInButton=new ActionButton(composite, "batchInventory");
		FormData batchInButtonLayoutData = new FormData();
		batchInButtonLayoutData.bottom = new FormAttachment(0, 432);
		batchInButtonLayoutData.right = new FormAttachment(0, 472);
		batchInButtonLayoutData.top = new FormAttachment(0, 410);
		batchInButtonLayoutData.left = new FormAttachment(0, 400);
		batchInButton.setLayoutData(batchInButtonLayoutData);
		batchInButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Bulk stock-in opens UploadFileDialog on the view's display under a busy cursor.
				BusyIndicator.showWhile(dispaly, new Runnable() {
					public void run() {
						UploadFileDialog uploadFileDialog=new UploadFileDialog(dispaly);
						uploadFileDialog.open();}});
			}
		});
		
		//控制界面刷新的按钮
		ActionButton viewRefreshButton=new ActionButton(composite, "refresh");
		FormData viewRefreshButtonLayoutData = new FormData();
		viewRefreshButtonLayoutData.bottom = new FormAttachment(0, 432);
		viewRefreshButtonLayoutData.right = new FormAttachment(0, 623);
		viewRefreshButtonLayoutData.top = new FormAttachment(0, 409);
		viewRefreshButtonLayoutData.left = new FormAttachment(0, 550);
		viewRefreshButton.setLayoutData(viewRefreshButtonLayoutData);
		viewRefreshButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Clears the form without writing anything.
				refresh();
			}
		});
		
		// 设置焦点为条形码输入框
		productBarCodeText.setFocus();

		// 添加F2键监听
		addProductsKeyListener = new Listener() {
			public void handleEvent(Event e) {
				// 0x100000B is the SWT key code of F2. Setting doit to false stops the key from
				// also reaching the focused widget.
				if (e.keyCode == 0x100000B) {// F2键
					e.doit = false;
					productBarCodeText.setFocus();
				}
			}
		};
		// The listener is registered for KeyDown on the whole shell, so F2 returns focus to the
		// barcode box from any control in the view.
		ShellListenerHandler.addListener(SWT.KeyDown, addProductsKeyListener,
				new Control[] { productsAddShell });
		
	}

	private void refresh()
	{
		// Clears the same fields and ids that save clears after a commit. The batch number stays
		// empty until the next barcode lookup.
		tProductName.setText("");
		tProductBrand.setText("");
		this.brandId = "";
		tProductNums.setText("");
		shelfLifeText.setText("");
		commentText.setText("");
		specificationText.setText("");
		productBarCodeText.setText("");
		importPricesText.setText("");
		retailPriceText.setText("");
		instoreCodeText.setText("");
		categoryText.setText("");
		this.categoryId = "";
		unitsText.setText("");
		this.unitsId = "";
		supplierText.setText("");
		this.supplierId = "";
		batchNoText.setText("");
		productionDateText.setSelection(null);
		matureDateText.setSelection(null);
		productBarCodeText.setFocus(); //设置焦点为条形码输入框
	}

	@Focus
	void setFocus() {
		// E4 calls this when the part is activated, so a scanner's input goes straight into the
		// barcode box.
		productBarCodeText.setFocus();
	}

	public HessianProductServiceBean getBean() {
		// Returns the request bean of the last Hessian lookup: null before any lookup, or an empty
		// bean after a lookup that threw.
		return bean;
	}

	public void setBean(HessianProductServiceBean bean) {
		// Replaces the stored request bean. The next remote lookup overwrites it again.
		this.bean = bean;
	}

}
