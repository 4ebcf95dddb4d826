/*
 * Shows a stock-taking screen: a filter panel above a checkable product table, where the user
 * searches the current shop's products, enters counted quantities through dialogs and saves them.
 * A search fills productsList from a mapper and turns each product into a row of string cells. The
 * row builders, the dialogs' callers and the save routine all rely on the same cell positions: 1
 * product id, 2 store barcode, 7 book stock, 8 counted, 9 difference, 10 inventory id, 11 latest
 * purchase price. Saving walks the checked rows inside one JDBC transaction and writes the new
 * stock, an enter or leave record for the gap and a detail record, then reruns the search. A draft
 * path stores counted quantities in a temp table and reloads them through buildPauseColumnText.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBLeaveStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBStockInventoryDetailMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBBrand;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBLeaveStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBStockInventoryDetail;
import com.peldadex.mtbp.retail.client.dao.model.MTRBStockInventoryDetailTemp;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dialog.AdjustInventoryDialog;
import com.peldadex.mtbp.retail.client.dialog.ModifyInventoryDialog;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 库存盘点View
 */
public class StockInventoryView {
    /**
     * Used to create row foreground colours and as the display for the busy cursor during a
     * search.
     */
    private Display display;

	/**
	 * Parent shell for the dialogs, message boxes and pop-up menu this view opens.
	 */
	private Shell shell;

	/**
	 * Holds the rows of the last search; the listeners read cell values back from its items by
	 * column index.
	 */
	private CheckableTablePanel tableViewer;

    /**
     * Reset to unchecked before each search, so it never shows as checked for a freshly loaded
     * table.
     */
    private Button btnCheckAllButton;                              //全选按钮

	// -----查询条件操作
	private SearchListCombo categoryCombo;                         //商品类别

	private Text productBarCodeText;                               //条形码

	private Text productNameText;                                  //商品名称

	private Text productBrandText;                                 //品牌

	private Button productSpecialsButton;                          //是否特价商品

	private Button productAssembleButton;                         //是否组合商品

	private Button productSplitButton;                             //是否拆分商品

	/**
	 * Working quantity for the row being saved: it starts as the book stock in column 7 and is
	 * replaced by the counted cell when that cell is not "0".
	 */
	private String inventoryCount;                                 //数量

 	/**
 	 * Result of the last search or draft load; the menu and double-click listeners find the
 	 * selected product here, so it stays null until one of those loads has run.
 	 */
 	private List<MTRBProduct> productsList;                        //商品LIST
	// -----公用方法属性
    private String resultId = "";

	/**
	 * Built by injection with the part's parent composite; it creates one form-laid container
	 * holding the filter panel and the product table.
	 */
	@Inject
	public StockInventoryView(Composite parent) {
		display = parent.getDisplay();

		shell = parent.getShell();

		Composite container = new Composite(parent, SWT.NONE);

		container.setLayout(new FormLayout());

		FormData data = new FormData();

        // The container fills the parent with a 10 pixel margin on the left and right and none at
        // the top or bottom.
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);

        container.setLayoutData(data);

        // The query panel is created first, so it precedes the table among the container's
        // children; its listeners only touch tableViewer when they fire, after the table exists.
        createQuery(container);

        createTableViewer(container);
	}

	/**
	 * Creates the table as an anonymous subclass whose double-click opens the same count dialog as
	 * the first pop-up menu item.
	 */
	private void createTableViewer(Composite parent) {
        // 显示商品列表
        tableViewer = new CheckableTablePanel(parent, SWT.NONE,
                getLayoutDataFieldNames(), getLayoutDataFieldWidths(),
                false) {
            @Override
            public void doubleClickTable() {
            	// A double-click goes down the "pop_up" path, so it acts on the selected row just
            	// as the menu does.
            	modifyInventoryListener("pop_up");
            }
        };
        tableViewer.createPopUpMenu(createPopUpMenu());

        FormData data = new FormData();

        // The numerator -2 is taken against the default denominator of 100, so the top sits 122
        // pixels down minus 2% of the container height; a 500 pixel high container puts it at 122
        // - 10 = 112.
        data.top = new FormAttachment(-2, 122);
        data.bottom = new FormAttachment(100, -5);
        data.left = new FormAttachment(0, 3);
        data.right = new FormAttachment(100, -3);

        tableViewer.setLayoutData(data);

        List<String> hideColumnNames = new ArrayList<String>();
        // The inventory id stays in every row array and is read at index 10 when saving; it is
        // only hidden from view.
        hideColumnNames.add("inventoryId");

        tableViewer.setHiddenColumns(hideColumnNames);

    }

	/**
	 * 商品盘点
	 */
	private void modifyInventoryListener(String flag) {
		// 数据验证
		MTRBProduct product = null;

        // Only the "pop_up" flag reads the selection; any other flag leaves 0 and an empty barcode
        // as the lookup keys.
        Long proId = 0L;

        String store_barcode = "";

        if ("pop_up".equals(flag)) {
            TableItem[] items = tableViewer.getSelection();

            // An empty selection stops here with a warning, before any lookup or dialog.
            if(items.length == 0) {
                CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.OK, "警告",
                        PropertiesUtil.getString("mtbp.client.tableItem.selected"));

                return;
            }

            // Column 1 holds the product id and column 2 the store barcode; the lookup below
            // requires both to match.
            proId = CommonUtil.stringToLong(items[0].getText(1));

            store_barcode = items[0].getText(2);
        }

        // Linear scan of the last search result; the first product whose id and store barcode both
        // match is used.
        for (MTRBProduct p : productsList) {
            if (p.getProductId().equals(proId) && p.getStoreBarcode().equals(store_barcode)) {
                product = p;
                
                break;
            }
        }

		// No matching product in productsList, for example when the table rows came from an
		// earlier load, shows an error and opens no dialog.
		if (null == product) {
			CommonUtil.showWarnMessage(SWT.ERROR, "错误",
					PropertiesUtil.getString("StockInventoryView.noRecord"));

			return;
		}

        // The selection is read again from the underlying table so that the dialog can be handed
        // the row item itself.
        TableItem[] items = tableViewer.getTable().getSelection();

		ModifyInventoryDialog dialog = new ModifyInventoryDialog(shell);

		dialog.setProduct(product);

		// The dialog receives the row item and the column count; open returns the new cell values,
		// or null when nothing is to be applied.
		dialog.item = items[0];

		dialog.columnCount = tableViewer.getTable().getColumnCount();

		String[] values = dialog.open();

		if (null != values) {
			// 更新数据列表
			items[0].setText(values);

			// values[8] is the counted cell: any value other than "0" colours the row red and "0"
			// colours it black, so counted rows stand out in the table; a new Color is created on
			// every call.
			if (!"0".equals(values[8])) {
				items[0].setForeground(new Color(display, 255, 0, 0));
			} else {
				items[0].setForeground(new Color(display, 0, 0, 0));
			}
		}
	}

	/**
     * 调整库存
     */
    private void adjustInventoryListener(String flag) {
        // 数据验证
        MTRBProduct product = null;

        // Same selection and lookup as the count dialog, keyed by product id and store barcode,
        // but it opens the adjustment dialog and leaves the row colour unchanged.
        Long proId = 0L;

        String store_barcode = "";

        if ("pop_up".equals(flag)) {
            TableItem[] items = tableViewer.getSelection();

            // With nothing selected the user gets a warning and no dialog opens.
            if(items.length == 0) {
                CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.OK, "警告",
                        PropertiesUtil.getString("mtbp.client.tableItem.selected"));

                return;
            }

            proId = CommonUtil.stringToLong(items[0].getText(1));

            store_barcode = items[0].getText(2);
        }

        for (MTRBProduct p : productsList) {
            // The first product in productsList matching both the id and the store barcode is
            // passed to the dialog.
            if (p.getProductId().equals(proId) && p.getStoreBarcode().equals(store_barcode)) {
                product = p;
                
                break;
            }
        }

        if (null == product) {
            CommonUtil.showWarnMessage(SWT.ERROR, "错误",
                    PropertiesUtil.getString("StockInventoryView.noRecord"));

            return;
        }

        // The selected row item is handed to the dialog so the returned values can be written
        // straight back into it.
        TableItem[] items = tableViewer.getTable().getSelection();

        AdjustInventoryDialog dialog = new AdjustInventoryDialog(shell);

        dialog.setProduct(product);

        dialog.item = items[0];

        dialog.columnCount = tableViewer.getTable().getColumnCount();

        String[] values = dialog.open();

        // Null from the dialog leaves the row as it was; otherwise all of its cells are replaced.
        if (null != values) {
            // 更新数据列表
            items[0].setText(values);
        }
    }

	/**
	 * 设置列顺序
	 */
	private String[] getLayoutDataFieldNames() {
		// Eleven headers whose positions must match the row arrays built below; the row arrays
		// carry a twelfth value, the purchase price at index 11, which has no header here.
		return new String[] {
				"",
				"ID",
				"",
				"商品名称",
				"商品类别",
				"商品规格",
				"品牌",
				"库存数量",
				"盘点数量",
				"盈亏数量",
				"inventoryId"};
	}

	/**
	 * 设置栏位宽度
	 */
	public int[] getLayoutDataFieldWidths() {
		// Twelve widths, one more than there are header names; a width of 0 hides the ID, store
		// barcode and inventory id columns and the trailing slot, while column 0 is 40 pixels and
		// the visible data columns are 95 to 100 pixels.
		int[] widths = new int[12];

        widths[0] = 40;
		widths[1] = 0;
        widths[2] = 0;
		widths[3] = 100;
		widths[4] = 100;
		widths[5] = 100;
		widths[6] = 100;
		widths[7] = 100;
		widths[8] = 96;
		widths[9] = 95;
		widths[10] = 0;
		widths[11] = 0;

		return widths;
	}
	/**
	 * 显示table
	 */
	public List<String[]> buildColumnText(List<MTRBProduct> products) {
		// A null or empty list returns null rather than an empty list, so callers must pass the
		// result on to code that accepts null.
		if (null == products || products.size() == 0) {

			return null;
		}
		// Each array follows the header order; columns 8 and 9 start at "0" for a fresh count, and
		// the specification has been blanked beforehand when empty so that concatenation with ""
		// does not show "null".
		List<String[]> columnTexts = new ArrayList<String[]>();
		for (int i = 0; i < products.size(); i++) {
			MTRBProduct product = products.get(i);

			//定义排序一致

			String[] values = new String[] {
				"",
				product.getProductId() + "",
				product.getStoreBarcode() + "",
				product.getProductName(),
				product.getCategoryName(),
				product.getSpecification() + "",
				product.getBrand().getBrandName(),
				CommonUtil.digitalToString(product.getInventory().getInventoryCount()),
				"0",
				"0",
				CommonUtil.digitalToString(product.getInventory().getInventoryId()),
				CommonUtil.digitalToString(product.getProductPrice().getLatestPurchasePrice()) };

			columnTexts.add(values);
		}
		return columnTexts;
	}

	/**
	 * Builds rows in the same order as buildColumnText but fills the counted and difference cells
	 * from the saved draft; it needs every product to carry its draft detail and inventory.
	 */
	public List<String[]> buildPauseColumnText(List<MTRBProduct> products) {
		// As in buildColumnText, nothing to show yields null rather than an empty list.
		if (null == products || products.size() == 0) {
			return null;
		}
		// The difference cell is draft count minus book stock: book 10 with a draft count of 7
		// gives -3, and a draft of 12 gives 2.
		List<String[]> columnTexts = new ArrayList<String[]>();
		for (int i = 0; i < products.size(); i++) {
			MTRBProduct product = products.get(i);

			//定义排序一致
			String[] values = new String[] {
				"",
				product.getProductId() + "",
				product.getStoreBarcode() + "",
				product.getProductName(),
				product.getCategoryName(),
				product.getSpecification() + "",
				product.getBrand().getBrandName(),
				CommonUtil.digitalToString(product.getInventory().getInventoryCount()),
				CommonUtil.digitalToString(product.getStockInventoryDetailTemp().getPauseInventoryCount()),
				CommonUtil.digitalToString(Integer.valueOf(product.getStockInventoryDetailTemp().getPauseInventoryCount().intValue() - product.getInventory().getInventoryCount().intValue())),
				CommonUtil.digitalToString(product.getInventory().getInventoryId()),
				CommonUtil.digitalToString(product.getProductPrice().getLatestPurchasePrice()) };

			columnTexts.add(values);
		}
		return columnTexts;
	}

	/**
	 * 创建右键菜单
	 */
	public Menu createPopUpMenu() {
		// The menu is attached to the table and holds two push items, whose indexes follow their
		// creation order: 0 opens the count dialog and 1 opens the adjustment dialog.
		Menu menu = new Menu(shell, SWT.POP_UP);

		// Each time the menu opens, both items are enabled only if at least one row is selected.
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				MenuItem[] items = ((Menu)e.widget).getItems();
                int selectCount = tableViewer.getSelectionCount();

				// These indexes must follow the order in which the items are created below.
				items[0].setEnabled(selectCount != 0);
				items[1].setEnabled(selectCount != 0);
			}
		});

		MenuItem mntmName = new MenuItem(menu, SWT.PUSH); // 0

		mntmName.setText(PropertiesUtil.getString("StockInventoryView.takeStockCountItem"));

		mntmName.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
                // The handler checks the selection again and quietly does nothing when it is
                // empty.
                if (0 == tableViewer.getSelection().length) {
					return;
				}

				modifyInventoryListener("pop_up");
			}
		});

        MenuItem mntmPrice = new MenuItem(menu, SWT.PUSH); // 1

        mntmPrice.setText(PropertiesUtil.getString("StockInventoryView.adjustInventoryItem"));

        mntmPrice.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same guard as the count item before opening the adjustment dialog.
                if (0 == tableViewer.getSelection().length) {
                    return;
                }

                adjustInventoryListener("pop_up");
            }
        });

		return menu;
	}

	/**
	 * Builds the filter panel: a title label above a bordered composite with the barcode, name and
	 * category fields on one row and the brand field, the three type checkboxes and the action
	 * buttons on a second row.
	 */
	private void createQuery(Composite mainComposite) {

		CLabel searchLabel = new CLabel(mainComposite, SWT.WRAP);

        FormData searchLabelLayoutData = new FormData();

        // The title label spans y 5 to 20 and the full width less an 8 pixel margin on each side.
        searchLabelLayoutData.top = new FormAttachment(0, 5);
        searchLabelLayoutData.bottom = new FormAttachment(0, 20);
        searchLabelLayoutData.left = new FormAttachment(0, 8);
        searchLabelLayoutData.right = new FormAttachment(100, -8);

        searchLabel.setLayoutData(searchLabelLayoutData);

        searchLabel.setText(PropertiesUtil.getString("StockInventoryView.conditionLabel"));

        searchLabel.setData("org.eclipse.e4.ui.css.id", "TableLabel");

    	Composite searchComposite = new Composite(mainComposite, SWT.BORDER);

        // This background colour is reused on each checkbox below so that they blend into the
        // panel.
        searchComposite.setBackground(new Color(null, 224, 238, 224));

        FormLayout searchLayout = new FormLayout();

        searchComposite.setLayout(searchLayout);

        FormData searchCompositeLayoutData = new FormData();

        searchCompositeLayoutData.right = new FormAttachment(100, -8);
        // The panel starts at the title label's top and ends 89 pixels below its bottom, so it
        // runs from y 5 to y 109 and the label lies over its upper strip; the fields start at y 30
        // inside it.
        searchCompositeLayoutData.bottom = new FormAttachment(searchLabel, 89, SWT.BOTTOM);
        searchCompositeLayoutData.top = new FormAttachment(searchLabel, 0, SWT.TOP);
        searchCompositeLayoutData.left = new FormAttachment(0, 8);

        searchComposite.setLayoutData(searchCompositeLayoutData);

		// ------------条码编码------------
        Label productBarCodeLabel = new Label(searchComposite, SWT.NONE);

        FormData productBarCodeLabelData = new FormData();

        // Labels on the first row start at y 35 and their text fields span y 30 to 50, which lines
        // the label text up with the field text.
        productBarCodeLabelData.top = new FormAttachment(0, 35);
        productBarCodeLabelData.right = new FormAttachment(0, 95);
        productBarCodeLabelData.left = new FormAttachment(0, 10);

        productBarCodeLabel.setLayoutData(productBarCodeLabelData);

        productBarCodeLabel.setText(PropertiesUtil.getString("StockInventoryView.barCodeLabel"));

        productBarCodeLabel.setAlignment(SWT.RIGHT);

        productBarCodeText = new Text(searchComposite, SWT.BORDER);

        FormData productcodeTextData = new FormData();

        productcodeTextData.bottom = new FormAttachment(0, 50);
        productcodeTextData.right = new FormAttachment(30, 0);
        productcodeTextData.top = new FormAttachment(0, 30);
        // An alignment of -1 is SWT.DEFAULT, so the field attaches 5 pixels past the adjacent side
        // of its label.
        productcodeTextData.left = new FormAttachment(productBarCodeLabel, 5, -1);

        productBarCodeText.setLayoutData(productcodeTextData);

        // Puts the cursor in the barcode field when the view opens.
        productBarCodeText.setFocus();

        // ------------商品名称------------
        Label productNameLabel = new Label(searchComposite, SWT.NONE);

        productNameLabel.setText(PropertiesUtil.getString("StockInventoryView.productNameLabel"));

        FormData productNameLabelData = new FormData();

        // The name label starts 5 pixels and ends 65 pixels to the right of the barcode field.
        productNameLabelData.right = new FormAttachment(productBarCodeText, 65, SWT.RIGHT);
        productNameLabelData.top = new FormAttachment(0, 35);
        productNameLabelData.left = new FormAttachment(productBarCodeText, 5, SWT.RIGHT);

        productNameLabel.setLayoutData(productNameLabelData);

        productNameText = new Text(searchComposite, SWT.BORDER);

        FormData productNameTextData = new FormData();

        productNameTextData.bottom = new FormAttachment(0, 50);
        // Percentage right edges of 30, 59 and 83 split the first row between the barcode, name
        // and category inputs.
        productNameTextData.right = new FormAttachment(59, 0);
        productNameTextData.top = new FormAttachment(0, 30);
        productNameTextData.left = new FormAttachment(productNameLabel, 5, SWT.RIGHT);

        productNameText.setLayoutData(productNameTextData);

        // ------------商品类别------------
        Label productCategoryLabel = new Label(searchComposite, SWT.NONE);

        productCategoryLabel.setText(PropertiesUtil.getString("StockInventoryView.productCategoryLabel"));

        FormData productCategoryLabelData = new FormData();

        productCategoryLabelData.right = new FormAttachment(productNameText, 65, SWT.RIGHT);
        productCategoryLabelData.top = new FormAttachment(0, 35);
        productCategoryLabelData.left = new FormAttachment(productNameText, 5, SWT.RIGHT);

        productCategoryLabel.setLayoutData(productCategoryLabelData);

        productCategoryLabel.setAlignment(SWT.RIGHT);

        // Read-only drop-down filled from the category mapper; its selected id is copied into the
        // search filter on every search.
        categoryCombo = new SearchListCombo(searchComposite, SWT.DROP_DOWN | SWT.READ_ONLY, true);

        categoryCombo.setResultList(MTRBCategoryMapper.class);

        FormData categoryComboData = new FormData();

        // The combo ends at y 54, four pixels lower than the text fields.
        categoryComboData.bottom = new FormAttachment(0, 54);
        categoryComboData.right = new FormAttachment(83, 0);
        categoryComboData.top = new FormAttachment(0, 30);
        categoryComboData.left = new FormAttachment(productCategoryLabel, 5, SWT.RIGHT);

        categoryCombo.setLayoutData(categoryComboData);

        // ------------产品品牌------------
        Label productBrandLabel = new Label(searchComposite, SWT.NONE);

        productBrandLabel.setText(PropertiesUtil.getString("StockInventoryView.productBrandLabel"));

        FormData productBrandLabelData = new FormData();

        productBrandLabelData.right = new FormAttachment(0, 95);
        productBrandLabelData.top = new FormAttachment(0, 65);
        productBrandLabelData.left = new FormAttachment(0, 20);

        productBrandLabel.setLayoutData(productBrandLabelData);

        productBrandLabel.setAlignment(SWT.RIGHT);

        productBrandText = new Text(searchComposite, SWT.BORDER);

        FormData productBrandTextData = new FormData();

        // The second row spans y 60 to 80; the checkboxes and buttons on it chain off each other
        // from left to right.
        productBrandTextData.bottom = new FormAttachment(0, 80);
        productBrandTextData.right = new FormAttachment(30, 0);
        productBrandTextData.top = new FormAttachment(0, 60);
        productBrandTextData.left = new FormAttachment(productBrandLabel, 5, -1);

        productBrandText.setLayoutData(productBrandTextData);

        // ------------特价商品------------
        productSpecialsButton = new Button(searchComposite, SWT.CHECK);

        productSpecialsButton.setBackground(new Color(null, 224, 238, 224));

        productSpecialsButton.setText(PropertiesUtil.getString("StockInventoryView.productSpecialsButton"));

        FormData productSpecialsButtonData = new FormData();

        productSpecialsButtonData.bottom = new FormAttachment(0, 80);
        productSpecialsButtonData.right = new FormAttachment(productBrandText, 75, SWT.RIGHT);
        productSpecialsButtonData.top = new FormAttachment(0, 60);
        productSpecialsButtonData.left = new FormAttachment(productBrandText, 5, -1);

        productSpecialsButton.setLayoutData(productSpecialsButtonData);

        // ------------组合商品------------
        productAssembleButton = new Button(searchComposite, SWT.CHECK);

        productAssembleButton.setBackground(new Color(null, 224, 238, 224));

        productAssembleButton.setText(PropertiesUtil.getString("StockInventoryView.productAssembleButton"));

        FormData productAssembleButtonData = new FormData();

        productAssembleButtonData.bottom = new FormAttachment(0, 80);
        productAssembleButtonData.right = new FormAttachment(productSpecialsButton, 75, SWT.RIGHT);
        productAssembleButtonData.top = new FormAttachment(0, 60);
        productAssembleButtonData.left = new FormAttachment(productSpecialsButton, 8, -1);

        productAssembleButton.setLayoutData(productAssembleButtonData);

        // ------------拆分商品------------
        productSplitButton = new Button(searchComposite, SWT.CHECK);

        productSplitButton.setBackground(new Color(null, 224, 238, 224));

        productSplitButton.setText(PropertiesUtil.getString("StockInventoryView.productSplitButton"));

        FormData productSplitButtonData = new FormData();

        productSplitButtonData.bottom = new FormAttachment(0, 80);
        productSplitButtonData.right = new FormAttachment(productAssembleButton, 75, SWT.RIGHT);
        productSplitButtonData.top = new FormAttachment(0, 60);
        productSplitButtonData.left = new FormAttachment(productAssembleButton, 8, -1);

        productSplitButton.setLayoutData(productSplitButtonData);

        // Runs the product search.
        ActionButton searchActionButton = new ActionButton(searchComposite, "search");

        FormData searchActionButtonLayoutData = new FormData();

        searchActionButtonLayoutData.bottom = new FormAttachment(0, 80);
        searchActionButtonLayoutData.right = new FormAttachment(productSplitButton, 80, SWT.RIGHT);
        searchActionButtonLayoutData.top = new FormAttachment(0, 57);
        searchActionButtonLayoutData.left = new FormAttachment(productSplitButton, 8, SWT.RIGHT);

        searchActionButton.setLayoutData(searchActionButtonLayoutData);

        // The search starts on mouse press rather than on selection.
        searchActionButton.addMouseListener(new MouseAdapter() {
        	public void mouseDown(MouseEvent e) {
        		searchResult();
        	}
		});

        btnCheckAllButton = new Button(searchComposite, SWT.CHECK);

        btnCheckAllButton.setBackground(new Color(null, 224, 238, 224));

        FormData btnCheckAllButtonData = new FormData();

        // The check-all box uses the same left and right attachments and top as the search button.
        btnCheckAllButtonData.right = new FormAttachment(productSplitButton, 80, SWT.RIGHT);
        btnCheckAllButtonData.top = new FormAttachment(0, 57);
        btnCheckAllButtonData.left = new FormAttachment(productSplitButton, 8, SWT.RIGHT);

        btnCheckAllButton.setLayoutData(btnCheckAllButtonData);

        btnCheckAllButton.addSelectionListener(new SelectionAdapter() {     //全选
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Checked calls allCheck on the table and unchecked calls rickCheck.
                if(btnCheckAllButton.getSelection()) {
                    tableViewer.allCheck();
                } else {
                    tableViewer.rickCheck();
                }
            }
        });

        // Saves the checked rows as the stock-take result.
        ActionButton saveActionButton = new ActionButton(searchComposite, "saveInventory");

        FormData saveActionButtonLayoutData = new FormData();

        saveActionButtonLayoutData.right = new FormAttachment(searchActionButton, 80, SWT.RIGHT);
        saveActionButtonLayoutData.top = new FormAttachment(0, 57);
        saveActionButtonLayoutData.bottom = new FormAttachment(0, 80);
        saveActionButtonLayoutData.left = new FormAttachment(searchActionButton, 8, SWT.RIGHT);

        saveActionButton.setLayoutData(saveActionButtonLayoutData);

        saveActionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Any exception thrown out of the save is shown as a system error and printed
                // here.
                try {
                    saveInventoryListen();
                } catch (Exception e1) {
                    CommonUtil.showWarnMessage(SWT.ERROR, "错误",
                            PropertiesUtil.getString("mtbp.client.syserror"));

                    e1.printStackTrace();
                }
            }
        });

	}
	
	/**
	 * Runs the product search on the UI thread: it clears the table, builds a filter product from
	 * the panel fields, fetches the first page of up to 100 products and refills the table.
	 */
	private void showBusyIndicator() {
		// 清空列表
		btnCheckAllButton.setSelection(false);
		tableViewer.initTableView(tableViewer);

		// The session is closed in the finally block, whether or not the query succeeds.
		SqlSession sqlSession = null;
		try {
			sqlSession = SessionFactoryHolder.getSqlSessionFactory().openSession();

			MTRBProductMapper productMapper = sqlSession.getMapper(MTRBProductMapper.class);

			MTRBProduct product = new MTRBProduct();

			MTRBBrand brand = new MTRBBrand();

            // Shop and business are always set; each text filter is set only when its field is not
            // blank, so blank fields place no restriction.
            product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			
			if (StringUtils.isNotBlank(productBarCodeText.getText())) {                //条形码
                product.setBarcode(productBarCodeText.getText());
			}

			if (StringUtils.isNotBlank(productNameText.getText())) {                   //商品名称
                product.setProductName(CommonUtil.transfer(productNameText.getText()));
			}

			if (StringUtils.isNotBlank(productBrandText.getText())) {                  //品牌名称
                // The brand object is attached only when brand text is given.
                brand.setBrandName(CommonUtil.transfer(productBrandText.getText()));

                product.setBrand(brand);
			}

			// A checkbox adds its filter only when checked; unchecked leaves the property unset
			// rather than asking for "0".
			if (productSpecialsButton.getSelection()) {                                //是否特价商品
				product.setEnableSpecials("1");
			}

			if (productAssembleButton.getSelection()) {                                //是否套装
				product.setProductType("1");
			}

			// The split box sets productTypeTemp to "2", while the assemble box sets productType
			// to "1".
			if (productSplitButton.getSelection()) {                                   //是否拆分
				product.setProductTypeTemp("2");
			}

			// 商品类别ID
            product.setCategoryId(categoryCombo.getSelectId());

			product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

			Map<String, Object> param = new HashMap<String, Object>();

			// pageRow 100 with startIndex 0 asks for the first page of 100 rows; the count query
			// uses the same parameters, and initPageItems gets the total and page 1.
			param.put("pageRow", 100);

			param.put("startIndex", 0);

			param.put("product", product);

			// 查询数据总数
			Integer total = productMapper.selectProductCount(param);

			tableViewer.initPageItems(total,1);

			List<String[]> tableItems = new ArrayList<String[]>();

			// With a total of 0 the table gets an empty list and productsList keeps the products
			// of the previous search.
			if (total != 0) {
				// 显示数据列表
				productsList = productMapper.selectProductInfo(param);

				/**
                 * 规格为空时置为空字符串
                 */

                for (MTRBProduct mtrbProduct : productsList) {
                                // A blank specification becomes an empty string, so the row cell
                                // shows nothing instead of "null".
                                if (StringUtils.isBlank(mtrbProduct.getSpecification())) {
                                        mtrbProduct.setSpecification("");
                                }
                        }

				tableItems = buildColumnText(productsList);
			}

			// The items are set first and then drawn by fillTable.
			tableViewer.initItems(tableItems);

			tableViewer.fillTable(tableViewer);

			tableViewer.getTable().setFocus();
	        
		} catch (Exception e) {
			e.printStackTrace();

			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.OK, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			if (sqlSession != null) {
				sqlSession.close();
			}
		}
	}

	/**
	 * Shows the busy cursor while the search runs; the save and draft routines call this to
	 * refresh the table after committing.
	 */
	private void searchResult() {
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				showBusyIndicator();
			}
		});
	}

	/**
	 * Loads the products that have a saved draft for the current business and shop and shows their
	 * draft counts in the table.
	 */
	private void searchPauseResult() {
		// 清空列表
		btnCheckAllButton.setSelection(false);
		tableViewer.initTableView(tableViewer);

		try {
			SqlSession sqlSession = SessionFactoryHolder.getSqlSessionFactory().openSession();

			MTRBStockInventoryDetailMapper stockInventoryMapper = sqlSession.getMapper(MTRBStockInventoryDetailMapper.class);

			MTRBProduct product = new MTRBProduct();

            // Only business and shop are set on the filter product, so none of the panel fields
            // apply here.
            product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

            product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

			Map<String, Object> param = new HashMap<String, Object>();

			param.put("pageRow", 100);

			param.put("startIndex", 0);

			param.put("product", product);

			// 显示数据列表
            productsList = stockInventoryMapper.selectProductInfo(param);

            List<String[]> tableItems = new ArrayList<String[]>();

			// Null from buildPauseColumnText, when there are no drafts, is passed straight to
			// initItems.
			tableItems = buildPauseColumnText(productsList);

			tableViewer.initItems(tableItems);

			tableViewer.fillTable(tableViewer);

			tableViewer.getTable().setFocus();

			sqlSession.close();
		} catch (Exception e) {
			e.printStackTrace();

			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.OK, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}


    /**
     * 商品列表--增加调整单
     */
    private void addInventoryListener(String flag) {
        // Finds one product either from the checked rows ("button") or from the selection
        // ("pop_up"), opens the adjustment dialog for it and reruns the search when the dialog
        // returns values.
        MTRBProduct product = null;

        Long proId = 0L;

        List<String> selectList = new ArrayList<String>();

        if ("button".equals(flag)) {
            // showIDCheck(1) returns column 1, the product id, of the checked rows; no checked row
            // returns silently and more than one shows a warning.
            selectList = tableViewer.showIDCheck(1);

            if (null == selectList || selectList.size() == 0) {
                return;
            } else if (selectList.size() > 1) {
                CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.OK, "警告",
                        PropertiesUtil.getString("StockInventoryView.selectOneAdjustment"));

                return;
            }

            proId = CommonUtil.stringToLong(selectList.get(0));
        } else if ("pop_up".equals(flag)) {
            TableItem[] items = tableViewer.getSelection();

            if(items.length == 0) {
                CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.OK, "警告",
                        PropertiesUtil.getString("mtbp.client.tableItem.selected"));

                return;
            }

            proId = CommonUtil.stringToLong(items[0].getText(1));
        }

        // Matching here uses the product id alone, so the first product with that id is taken
        // whatever its store barcode.
        for (MTRBProduct p : productsList) {
            if (p.getProductId().equals(proId)) {
                product = p;

                break;
            }
        }

        if (null == product) {
            CommonUtil.showWarnMessage(SWT.ERROR, "错误",
                    PropertiesUtil.getString("StockInventoryView.noRecord"));

            return;
        }

        AdjustInventoryDialog adjustInventoryDialog = new AdjustInventoryDialog(shell);

        adjustInventoryDialog.setProduct(product);

        String[] values = adjustInventoryDialog.open();

        if (null != values) {
            // After the dialog returns values the whole search runs again instead of editing one
            // row.
            this.searchResult();
        }
    }

    /**
     * 保存列表盘点信息
     */
    private void saveInventoryListen() throws Exception {
        // Saving stops when this validation of the view fails.
        if (!CommonUtil.validate(this, null)) {    // 验证数据有效性

            return;
        }

        List<String[]> productsList = new ArrayList<String[]>();

        // A local list that hides the field of the same name; it holds the checked rows as arrays
        // in column order.
        productsList = tableViewer.getAllChecked();

        MTRBInventoryMapper inventoryMapper;

        MTRBEnterStockMapper enterStockMapper;

        MTRBLeaveStockMapper leaveStockMapper;

        MTRBStockInventoryDetailMapper stockInventoryDetailMapper;

        SqlSession session = null;

        Transaction trans = null;

        String[] productVlue = null;

        // With nothing checked the method returns before asking for confirmation.
        if (null == productsList || productsList.size() == 0) {
            return;
        }

        MessageBox box = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);


        box.setText(PropertiesUtil.getString("StockInventoryview.remind"));

        box.setMessage(PropertiesUtil.getString("StockInventoryview.msgLable"));

        // Only SWT.CANCEL aborts; the OK result proceeds to the save.
        int buttonID = box.open();

        if (buttonID == SWT.CANCEL) {

            return;
        }

        // The JDBC transaction wraps the session's connection, so all rows and the log entry are
        // committed or rolled back together.
        TransactionFactory transfactory = new JdbcTransactionFactory();

        session = SessionFactoryHolder.getSqlSessionFactory().openSession();

        trans = transfactory.newTransaction(session.getConnection());

        try {

            inventoryMapper = session.getMapper(MTRBInventoryMapper.class);

            for (int i = 0; i < productsList.size(); i++) {

                productVlue = (String[]) productsList.get(i);

                MTRBProduct product = new MTRBProduct();

                product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

                product.setProductId(CommonUtil.stringToLong(productVlue[1]));

                // The book stock in column 7 is the default quantity; the scan below replaces it
                // with the counted cell of the matching live table item.
                this.inventoryCount = productVlue[7];

                TableItem[] items = tableViewer.getTable().getItems();
                TableItem countedItem = null;

                // The live table item is looked up by product id, because the counted value the
                // user entered is in the item, not in the checked array.
                for(int j = 0; j < items.length; j++) {
                    if (productVlue[1].equals(items[j].getText(1))) {
                        countedItem = items[j];

                        // A counted cell of "0" keeps the book stock: a row with book 10 and
                        // counted "0" is saved as 10 and its id is left out of the log.
                        if (!"0".equals(items[j].getText(8))) {

                            resultId += productVlue[1] + ",";

                            inventoryCount = items[j].getText(8);
                        }
                        if (inventoryCount == "") {
                            inventoryCount = "0";
                        }
                    }
                }

                // The stored inventory for this business, shop and product decides between
                // creating a stock row and updating one.
                MTRBInventory entInfo = inventoryMapper.selectInventoryInfo(product);

                // No stock row yet: one is inserted with the quantity, and an enter record of mode
                // 61 books the whole quantity at the price from column 11.
                if (null == entInfo) {
                    entInfo = new MTRBInventory();

                    entInfo.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                    entInfo.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

                    entInfo.setProductId(CommonUtil.stringToLong(productVlue[1]));

                    entInfo.setInventoryCount(CommonUtil.stringToInteger(inventoryCount));

                    entInfo.setInsertData();

                    inventoryMapper.insert(entInfo);

                    enterStockMapper = session.getMapper(MTRBEnterStockMapper.class);

                    MTRBEnterStock enterStock = new MTRBEnterStock();

                    enterStock.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                    enterStock.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

                    enterStock.setProductId(CommonUtil.stringToLong(productVlue[1]));

                    enterStock.setEnterMode(61);

                    enterStock.setEnterPrice(CommonUtil.StringToBigDecimal(productVlue[11]));           // 价格

                    enterStock.setEnterCount(CommonUtil.stringToInteger(inventoryCount));    // 数量

                    enterStock.setInsertData();

                    enterStockMapper.insert(enterStock);
                } else {
                    // The existing stock row is updated through the inventory id held in hidden
                    // column 10.
                    MTRBInventory tableInfo = new MTRBInventory();

                    tableInfo.setInventoryId(CommonUtil.stringToLong(productVlue[10]));

                    tableInfo.setInventoryCount(CommonUtil.stringToInteger(inventoryCount));

                    tableInfo.setUpdateData();

                    inventoryMapper.updateByPrimaryKeySelective(tableInfo);

                    // The stored count is compared with the new quantity; stored 10 with new 6
                    // writes a leave record of 4, and equal values write a leave record of 0.
                    if (CommonUtil.stringToInteger(entInfo.getInventoryCount() + "").intValue() >= CommonUtil.stringToLong(inventoryCount)) {
                        leaveStockMapper = session.getMapper(MTRBLeaveStockMapper.class);

                        MTRBLeaveStock leaveStock = new MTRBLeaveStock();

                        leaveStock.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                        leaveStock.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

                        leaveStock.setProductId(CommonUtil.stringToLong(productVlue[1]));

                        // Leave mode 7 marks this stock decrease; the price comes from column 11.
                        leaveStock.setLeaveMode(7);

                        leaveStock.setLeavePrice(CommonUtil.StringToBigDecimal(productVlue[11]));          // 价格

                        // Leave count is stored minus new quantity, so it is never negative in
                        // this branch.
                        leaveStock.setLeaveCount(CommonUtil.stringToInteger(entInfo.getInventoryCount() + "").intValue() - Integer.parseInt(inventoryCount));    // 数量

                        leaveStock.setInsertData();

                        leaveStockMapper.insert(leaveStock);

                    } else {
                        // Reached when the new quantity is above the stored count; an enter record
                        // of mode 61 books the surplus.
                        enterStockMapper = session.getMapper(MTRBEnterStockMapper.class);

                        MTRBEnterStock enterStock = new MTRBEnterStock();

                        enterStock.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                        enterStock.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

                        enterStock.setProductId(CommonUtil.stringToLong(productVlue[1]));

                        enterStock.setEnterMode(61);

                        enterStock.setEnterPrice(CommonUtil.StringToBigDecimal(productVlue[11]));           // 价格

                        // In this branch the enter count is the surplus, counted minus old stock.
                        // Stock 5 counted 8 records an entry of 3.
                        enterStock.setEnterCount(CommonUtil.stringToInteger(inventoryCount)
                                - CommonUtil.stringToInteger(entInfo.getInventoryCount() + ""));    // 数量

                        enterStock.setInsertData();

                        enterStockMapper.insert(enterStock);
                    }
                }

                /**
                 * 盘点记录插入
                 */

                stockInventoryDetailMapper = session.getMapper(MTRBStockInventoryDetailMapper.class);

                // One detail record is written for every checked row, including rows whose count
                // did not change.
                MTRBStockInventoryDetail stockInventory = new MTRBStockInventoryDetail();

                stockInventory.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                stockInventory.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

                stockInventory.setProductId(CommonUtil.stringToLong(productVlue[1]));

                // The detail record takes the book quantity from column 7 of the checked row's
                // array, and the counted and difference quantities from the live table item.
                stockInventory.setEnterCount(CommonUtil.stringToInteger(productVlue[7]));         //关闭盘点时库存数量（原来库存数量）

                stockInventory.setInventoryCount(CommonUtil.stringToInteger(countedItem.getText(8)));    //盘点数量

                stockInventory.setDifferenceCount(CommonUtil.stringToInteger(countedItem.getText(9)));   //差异数量

                stockInventory.setInsertData();

                stockInventoryDetailMapper.insert(stockInventory);

                /**
                 * 盘点删除暂存数据
                 */
                MTRBStockInventoryDetailTemp temp = new MTRBStockInventoryDetailTemp();

                temp.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                temp.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

                stockInventoryDetailMapper.deleteStockInventoryDetailTemp(temp);
            }

            // The operation log is written through the same session before commit, so it commits
            // or rolls back with the stock rows.
            CommonService.getInstance().insertOperateLog(session, "商品ID(" + resultId + ") 执行了盘点库存操作。", OperateLogType.STOCK_INVENTORY);

            trans.commit();

            // After commit the search runs again, which reloads the table with the new book stock
            // and zeroed count cells.
            searchResult();

        } catch (Exception e1) {
            // Any failure in the loop rolls back every row written so far and shows a system
            // error.
            trans.rollback();

            CommonUtil.showWarnMessage(SWT.ERROR, "错误",
                    PropertiesUtil.getString("mtbp.client.syserror"));

            e1.printStackTrace();
        } finally {
            // resultId is cleared on both paths, so the next save's log starts empty.
            resultId = "";

            trans.close();
        }

        session.close();
    }

    /**
     * 暂存盘点
     */
    private void pauseInventoryListen() throws Exception {
        // Saves the counted quantities of the checked rows as a draft in one transaction,
        // replacing the shop's previous draft, and then reruns the product search.
        TransactionFactory transfactory = new JdbcTransactionFactory();

        SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();

        Transaction trans = transfactory.newTransaction(session.getConnection());

        try {
            MTRBStockInventoryDetailMapper stockInventoryMapper = session.getMapper(MTRBStockInventoryDetailMapper.class);

            List<String[]> stickyNoteItems = new ArrayList<String[]>();

            // getCheckedItem supplies the checked rows as arrays in column order.
            stickyNoteItems = tableViewer.getCheckedItem();

            String[] tableValue = null;

            if (null == stickyNoteItems || stickyNoteItems.size() == 0) {
                return;
            }

            MTRBStockInventoryDetailTemp stockInventoryTemp = new MTRBStockInventoryDetailTemp();

            stockInventoryTemp.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

            stockInventoryTemp.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

            // All drafts of this business and shop are deleted first, so after commit the draft
            // holds exactly the rows checked now.
            stockInventoryMapper.deleteStockInventoryDetailTemp(stockInventoryTemp);

            for (int j = 0; j < stickyNoteItems.size(); j++) {

                tableValue = (String[]) stickyNoteItems.get(j);

                MTRBProduct product = new MTRBProduct();

                product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

                product.setProductId(CommonUtil.stringToLong(tableValue[1]));

                TableItem[] items = tableViewer.getTable().getItems();

                // Each checked row is matched to its live table item by product id, and a draft
                // row is inserted for every match.
                for(int i = 0; i < items.length; i++) {
                    if (tableValue[1].equals(items[i].getText(1))) {
                        stockInventoryTemp = new MTRBStockInventoryDetailTemp();

                        stockInventoryTemp.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                        stockInventoryTemp.setShopId(InformationHelperUtil.getCurrentShop().getShopId());

                        stockInventoryTemp.setProductId(CommonUtil.stringToLong(tableValue[1]));

                        // The draft keeps the counted cell from column 8 of the live item.
                        stockInventoryTemp.setPauseInventoryCount(CommonUtil.stringToInteger(items[i].getText(8)));

                        stockInventoryTemp.setInsertData();

                        stockInventoryMapper.insertTemp(stockInventoryTemp);
                    }
                }
            }

            // After commit the table is refreshed with the normal product search, not the draft
            // load.
            trans.commit();

            searchResult();

        } catch (Exception e1) {
            trans.rollback();

            CommonUtil.showWarnMessage(SWT.ERROR, "错误",
                    PropertiesUtil.getString("mtbp.client.syserror"));

            e1.printStackTrace();
        } finally {
            trans.close();
        }

        session.close();
    }

    /**
     * Called by the framework when the part gains focus; nothing is moved here, the barcode field
     * got focus when the panel was built.
     */
    @Focus
	public void setFocus() {

	}

}
