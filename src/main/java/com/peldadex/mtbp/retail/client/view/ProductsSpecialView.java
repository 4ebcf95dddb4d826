/*
 * Shows a pageable table of the current shop's products with their purchase, sale and special
 * prices, and sets a discount-based special price on the checked rows. The constructor builds a
 * filter bar (barcode, name, category, specials-only) and the paged table. Searching, paging, a
 * dialog result of "1" and a batch update all reload through searchButtonListener, which runs
 * showBusyIndicator to count the matching products and load one page of 50 rows through MyBatis
 * mappers. Setting specials reads each checked row's product id from the zero-width ID column. For
 * each product it computes the special price from the latest sale price, the typed percentage and
 * the shop's rounding settings, then updates the price row and writes an operation log in its own
 * session and JDBC transaction.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.NumberMath;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBOperateLogMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSysSettingMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBBrand;
import com.peldadex.mtbp.retail.client.dao.model.MTRBCategory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSysSetting;
import com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialog;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 商品特价设定
 */
public class ProductsSpecialView{

	/** 星期名称  */
	private static final String [] WEEK_DAYS = {"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
	/**
	 * Taken from the parent at construction; display drives BusyIndicator and shell owns the edit
	 * dialog opened by a double-click.
	 */
	private Display display;
	private Shell shell;
	
	private Composite productDetail;
	private Group controlGroup;
	/**
	 * Loaded once per class from the MTBPClientMessage bundle; only the system-error text in
	 * updateSpecials comes from here, while the other texts come from PropertiesUtil.
	 */
	private static ResourceBundle message = ResourceBundle.getBundle("MTBPClientMessage");
	
	/**
	 * Paged table whose column 1 holds each row's product id as text, which both the double-click
	 * dialog and the batch special setting read back.
	 */
	private PagedTableComposite tableViewer;
	private Button btnCheckAllButton;
	private SearchListCombo categoryCombo;
	private List<MTRBCategory> searchList;//查询结果类别
	private Text productBarCodeText;
	private Text productNameText;
	/**
	 * Scratch values of the last updateSpecials call: the latest sale price and the discount as a
	 * fraction (85 becomes 0.85); every call overwrites them.
	 */
	BigDecimal sellPrice;
	BigDecimal discount;
	/**
	 * When ticked, searches filter on enableSpecials "1"; when unticked no such filter is set.
	 */
	Button specials;
	/**
	 * Page to load, kept in a field so the Runnable handed to BusyIndicator can read it.
	 */
	private Integer nowPage;
	
	/**
	 * Read by validate() through reflection: the field name becomes the map key and the annotation
	 * carries the rules.
	 */
	@MTBPClientValidator(value="productDiscount,商品折扣率,required validate_number",input="productDiscount")
	private Text productDiscount;
	/**
	 * Registered in QuickValidation.messageLabels under the key productDiscount in createQuery.
	 */
	private CLabel msg;
	/**
	 * Cleared when the discount is numeric and set to the discountPriceError text when it is not,
	 * inside updateSpecials.
	 */
	private ErrorMessageLabel errorMsgLable;
	Text TOutOfWarehouse;
	Combo combo;
	/**
	 * The page most recently loaded by showBusyIndicator; left unchanged when the count is zero.
	 */
	private List<MTRBProduct> productsList;
	
	/**
	 * e4 injects the parent composite. The query bar is built before the table, and the check-all
	 * listener it installs reads tableViewer only when clicked, by which time createTableViewer
	 * has set it.
	 */
	@Inject
	public ProductsSpecialView(final Composite parent) {
		this.display = parent.getDisplay();
		this.shell = parent.getShell();
		// Fills the parent with a 10-pixel margin on the left and right and none at top and
		// bottom.
		final Composite productsManagement = new Composite(parent, SWT.NONE);
		productsManagement.setLayout(new FormLayout());
		FormData formData = new FormData();
		formData.right = new FormAttachment(100, -10);
		formData.bottom = new FormAttachment(100, 0);
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 10);
		productsManagement.setLayoutData(formData);
		
		// 查询条件部分
		createQuery(productsManagement);
		createTableViewer(productsManagement);
	}

	/**
	 * create table viewer
	 */
	private void createTableViewer(final Composite parent) {
		this.display = parent.getDisplay();
		this.shell = parent.getShell();
		// The callbacks route page changes to a reload of the requested page and a double-click to
		// the edit dialog; single clicks do nothing.
		tableViewer = new PagedTableComposite(parent, SWT.NONE, this.getLayoutDataFieldNames(), this.getLayoutDataFieldWidths(),true) {
			@Override
			public void doSplitPageQuery(Integer pageNo) {
				searchButtonListener(pageNo);
			}

			@Override
			public void doubleClickTable() {
				addInventoryListener("pop_up");
			}

			@Override
			public void clickTable() {

			}
		};
		
		final FormData formData8 = new FormData();
		formData8.right = new FormAttachment(100, -3);
		formData8.bottom = new FormAttachment(100, -5);
		formData8.top = new FormAttachment(0, 92);
		formData8.left = new FormAttachment(0, 3);
		tableViewer.setLayoutData(formData8);
		List<String> hideColumns = new ArrayList<>();
		hideColumns.add("inventoryId");
		tableViewer.setHiddenColumns(hideColumns);
	}
	
	/**
	 * show progress
	 */
	private void showBusyIndicator(Integer nowPage) {
		// Unticks check-all because the rows it checked are about to be replaced.
		btnCheckAllButton.setSelection(false);
		
		tableViewer.initTableView(tableViewer);
		List<String[]> tableList=null;
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		try {
			MTRBProductMapper productMapper = sqlSession.getMapper(MTRBProductMapper.class);
			MTRBProduct product = new MTRBProduct();
			MTRBBrand brand=new MTRBBrand();
			// Blank barcode and name are left unset so they don't filter; the name goes through
			// CommonUtil.transfer first.
			if (StringUtils.isNotBlank(productBarCodeText.getText()))
				product.setBarcode(productBarCodeText.getText());
			if (StringUtils.isNotBlank(productNameText.getText()))
				product.setProductName(CommonUtil.transfer(productNameText.getText()));
			// The category id is set on every search straight from the combo's selection.
			product.setCategoryId(categoryCombo.getSelectId());
			if(specials.getSelection()){
				product.setEnableSpecials("1");
			}
			// Results are scoped to the logged-in employee's business and the current shop.
			product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			Map map =new HashMap();
			map.put("product", product);
			// Counts first so the pager can compute the page range; initPageItems gets the count
			// and the requested page before getStartRownum is read.
			Integer productCount =productMapper.selectProductCount(map);
			// 页码初始化的参数为当前加载的页码
			tableViewer.initPageItems(productCount,nowPage);
			// With zero matches no page query runs and an empty row list is shown. Example: with
			// 120 matches, page 3 asks the mapper for up to 50 rows from the start row the pager
			// reports for that page.
			if(productCount!=0){
				map.put("pageRow", 50);
				map.put("startIndex", tableViewer.getStartRownum());
				productsList = productMapper.selectProductSpecialInfo(map);
				tableList = buildColumnText(productsList);
			}else{
				tableList=new ArrayList<String[]>();
			}
			tableViewer.initItems(tableList);
			tableViewer.fillTable(tableViewer);
			tableViewer.getTable().setFocus();
		} catch (Exception e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES,"错误", PropertiesUtil.getString("mtbp.client.syserror"));
			return;
		} finally {
			sqlSession.close();
		}
		
	}

	/**
	 * BusyIndicator.showWhile runs the load on the calling UI thread with a busy cursor and
	 * returns only when it finishes, so callers see the table already reloaded.
	 */
	private void searchButtonListener(Integer nowPage) {
		this.nowPage = nowPage;
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				showBusyIndicator(ProductsSpecialView.this.nowPage);
			}
		});
	}

	/**
	 * Nine headers: index 0 is the checkbox column and index 1 the product id, and buildColumnText
	 * fills the cells in the same order.
	 */
	public String [] getLayoutDataFieldNames(){
		return new String []{"","ID","商品名称","商品类别","进价","零售价","是否启用","特价","特价期限"};
	}
	
	/**
	 * Index 1 is left at Java's default 0, so the ID column has no width though its text is still
	 * read back as the product id.
	 */
	public int [] getLayoutDataFieldWidths(){
		int [] fieldWidths = new int [9];
		fieldWidths[0] = 25;
		fieldWidths[2] = 100;
		fieldWidths[3] = 100;
		fieldWidths[4] = 100;
		fieldWidths[5] = 100;
		fieldWidths[6] = 100;
		fieldWidths[7] = 95;
		fieldWidths[8] = 90;
		return fieldWidths;
	}
	
	/**
	 * 获取查询到的商品列表
	 * @param products 商品列表
	 * @return 表格各行的显示文本，列表为空时返回null
	 */
	public List<String[]> buildColumnText(List<MTRBProduct> products){
		// Returns null, not an empty list, for null or empty input.
		if(products==null || products.size()==0)return null;
		List<String[]> temList=new ArrayList<String[]>();
		for (int i = 0; i < products.size(); i++) {
			MTRBProduct product=products.get(i);
			// Only the text "1" counts as enabled; any other value, null included, shows 否.
			String isSpecials="否";
			if(("1").equals(product.getProductPrice().getEnableSpecials())){
				isSpecials="是";
			}
			StringBuffer strPeriod=new StringBuffer("");
			// Category "1" is a date range rendered as start至end in the default locale's medium
			// date style; a missing start or end leaves that side empty, but 至 is always written.
			if(("1").equals(product.getProductPrice().getSpecialsPeriodCateg())){
				if(product.getProductPrice().getSpecialsPeriodStart()!=null)
				{
					/* 格式化成本地日期显示 */
					strPeriod=strPeriod.append(DateFormat.getDateInstance(DateFormat.MEDIUM).format(product.getProductPrice().getSpecialsPeriodStart()));
				}
				strPeriod=strPeriod.append("至");
				if(product.getProductPrice().getSpecialsPeriodEnd()!=null)
				{
					/* 格式化成本地日期显示 */
					strPeriod=strPeriod.append(DateFormat.getDateInstance(DateFormat.MEDIUM).format(product.getProductPrice().getSpecialsPeriodEnd()));
				}
			}
			// Category "2" stores weekdays as digit characters 1 to 7, Monday first; for example
			// "135" gives 星期一,星期三,星期五. Other characters are skipped and a repeated digit repeats
			// its day.
			if(("2").equals(product.getProductPrice().getSpecialsPeriodCateg())){
				if(product.getProductPrice().getSpecialsPeriodWeek()!=null)
				{
					char[] ch=product.getProductPrice().getSpecialsPeriodWeek().toCharArray();
					for (int j = 0; j < ch.length; j++) {
						char c = ch[j];
						if((c+"").equals("1")){
							strPeriod=strPeriod.append(WEEK_DAYS[0]+",");
						}
						if((c+"").equals("2")){
							strPeriod=strPeriod.append(WEEK_DAYS[1]+",");
						}
						if((c+"").equals("3")){
							strPeriod=strPeriod.append(WEEK_DAYS[2]+",");
						}
						if((c+"").equals("4")){
							strPeriod=strPeriod.append(WEEK_DAYS[3]+",");
						}
						if((c+"").equals("5")){
							strPeriod=strPeriod.append(WEEK_DAYS[4]+",");
						}
						if((c+"").equals("6")){
							strPeriod=strPeriod.append(WEEK_DAYS[5]+",");
						}
						if((c+"").equals("7")){
							strPeriod=strPeriod.append(WEEK_DAYS[6]+",");
						}
					}
					// Drops the trailing comma; the length check covers a value with no valid
					// digit, which leaves the text empty.
					if(strPeriod.length()>0){
						strPeriod.deleteCharAt(strPeriod.length()-1);
					}
				}
			}
			// Any period category other than "1" or "2" leaves the last cell empty. The product id
			// goes into column 1 for later reads.
			String[] strTemp={"",product.getProductId()+"",product.getProductName(),product.getCategoryName(),
					CommonUtil.digitalToString(product.getProductPrice().getLatestPurchasePrice()),
					CommonUtil.digitalToString(product.getProductPrice().getLatestSalePrice()),
					isSpecials,
					CommonUtil.digitalToString(product.getProductPrice().getSpecials()),strPeriod.toString()};
			temList.add(strTemp);
		}
		return temList; 
	}
	
	/**
	 * create query part for custom condition
	 */
	private void createQuery(final Composite comp) {
		// Widgets are placed at fixed offsets in the filter composite: filters on a row 30 to 51
		// pixels down, and check-all, discount, set button and messages on a row about 61 to 84
		// pixels down.
		CLabel condition = new CLabel(comp, SWT.WRAP);
		final FormData formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(0, 20);
		formData.left = new FormAttachment(0, 8);
		formData.right = new FormAttachment(100, -8);
		condition.setLayoutData(formData);
		condition.setText(PropertiesUtil.getString("ProductsSpecialView.conditionLabel"));
		condition.setData("org.eclipse.e4.ui.css.id", "TableLabel");
		
		final Composite composite = new Composite(comp, SWT.BORDER);
		composite.setBackground(new Color(null, 224, 238, 224));
		composite.setLayout(new FormLayout());
		final FormData formData3 = new FormData();
		formData3.right = new FormAttachment(100, -7);
		formData3.bottom = new FormAttachment(condition, 78, SWT.BOTTOM);
		formData3.top = new FormAttachment(condition, 0, SWT.TOP);
		formData3.left = new FormAttachment(0, 8);
		composite.setLayoutData(formData3);
		final Label barCodeLabel;
		{
			barCodeLabel = new Label(composite, SWT.NONE);
			final FormData formData3_1 = new FormData();
			formData3_1.top = new FormAttachment(0, 35);
			formData3_1.right = new FormAttachment(0, 95);
			formData3_1.left = new FormAttachment(0, 20);
			barCodeLabel.setLayoutData(formData3_1);
			barCodeLabel.setText(PropertiesUtil.getString("ProductsSpecialView.barCodeLabel"));
		}
		{
			productBarCodeText = new Text(composite, SWT.BORDER);
			final FormData formData7 = new FormData();
			formData7.bottom = new FormAttachment(0, 51);
			formData7.right = new FormAttachment(25, 0);
			formData7.top = new FormAttachment(0, 30);
			formData7.left = new FormAttachment(barCodeLabel, 5, SWT.DEFAULT);
			productBarCodeText.setLayoutData(formData7);
			productBarCodeText.setFocus();
		}

		final Label productNameLabel;
		{
			productNameLabel = new Label(composite, SWT.NONE);
			productNameLabel.setText(PropertiesUtil.getString("ProductsSpecialView.productNameLabel"));
			final FormData formData3_1 = new FormData();
			formData3_1.right = new FormAttachment(productBarCodeText, 65, SWT.RIGHT);
			formData3_1.top = new FormAttachment(0, 35);
			formData3_1.left = new FormAttachment(productBarCodeText, 5, SWT.RIGHT);
			productNameLabel.setLayoutData(formData3_1);
		}

		{
			productNameText = new Text(composite, SWT.BORDER);
			final FormData formData10 = new FormData();
			formData10.bottom = new FormAttachment(0, 51);
			formData10.right = new FormAttachment(47, 0);
			formData10.top = new FormAttachment(0, 30);
			formData10.left = new FormAttachment(productNameLabel, 5, SWT.RIGHT);
			productNameText.setLayoutData(formData10);
		}

		final Label categoryLabel;
		{
			categoryLabel = new Label(composite, SWT.NONE);
			categoryLabel.setText(PropertiesUtil.getString("ProductsSpecialView.productCategoryLabel"));
			final FormData formData3_1 = new FormData();
			formData3_1.right = new FormAttachment(productNameText, 65, SWT.RIGHT);
			formData3_1.top = new FormAttachment(0, 35);
			formData3_1.left = new FormAttachment(productNameText, 5, SWT.RIGHT);
			categoryLabel.setLayoutData(formData3_1);
		}

		{
			// Loads its choices through MTRBCategoryMapper; its selected id becomes the category
			// filter in showBusyIndicator.
			categoryCombo = new SearchListCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, true);
			categoryCombo.setResultList(MTRBCategoryMapper.class);
			final FormData formData10 = new FormData();
			formData10.bottom = new FormAttachment(0, 51);
			formData10.right = new FormAttachment(72, 0);
			formData10.top = new FormAttachment(0, 30);
			formData10.left = new FormAttachment(categoryLabel, 5, SWT.RIGHT);
			categoryCombo.setLayoutData(formData10);
		}

		{
			specials = new Button(composite, SWT.CHECK);
			specials.setBackground(new Color(null, 224, 238, 224));
			specials.setText(PropertiesUtil.getString("ProductsSpecialView.specials"));
			FormData fd = new FormData();
			fd.right = new FormAttachment(categoryCombo.getListCombo(), 100, SWT.RIGHT);
			fd.top = new FormAttachment(0, 30);
			fd.bottom = new FormAttachment(0, 51);
			fd.left = new FormAttachment(categoryCombo.getListCombo(), 5, SWT.RIGHT);
			specials.setLayoutData(fd);
		}

		{
			ActionButton queryBtn = new ActionButton(composite, "search");
			final FormData formData10 = new FormData();
			formData10.bottom = new FormAttachment(0, 52);
			formData10.top = new FormAttachment(0, 30);
			formData10.right = new FormAttachment(specials, 77, SWT.RIGHT);
			formData10.left = new FormAttachment(specials, 5, SWT.DEFAULT);
			queryBtn.setLayoutData(formData10);
			// Each new search starts on page 1; the pager's own navigation goes through
			// doSplitPageQuery instead.
			queryBtn.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					searchButtonListener(1);					
				}
			});
		}

		
		{
			
			btnCheckAllButton = new Button(composite, SWT.CHECK);
			btnCheckAllButton.setBackground(new Color(null, 224, 238, 224));
			final FormData formData10 = new FormData();
			formData10.top = new FormAttachment(0, 66);
			formData10.left = new FormAttachment(0, 20);
			formData10.right = new FormAttachment(0, 70);
			btnCheckAllButton.setLayoutData(formData10);
			btnCheckAllButton.setText(PropertiesUtil.getString("ProductsSpecialView.btnCheckAllButton"));
			btnCheckAllButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Checks or unchecks every row of the table; showBusyIndicator unticks this
					// box on each reload.
					if(btnCheckAllButton.getSelection()){
						tableViewer.allCheck();
					}else{
						tableViewer.rickCheck();
					}
				}
			});
		}
		
		final Label discountLabel;
		{
			discountLabel = new Label(composite, SWT.NONE);
			discountLabel.setText(PropertiesUtil.getString("ProductsSpecialView.discountLabel"));
			final FormData formData3_1 = new FormData();
			formData3_1.right = new FormAttachment(btnCheckAllButton, 60, SWT.RIGHT);
			formData3_1.top = new FormAttachment(0, 66);
			formData3_1.left = new FormAttachment(btnCheckAllButton, 15, SWT.RIGHT);
			discountLabel.setLayoutData(formData3_1);
		}

		{
			productDiscount = new Text(composite, SWT.BORDER);
		    // At most 3 characters can be typed: a percentage, e.g. "85".
		    productDiscount.setTextLimit(3);
			final FormData formData10 = new FormData();
			formData10.right = new FormAttachment(discountLabel, 85, SWT.RIGHT);
			formData10.top = new FormAttachment(0, 62);
			formData10.bottom = new FormAttachment(0, 84);
			formData10.left = new FormAttachment(discountLabel, 8, SWT.RIGHT);
			productDiscount.setLayoutData(formData10);
		}
		
		final ActionButton setSpecialBtn;
		{
			setSpecialBtn = new ActionButton(composite, "setSpecial");
			// Exceptions from the batch update are only printed here; updateSpecials shows its own
			// dialogs.
			setSpecialBtn.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					try {
						addSelectListener();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
			final FormData formData10 = new FormData();
			formData10.right = new FormAttachment(productDiscount, 88, SWT.RIGHT);
			formData10.top = new FormAttachment(0, 61);
			formData10.bottom = new FormAttachment(0, 84);
			formData10.left = new FormAttachment(productDiscount, 14, SWT.RIGHT);
			setSpecialBtn.setLayoutData(formData10);
		}
		
		{
			msg = new CLabel(composite, SWT.LEFT);
			msg.setText(PropertiesUtil.getString("ProductsSpecialView.msg"));
			final FormData formData10 = new FormData();
			formData10.right = new FormAttachment(setSpecialBtn, 245, SWT.RIGHT);
			formData10.top = new FormAttachment(0, 62);
			formData10.bottom = new FormAttachment(0, 82);
			formData10.left = new FormAttachment(setSpecialBtn, 8, SWT.RIGHT);
			msg.setLayoutData(formData10);
	        // The key productDiscount matches the input name in the MTBPClientValidator annotation
	        // on the productDiscount field.
	        QuickValidation.messageLabels.put("productDiscount", msg);
		}
		{
			errorMsgLable = new ErrorMessageLabel(composite, 65536, 4);
			final FormData formData10 = new FormData();
			formData10.right = new FormAttachment(msg, 280, SWT.RIGHT);
			formData10.top = new FormAttachment(0, 61);
			formData10.bottom = new FormAttachment(0, 84);
			formData10.left = new FormAttachment(msg, 0, SWT.RIGHT);
			errorMsgLable.setLayoutData(formData10);
		}
		
		
	}
	
	/**
	 * Opens the edit dialog for the first selected row only, taking its product id from column 1;
	 * with nothing selected it warns and returns. A dialog result of "1" reloads page 1, while any
	 * other result, null included, leaves the table as it was.
	 */
	private void addInventoryListener(String fromUrl)  {
		List<String[]> selectedList = new ArrayList<String[]>();
		Long inventoryId = Long.valueOf(0);
		TableItem[] selectItems = tableViewer.getSelection();
		
		if (selectItems.length == 0) {
			CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("mtbp.client.tableItem.selected"));
			return;
		} else {
			inventoryId = CommonUtil.stringToLong(selectItems[0].getText(1));	
		}
		ProductSpecialDialog temp = new ProductSpecialDialog(shell);
		
		try {
			String pos =temp.open(inventoryId);
			if(pos!=null&&pos.equals("1")){
				searchButtonListener(1);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Sets specials for every checked row one product at a time, each with its own session and
	 * transaction, so earlier rows stay updated if a later one fails. Nothing happens when no row
	 * is checked; otherwise the table reloads page 1 at the end.
	 */
	private void addSelectListener() {
		List<String[]> selectedList = new ArrayList<String[]>();
		Long inventoryId = Long.valueOf(0);
		
		List<String[]> temList=tableViewer.getCheckedItem();
		if(temList==null ||temList.size()<=0){
			return;
		}
		for (int i = 0; i < temList.size(); i++) {
			String[] strTemp=temList.get(i);
			// Column 1 holds the product id text.
			inventoryId = CommonUtil.stringToLong(strTemp[1]);
			updateSpecials(inventoryId);
		}
		searchButtonListener(1);
	}
	
	/**
	 * Looks the product up by id within the employee's business. If it is found and the discount
	 * field is numeric, it writes a new special price marked as enabled and logs it. A product
	 * that isn't found changes nothing and shows nothing.
	 */
	private void updateSpecials(Long inventoryId) {
		/*获取数据库链接*/
		SqlSession sqlSession = null;
		Transaction transaction = null;
		try {
			/*事务*/
	    	TransactionFactory transactionFactory = new JdbcTransactionFactory();
			

			/* 获得链接并打开事务 */
			sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
			// The JDBC transaction wraps the session's own connection, so its commits and
			// rollbacks apply to the mapper calls below.
			transaction = transactionFactory.newTransaction(sqlSession.getConnection());

			MTRBProductPriceMapper productPriceMapper = sqlSession.getMapper(MTRBProductPriceMapper.class);
			MTRBOperateLogMapper operateLogMapper = sqlSession.getMapper(MTRBOperateLogMapper.class);
			MTRBProductMapper productMapper = sqlSession.getMapper(MTRBProductMapper.class);

			MTRBSysSettingMapper sysSettingMapper = sqlSession.getMapper(MTRBSysSettingMapper.class);
			// Shop settings, keyed by shop id, decide the rounding; a missing settings row falls
			// back to two decimal places.
			MTRBSysSetting sysSetting = sysSettingMapper.selectByPrimaryKey(InformationHelperUtil.getCurrentShop().getShopId());
			int returnInt = 0;
			
			MTRBProduct select = new MTRBProduct();
			select.setProductId(inventoryId);
			select.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			Map parMap =new HashMap();
			parMap.put("product", select);
			List<MTRBProduct>returnInv=productMapper.selectProductSpecialbyProductid(parMap);
			if(returnInv.size()>0){
				MTRBProduct returnInvO=returnInv.get(0);
				
				// A fresh price object carries only the values set below and is handed to
				// updateByProductid with the product id set.
				MTRBProductPrice productPrice = new MTRBProductPrice();
				 
				productPrice.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
				productPrice.setUpdateTime(new Date());
				productPrice.setUpdateUserId(InformationHelperUtil.getEmployee().getBusinessId());
				productPrice.setCreateTime(new Date());
				productPrice.setCreateUserId(InformationHelperUtil.getEmployee().getBusinessId());
				productPrice.setProductId(inventoryId);
				productPrice.setEnableSpecials("1");
				// The special price is based on the latest sale price returned by the lookup, not
				// on the value shown in the table.
				sellPrice = returnInvO.getProductPrice().getLatestSalePrice();
				if(!productDiscount.getText().equals("")&&NumberMath.isNumeric(productDiscount.getText())){
					discount = CommonUtil.StringToBigDecimal(productDiscount
						.getText());
				}
				// The typed value is a percentage: movePointLeft(2) turns 85 into 0.85. Without a
				// numeric value the error label shows discountPriceError and no update is made.
				if(NumberMath.isNumeric(productDiscount.getText())){
					errorMsgLable.setErrorMessage("");
					discount = CommonUtil.StringToBigDecimal(productDiscount
						.getText()).movePointLeft(2);
					if(sysSetting!=null){
						// Rounding by WipeZeroWayGoods and DecimalPlace applies only when autoBoot
						// is "0"; any other autoBoot, or a missing settings row, rounds to 2
						// places. Example: 19.99 × 0.85 = 16.9915, stored as 16.99.
						if(sysSetting.getAutoBoot().equals("0"))
					{
						//转换
						if (sysSetting.getWipeZeroWayGoods().equals("0")){
							// The special price is the latest sale price times the discount
							// percentage, cut to the shop's decimal places: "0" rounds, "1" floors,
							// "2" ceils. Example: 12.35 × 80% = 9.88; with one decimal place that
							// gives 9.9, 9.8 and 9.9.
							productPrice.setSpecials(CommonUtil.StringToBigDecimal(NumberMath.round(NumberMath.mul(sellPrice, discount),
									Integer.parseInt(sysSetting.getDecimalPlace()))));	
						}
						// A WipeZeroWayGoods value other than 0, 1 or 2 sets no special price on
						// the object.
						if (sysSetting.getWipeZeroWayGoods().equals("1")){
							productPrice.setSpecials(CommonUtil.StringToBigDecimal(NumberMath.floor(NumberMath.mul(sellPrice, discount),
									Integer.parseInt(sysSetting.getDecimalPlace()))));	
						}
						if (sysSetting.getWipeZeroWayGoods().equals("2")){
							productPrice.setSpecials(CommonUtil.StringToBigDecimal(NumberMath.ceil(NumberMath.mul(sellPrice, discount),
									Integer.parseInt(sysSetting.getDecimalPlace()))));	
						}
						
					}else{
						productPrice.setSpecials(CommonUtil.StringToBigDecimal(NumberMath.round(NumberMath.mul(sellPrice, discount),
							2)));	
					}
					}else{
						productPrice.setSpecials(CommonUtil.StringToBigDecimal(NumberMath.round(NumberMath.mul(sellPrice, discount),
								2)));
						}
				
				/** 更新product_price表 */
				returnInt = productPriceMapper
						.updateByProductid(productPrice);

				// The commit comes before the log insert. If logging throws, the rollback in the
				// catch can no longer undo the price update. A second commit keeps the log.
				transaction.commit();
				// Exactly one updated row counts as success; zero or several rows show the 失败
				// dialog for this product and skip the log.
				if (returnInt == 1) {

					CommonService.getInstance().insertOperateLog(
							sqlSession,
							new StringBuilder("通过批量设置商品【").append(returnInvO.getProductName()).append("】(商品ID:")
							.append(returnInvO.getProductId())
							.append(") ")
							.append(productPrice.getSpecials())
							.append("元出售").toString(),
							OperateLogType.OPERATE);
					// This second commit persists the log row written through the same session.
					transaction.commit();
				} else {
					CommonUtil.showWarnMessage(
							SWT.ICON_INFORMATION | SWT.YES,
							"失败",
							new StringBuilder("设置[")
							.append(returnInvO.getProductName())
							.append("]为特价商品失败！").toString());
				}
			
			}else {
				errorMsgLable.setErrorMessage(PropertiesUtil.getString("ProductsSpecialView.discountPriceError"));
			}
			
			}

		} catch (Exception e) {
			// Rolls back whatever is uncommitted, then shows the system-error dialog from the
			// message bundle.
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES,"错误", message.getString("mtbp.client.syserror"));

		} finally {
			// Closes the session and then the transaction; a SQLException from closing the
			// transaction is only printed.
			sqlSession.close();
			try {
				if (transaction != null)
					transaction.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Passes the Text content of each field of this class that carries MTBPClientValidator to
	 * QuickValidation, keyed by field name, and returns false if any check fails. In this class
	 * only productDiscount carries the annotation. createLocal and clearThreadLocal bracket the
	 * run.
	 */
	private final boolean validate() throws Exception{
        QuickValidation quickValidation=new QuickValidation();
        quickValidation.createLocal();
        boolean result=true;
        boolean isFirt=true;
        Class clazz=this.getClass();
        Field[] fields=clazz.getDeclaredFields();
        for(int i=0;i<fields.length;i++)
        {
            MTBPClientValidator cv=fields[i].getAnnotation(MTBPClientValidator.class);
            if(cv!=null)
            {
                String name=fields[i].getName();
                Map map=new HashMap();
                Field field=fields[i];
                field.setAccessible(true);
                // A field that isn't a Text is validated with an empty map.
                if(field.get(this) instanceof Text)
                {
                    map.put(name,new String[]{((Text)field.get(this)).getText()});
                }
                boolean b=quickValidation.validate(map, cv);
                if(!b)
                {
                    result=false;
                    if(isFirt)
                    {
                       isFirt=false;
                    }
                }
            }
        }
        quickValidation.clearThreadLocal();
        return result;
    }

	
	private void createActions() {
	}

	@Focus
	public void setFocus() {

	}
}
