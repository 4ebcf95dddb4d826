/*
 * Lets the user filter the current shop's products by barcode, name, brand, category and three
 * flag checkboxes, shows the results in a paged table, and opens an assemble or split dialog for a
 * selected row. The constructor builds the query panel and then the table. The search icon and the
 * pager both call searchResult, which runs selectTable under a busy cursor. selectTable counts the
 * matches, fetches one page of MTRBProduct rows into productsList and fills the table. The menu
 * and double-click handlers find the product in productsList by the ID in column 1 of the selected
 * row, and re-query the current page when the dialog returns "ok".
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBBrand;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dialog.AssembleProductDialog;
import com.peldadex.mtbp.retail.client.dialog.SplitProductDialog;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ProductsGroupedView {
	private Display display;
	private Shell shell;
	/**
	 * Page number passed to the most recent searchResult call.
	 */
	private Integer nowPage;

	public static final String ID = "com.peldadex.mtbp.retail.client.view.ProductsGroupedView";
	/**
	 * Loaded once when the class initializes, so a missing bundle fails class loading rather than
	 * a later lookup.
	 */
	private static ResourceBundle message = ResourceBundle.getBundle("MTBPClientMessage");
	private PagedTableComposite tableViewer;// 表格
	private SearchListCombo categoryCombo;// 商品类别
	private Text productBarCodeText;
	private Text productNameText;
	private Text productBrandText;
	private Button productSpecialsButton;
	private Button productAssembleButton;
	private Button productSplitButton;

	/**
	 * Products of the page now shown; the dialog handlers look up the selected row here, so it
	 * must match the table contents. It is replaced only when a query's count is nonzero, and
	 * stays null until the first such query.
	 */
	private List<MTRBProduct> productsList;

	/**
	 * Created through e4 injection with the part's parent composite; the inner composite fills the
	 * parent with a 10-pixel margin on the left and right. The table is placed at a fixed 94-pixel
	 * offset rather than attached to the query panel, so changing the panel's height needs that
	 * offset changed too.
	 */
	@Inject
	public ProductsGroupedView(Composite parent) {
		display = parent.getDisplay();
		shell = parent.getShell();
		Composite parentComposite = new Composite(parent, SWT.NONE);
		parentComposite.setLayout(new FormLayout());
		FormData compositeFormData = new FormData();
		compositeFormData.right = new FormAttachment(100, -10);
		compositeFormData.bottom = new FormAttachment(100, 0);
		compositeFormData.top = new FormAttachment(0, 0);
		compositeFormData.left = new FormAttachment(0, 10);
		parentComposite.setLayoutData(compositeFormData);

		createQuery(parentComposite);

		// 产品表格
		createTableViewer(parentComposite);
	}

	/** 创建表格 */
	private void createTableViewer(Composite parent) {
		// Hooks of the paged table: a double-click opens the assemble dialog for the first
		// selected row, a single click does nothing, and a page change re-runs the query for the
		// requested page.
		tableViewer = new PagedTableComposite(parent, SWT.NONE,
				getLayoutDataFieldNames(), getLayoutDataFieldWidths(), false) {
			@Override
			public void doubleClickTable() {
				assembleProdutIdListener("pop_up");
			}

			@Override
			public void clickTable() {

			}

			@Override
			public void doSplitPageQuery(Integer nowPage) {
				searchResult(nowPage);
			}
		};
		tableViewer.createPopUpMenu(createPopUpMenu());
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 94);
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 3);
		fd_table.right = new FormAttachment(100, -3);
		tableViewer.setLayoutData(fd_table);

		// 设置隐藏列
		List<String> hiddenList = new ArrayList<String>();
		// Hides the last header column; buildColumnText still fills its value for every row.
		hiddenList.add("inventoryId");
		tableViewer.setHiddenColumns(hiddenList);
	}

	/** 定义表头 */
	private String[] getLayoutDataFieldNames() {
		// The order here must match the value order in buildColumnText, and column 1 must stay the
		// product ID because both dialog handlers parse it with getText(1).
		return new String[] { "", "ID", "商品名称", "商品类别", "商品规格", "品牌", "库存", "进价", "零售价", "特价",
				"inventoryId" };
	}

	/** 定义每列宽度 */
	public int[] getLayoutDataFieldWidths() {
		// Widths go to PagedTableComposite along with the header names; the ID column has width 0,
		// so it stays out of sight but its text can still be read from the row.
		return new int[] { 40, 0, 140, 140, 100, 100, 100, 100, 100, 100, 100, 0 };
	}

	/** 填充列表的数据对象 */
	public List<String[]> buildColumnText(List<MTRBProduct> list) {
		// Returns null, not an empty list, when there is nothing to show.
		if (list == null || list.size() == 0) {
			return null;
		}
		List<String[]> formatList = new ArrayList<String[]>();
		for (int i = 0; i < list.size(); i++) {
			MTRBProduct product = (MTRBProduct) list.get(i);
			// getBrand(), getInventory() and getProductPrice() are dereferenced without checks, so
			// every product from the mapper must carry all three. The ID and specification are
			// joined with "", so a null value shows as the text "null".
			formatList.add(new String[] { "", product.getProductId() + "", product.getProductName(),
					product.getCategoryName(), product.getSpecification() + "", product.getBrand().getBrandName(),
					CommonUtil.digitalToString(product.getInventory().getInventoryCount()),
					CommonUtil.digitalToString(product.getProductPrice().getLatestPurchasePrice()),
					CommonUtil.digitalToString(product.getProductPrice().getLatestSalePrice()),
					CommonUtil.digitalToString(product.getProductPrice().getSpecials()),
					CommonUtil.digitalToString(product.getInventory().getInventoryId())});
		}
		return formatList;
	}

	public Menu createPopUpMenu() {
		Menu menu = new Menu(shell, SWT.POP_UP);
		menu.addMenuListener(new MenuAdapter() {
			// Runs each time the menu opens. Both items are enabled only when at least one row is
			// selected; items[0] is assemble and items[1] is split, by creation order below.
			public void menuShown(MenuEvent e) {
				Menu m = (Menu) e.widget;
				MenuItem[] items = m.getItems();
				int itemCount = tableViewer.getSelectionCount();
				items[0].setEnabled(itemCount != 0);
				items[1].setEnabled(itemCount != 0);
			}
		});
		MenuItem actionItem = new MenuItem(menu, SWT.PUSH);
		actionItem.setText(PropertiesUtil.getString("ProductsGroupedView.assembleItem"));
		actionItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Still checked here, because the selection can change after the menu is shown.
				if (tableViewer.getSelection().length == 0) {
					return;
				}
				assembleProdutIdListener("pop_up");
			}
		});
		// Opens the split dialog for the first selected row.
		MenuItem deleteItem = new MenuItem(menu, SWT.PUSH);
		deleteItem.setText(PropertiesUtil.getString("ProductsGroupedView.splitItem"));
		deleteItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (tableViewer.getSelection().length == 0) {
					return;
				}
				splitInventoryListener("pop_up");
			}
		});
		return menu;
	}

	/** 创建查询条件 */
	private void createQuery(Composite parent) {
		CLabel searchLabel = new CLabel(parent, SWT.WRAP);
		FormData fd_conditionLabel = new FormData();
		fd_conditionLabel.top = new FormAttachment(0, 5);
		fd_conditionLabel.bottom = new FormAttachment(0, 20);
		fd_conditionLabel.left = new FormAttachment(0, 8);
		fd_conditionLabel.right = new FormAttachment(100, -8);
		searchLabel.setLayoutData(fd_conditionLabel);
		searchLabel.setText(PropertiesUtil.getString("ProductsGroupedView.conditionLabel"));
		searchLabel.setData("org.eclipse.e4.ui.css.id", "TableLabel");

		// The panel's top is aligned with the label's top and its bottom sits 80 pixels below the
		// label's bottom, so the label lies over the panel's upper strip. The colour is created
		// with a null device, which SWT takes as the current display.
		Composite conditionComposite = new Composite(parent, SWT.BORDER);
		conditionComposite.setBackground(new Color(null, 224, 238, 224));
		conditionComposite.setLayout(new FormLayout());
		FormData fd_conLabel = new FormData();
		fd_conLabel.right = new FormAttachment(100, -8);
		fd_conLabel.bottom = new FormAttachment(searchLabel, 80, SWT.BOTTOM);
		fd_conLabel.top = new FormAttachment(searchLabel, 0, SWT.TOP);
		fd_conLabel.left = new FormAttachment(0, 8);
		conditionComposite.setLayoutData(fd_conLabel);

		Label barcodeLabel = new Label(conditionComposite, SWT.NONE);
		FormData fd_barcodeLabel = new FormData();
		// Fields are laid out in two rows, y 30 to 51 and y 60 to 81; labels sit 5 pixels lower
		// than their fields so the text lines up.
		fd_barcodeLabel.top = new FormAttachment(0, 35);
		fd_barcodeLabel.right = new FormAttachment(0, 100);
		fd_barcodeLabel.left = new FormAttachment(0, 20);
		barcodeLabel.setLayoutData(fd_barcodeLabel);
		barcodeLabel.setText(PropertiesUtil.getString("ProductsGroupedView.barCodeLabel"));
		barcodeLabel.setAlignment(SWT.RIGHT);

		productBarCodeText = new Text(conditionComposite, SWT.BORDER);
		FormData fd_productBarCodeText = new FormData();
		fd_productBarCodeText.bottom = new FormAttachment(0, 51);
		// The right edges at 33%, 61% and 86% of the panel split the first row into three
		// equal-ish field groups.
		fd_productBarCodeText.right = new FormAttachment(33, 0);
		fd_productBarCodeText.top = new FormAttachment(0, 30);
		fd_productBarCodeText.left = new FormAttachment(barcodeLabel, 0, SWT.RIGHT);
		productBarCodeText.setLayoutData(fd_productBarCodeText);
		// Gives the barcode field keyboard focus when the view opens.
		productBarCodeText.setFocus();

		Label productNameLabel = new Label(conditionComposite, SWT.NONE);
		productNameLabel.setText(PropertiesUtil.getString("ProductsGroupedView.productNameLabel"));
		FormData fd_productNameLabel = new FormData();
		fd_productNameLabel.right = new FormAttachment(productBarCodeText, 60, SWT.RIGHT);
		fd_productNameLabel.top = new FormAttachment(0, 35);
		fd_productNameLabel.left = new FormAttachment(productBarCodeText, 5, SWT.RIGHT);
		productNameLabel.setLayoutData(fd_productNameLabel);

		productNameText = new Text(conditionComposite, SWT.BORDER);
		FormData fd_productNameText = new FormData();
		fd_productNameText.bottom = new FormAttachment(0, 51);
		fd_productNameText.right = new FormAttachment(61, 0);
		fd_productNameText.top = new FormAttachment(0, 30);
		fd_productNameText.left = new FormAttachment(productNameLabel, 5, SWT.RIGHT);
		productNameText.setLayoutData(fd_productNameText);

		Label categoryNameLabel = new Label(conditionComposite, SWT.NONE);
		categoryNameLabel.setText(PropertiesUtil.getString("ProductsGroupedView.productCategoryLabel"));
		FormData fd_categoryNameLabel = new FormData();
		fd_categoryNameLabel.right = new FormAttachment(productNameText, 60, SWT.RIGHT);
		fd_categoryNameLabel.top = new FormAttachment(0, 35);
		fd_categoryNameLabel.left = new FormAttachment(productNameText, 5, SWT.RIGHT);
		categoryNameLabel.setLayoutData(fd_categoryNameLabel);

		// Read-only drop-down filled through MTRBCategoryMapper; its getSelectId value becomes the
		// category filter in selectTable.
		categoryCombo = new SearchListCombo(conditionComposite, SWT.DROP_DOWN | SWT.READ_ONLY, true);
		categoryCombo.setResultList(MTRBCategoryMapper.class);
		FormData fd_categoryCombo = new FormData();
		fd_categoryCombo.bottom = new FormAttachment(0, 51);
		fd_categoryCombo.right = new FormAttachment(86, 0);
		fd_categoryCombo.top = new FormAttachment(0, 30);
		fd_categoryCombo.left = new FormAttachment(categoryNameLabel, 5, SWT.RIGHT);
		categoryCombo.setLayoutData(fd_categoryCombo);

		Label brandLabel = new Label(conditionComposite, SWT.NONE);
		brandLabel.setText(PropertiesUtil.getString("ProductsGroupedView.productBrandLabel"));
		FormData fd_brandLabel = new FormData();
		fd_brandLabel.right = new FormAttachment(0, 100);
		fd_brandLabel.top = new FormAttachment(0, 65);
		fd_brandLabel.left = new FormAttachment(0, 50);
		brandLabel.setAlignment(SWT.RIGHT);
		brandLabel.setLayoutData(fd_brandLabel);

		productBrandText = new Text(conditionComposite, SWT.BORDER);
		FormData fd_productBrandText = new FormData();
		fd_productBrandText.bottom = new FormAttachment(0, 81);
		fd_productBrandText.right = new FormAttachment(33, 0);
		fd_productBrandText.top = new FormAttachment(0, 60);
		fd_productBrandText.left = new FormAttachment(brandLabel, 0, SWT.RIGHT);
		productBrandText.setLayoutData(fd_productBrandText);

		// Each of the three checkboxes sets one flag property on the filter object in selectTable.
		productSpecialsButton = new Button(conditionComposite, SWT.CHECK);
		productSpecialsButton.setBackground(new Color(null, 224, 238, 224));
		productSpecialsButton.setText(PropertiesUtil.getString("ProductsGroupedView.productSpecialsButton"));
		FormData fd_productSpecialsButton = new FormData();
		fd_productSpecialsButton.bottom = new FormAttachment(0, 81);
		fd_productSpecialsButton.right = new FormAttachment(productBrandText, 75, SWT.RIGHT);
		fd_productSpecialsButton.top = new FormAttachment(0, 60);
		fd_productSpecialsButton.left = new FormAttachment(productBrandText, 5, SWT.RIGHT);
		productSpecialsButton.setLayoutData(fd_productSpecialsButton);

		productAssembleButton = new Button(conditionComposite, SWT.CHECK);
		productAssembleButton.setBackground(new Color(null, 224, 238, 224));
		productAssembleButton.setText(PropertiesUtil.getString("ProductsGroupedView.productAssembleButton"));
		FormData fd_productAssembleButton = new FormData();
		fd_productAssembleButton.bottom = new FormAttachment(0, 81);
		fd_productAssembleButton.right = new FormAttachment(productSpecialsButton, 75, SWT.RIGHT);
		fd_productAssembleButton.top = new FormAttachment(0, 60);
		fd_productAssembleButton.left = new FormAttachment(productSpecialsButton, 5);
		productAssembleButton.setLayoutData(fd_productAssembleButton);

		productSplitButton = new Button(conditionComposite, SWT.CHECK);
		productSplitButton.setBackground(new Color(null, 224, 238, 224));
		productSplitButton.setText(PropertiesUtil.getString("ProductsGroupedView.productSplitButton"));
		FormData fd_productSplitButton = new FormData();
		fd_productSplitButton.bottom = new FormAttachment(0, 81);
		fd_productSplitButton.right = new FormAttachment(productAssembleButton, 75, SWT.RIGHT);
		fd_productSplitButton.top = new FormAttachment(0, 60);
		fd_productSplitButton.left = new FormAttachment(productAssembleButton, 8);
		productSplitButton.setLayoutData(fd_productSplitButton);

		ActionButton searchImage = new ActionButton(conditionComposite, "search");
		FormData fd_searchImage = new FormData();
		fd_searchImage.bottom = new FormAttachment(0, 81);
		fd_searchImage.right = new FormAttachment(productSplitButton, 80, SWT.RIGHT);
		fd_searchImage.top = new FormAttachment(0, 60);
		fd_searchImage.left = new FormAttachment(productSplitButton, 8, SWT.RIGHT);
		searchImage.setLayoutData(fd_searchImage);

		// A new search always starts from page 1, whatever page the pager was on.
		searchImage.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				searchResult(1);
			}
		});

	}

	/**
	 * BusyIndicator.showWhile runs the query on the calling UI thread and returns after it
	 * finishes. The Runnable captures the parameter, which shadows the field.
	 */
	private void searchResult(Integer nowPage) {
		this.nowPage = nowPage;
		BusyIndicator.showWhile(display, new Runnable() {
			@Override
			public void run() {
				selectTable(nowPage);
			}
		});
	}
	
	/**
	 * 查询数据
	 */
	private void selectTable(Integer nowPage) {
		// One session per query, closed in finally whether the query succeeds or throws.
		SqlSession mTRBProductSession = null;
		try {
			mTRBProductSession = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBProductMapper productMapper = mTRBProductSession.getMapper(MTRBProductMapper.class);

			// 封装数据
			MTRBProduct product = new MTRBProduct();
			MTRBBrand brand = new MTRBBrand();
			// Only non-blank text fields are copied into the filter; a blank field leaves that
			// property unset.
			if (StringUtils.isNotBlank(productBarCodeText.getText())) {
				product.setBarcode(productBarCodeText.getText()); // 条形码
			}

			if (StringUtils.isNotBlank(productNameText.getText())) {
				// Name and brand text go through CommonUtil.transfer before use; the barcode is
				// passed as typed.
				product.setProductName(CommonUtil.transfer(productNameText.getText())); // 商品名称
			}

			if (StringUtils.isNotBlank(productBrandText.getText())) {
				brand.setBrandName(CommonUtil.transfer(productBrandText.getText())); // 品牌名称
				// The brand object is attached only when brand text was entered, so otherwise the
				// product's brand is left as the constructor made it.
				product.setBrand(brand);
			}

			// Set on every query, whatever getSelectId returns when no category is chosen.
			product.setCategoryId(categoryCombo.getSelectId()); // 商品类别ID
			if (productSpecialsButton.getSelection()) {
				product.setEnableSpecials("1");
			}
			if (productAssembleButton.getSelection()) {
				// Assemble and split use two different properties, productType and
				// productTypeTemp, so both checkboxes can be on at once and both values reach the
				// mapper.
				product.setProductType("1"); // 1- 组合商品
			}
			if (productSplitButton.getSelection()) {
				product.setProductTypeTemp("2"); // 2-可拆分商品
			}
			// Restricts results to the shop and business of the logged-in employee.
			product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			Integer totalCount;
			long startRownum = 0;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("product", product);
			// The count runs with only the product filter. initPageItems must run before
			// getStartRownum, because the pager computes the start row from the total and the
			// requested page.
			totalCount = productMapper.selectProductCount(params);
			tableViewer.initPageItems(totalCount, nowPage);
			List<String[]> list = new ArrayList<String[]>();
			// With no matches the page query is skipped, and the table is filled with an empty
			// list.
			if (totalCount.intValue() != 0) {
				startRownum = tableViewer.getStartRownum();
				// The page size sent to the mapper is fixed here at 50 rows.
				int pageRow = 50;
				params.put("pageRow", pageRow);
				params.put("startIndex", startRownum);
				productsList = productMapper.selectProductInfo(params);
				list = buildColumnText(productsList);
			}
			// Loads the rows into the pager, redraws the table, then moves focus to the table so
			// keyboard navigation starts there.
			tableViewer.initItems(list);
			tableViewer.fillTable(tableViewer);
			tableViewer.getTable().setFocus();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			if (mTRBProductSession != null) {
				mTRBProductSession.close();
			}
		}
	}

	/**
	 * 打开组合商品
	 */
	private void assembleProdutIdListener(String tabStr) {
		// Only "pop_up" reads the selection; any other tabStr leaves the ID at 0 and searches
		// productsList for product 0. Only the first selected row is used. The lookup compares
		// Long values with equals, so a row whose ID is not in productsList, or whose ID text does
		// not parse to the same value, ends in the no-record error.
		MTRBProduct mTRBProduct = null;
		Long tempProdutId = 0L;
		if ("pop_up".equals(tabStr)) {
			TableItem[] selecteItems = tableViewer.getSelection();
			if (selecteItems.length == 0) {
				CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
						PropertiesUtil.getString("mtbp.client.tableItem.selected"));
				return;
			}
			tempProdutId = CommonUtil.stringToLong(selecteItems[0].getText(1));
		}
		for (int i = 0; i < productsList.size(); i++) {
			if (productsList.get(i).getProductId().equals(tempProdutId)) {
				mTRBProduct = productsList.get(i);
				break;
			}
		}
		if (mTRBProduct == null) {
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("ProductsGroupedView.noRecord"));
			return;
		}
		AssembleProductDialog assembleProductDialog = new AssembleProductDialog(shell);
		assembleProductDialog.setProduct(mTRBProduct); // 将对象传给属性
		// The dialog returns the string "ok" to signal a change; the handler then reloads the page
		// the pager is on, so the user stays on the same page.
		Object callString = assembleProductDialog.open();
		if ("ok".equals(callString)) {
			searchResult(tableViewer.getNowPage());
		}
	}

	/**
	 * 拆分商品
	 */
	private void splitInventoryListener(String tabStr) {
		// Follows the same lookup as the assemble handler, with the same "pop_up" rule and
		// first-row choice, but opens SplitProductDialog.
		MTRBProduct mTRBProduct = null;
		Long tempProdutId = 0L;
		if ("pop_up".equals(tabStr)) {
			TableItem[] selecteItems = tableViewer.getSelection();
			if (selecteItems.length == 0) {
				CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
						PropertiesUtil.getString("mtbp.client.tableItem.selected"));
				return;
			}
			tempProdutId = CommonUtil.stringToLong(selecteItems[0].getText(1));
		}
		for (int i = 0; i < productsList.size(); i++) {
			if (productsList.get(i).getProductId().equals(tempProdutId)) {
				mTRBProduct = productsList.get(i);
				break;
			}
		}
		if (mTRBProduct == null) {
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("ProductsGroupedView.noRecord"));
			return;
		}
		SplitProductDialog splitProductDialog = new SplitProductDialog(shell);
		splitProductDialog.setProduct(mTRBProduct); // 将对象传给属性
		Object callString = splitProductDialog.open();
		// A result of "ok" reloads the current page so the table shows the changed product.
		if ("ok".equals(callString)) {
			searchResult(tableViewer.getNowPage());
		}
	}

	/**
	 * Called by e4 when the part gets focus; it does nothing, so focus stays where creation or the
	 * last query put it.
	 */
	@Focus
	public void setFocus() {

	}
}
