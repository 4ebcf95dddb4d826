/*
 * Tests ProductsDetailView's search, double-click edit, delete and label printing against a fixed
 * set of products. The brand, the category and seven products are inserted once for the whole
 * class in data, so every test sees the same rows, and an edit or delete made by one test stays
 * for the others. Names starting with 查九 serve the search test and those starting with 玖号 the
 * others. search fills the four criteria, presses the search button and returns column 3 of each
 * row; check ticks only the row with a given name.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.execute;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Browse, search, edit, delete and label printing of products (ProductsDetailView, ModifyProductDialog). */
class ProductsDetailViewTest {

	/**
	 * Ids of the brand and category inserted in data; static because they are set once for all
	 * tests.
	 */
	private static long brand;
	private static long category;
	private Shell shell;
	private ProductsDetailView view;

	/** Product with stock, price and a last entry, as stock-in leaves it. */
	private static void product(String barcode, String name, Long brandId, Long categoryId, int stock) throws Exception {
		execute("INSERT INTO MT_RB_PRODUCT (BARCODE, STORE_BARCODE, PRODUCT_NAME, BRAND_ID, CATEGORY_ID, UNIT_ID, PRODUCT_TYPE,"
				+ " BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('" + barcode + "', '" + barcode + "', '" + name + "', " + brandId
				+ ", " + categoryId + ", 0, '0', 1001, 2, '0')");
		// The new product's id is taken as the highest PRODUCT_ID, so this relies on the row just
		// inserted having the highest id.
		Object id = value("SELECT MAX(PRODUCT_ID) FROM MT_RB_PRODUCT");
		execute("INSERT INTO MT_RB_INVENTORY (PRODUCT_ID, INVENTORY_COUNT, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES (" + id
				+ ", " + stock + ", 1001, 2, '0')");
		// Every product gets sale price 3.00 and purchase price 2.00; only stock, brand and
		// category differ between them.
		execute("INSERT INTO MT_RB_PRODUCT_PRICE (PRODUCT_ID, LATEST_SALE_PRICE, LATEST_PURCHASE_PRICE, CUSTOMER_PRICE,"
				+ " ENABLE_SPECIALS, SPECIALS, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES (" + id + ", 3.00, 2.00, 0, '0', 0, 1001, 2, '0')");
	}

	@BeforeAll
	static void data() throws Exception {
		TestSupport.signIn();
		execute("INSERT INTO MT_RB_BRAND (BRAND_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('查九牌', 1001, 2, '0')");
		brand = ((Number) value("SELECT MAX(BRAND_ID) FROM MT_RB_BRAND")).longValue();
		execute("INSERT INTO MT_RB_CATEGORY (CATEGORY_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('查九类', 1001, 2, '0')");
		category = ((Number) value("SELECT MAX(CATEGORY_ID) FROM MT_RB_CATEGORY")).longValue();
		// The three 查九 products have brand and category, category only, and brand only; only 饼干
		// has stock.
		product("6990009200014", "查九饼干", brand, category, 5);
		product("6990009200021", "查九糖果", null, category, 0);
		product("6990009200038", "查九面包", brand, null, 0);
		product("6990009200045", "玖号蛋糕", null, null, 0);
		product("6990009200052", "玖号饮料", null, null, 5);
		product("6990009200069", "玖号果汁", null, null, 0);
		// An 8-character barcode, used to check that labels need 13 digits.
		product("69900092", "玖号短码", null, null, 0);
	}

	@BeforeEach
	void open() throws Exception {
		MESSAGES.clear();
		// Reset before each test, so a value of the static TestSupport.answer cannot carry over
		// from one test to the next.
		TestSupport.answer = SWT.YES;
		shell = new Shell(Display.getDefault());
		view = new ProductsDetailView(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	private Table table() throws Exception {
		return ((PagedTableComposite) get(view, "tableViewer")).getTable();
	}

	/** Names (column 3) of the rows the search shows. */
	private List<String> search(String barcode, String name, String brandName, String categoryName) throws Exception {
		((Text) get(view, "productBarCodeText")).setText(barcode);
		((Text) get(view, "productNameText")).setText(name);
		((Text) get(view, "productBrandText")).setText(brandName);
		((SearchListCombo) get(view, "categoryCombo")).setSelectValue(categoryName);
		// The search is started by a MouseDown event on the button, as are the delete and print
		// actions below.
		TestSupport.actionButton(shell, "search").notifyListeners(SWT.MouseDown, new Event());
		List<String> names = new ArrayList<String>();
		for (TableItem item : table().getItems()) {
			names.add(item.getText(3));
		}
		return names;
	}

	private void check(String name) throws Exception {
		for (TableItem item : table().getItems()) {
			// setChecked runs on every row, so earlier checks are cleared and only rows named name
			// stay ticked.
			item.setChecked(item.getText(3).equals(name));
		}
	}

	@Test
	void searchByNameBarcodeBrandAndCategory() throws Exception {
		// With only part of a name given, products missing a brand or a category are still listed.
		assertEquals(List.of("查九饼干", "查九糖果", "查九面包"), search("", "查九", "", ""));
		// A full barcode narrows the list to that one product.
		assertEquals(List.of("查九糖果"), search("6990009200021", "", "", ""));
		// Brand and name together keep only the two products that have the brand.
		assertEquals(List.of("查九饼干", "查九面包"), search("", "查九", "查九", ""));
		assertEquals(List.of("查九饼干", "查九糖果"), search("", "", "", "查九类"));
		// A % typed into the name is matched as itself, not as a wildcard, so nothing is found.
		assertEquals(List.of(), search("", "查九%", "", ""));
		// stock of 0 or less shows red
		search("", "查九", "", "");
		// Row 1 is 查九糖果, with stock 0, so its foreground is red; 查九饼干 in row 0 has stock 5.
		assertEquals(255, table().getItem(1).getForeground().getRed());
	}

	@Test
	void doubleClickEditsTheProduct() throws Exception {
		search("6990009200045", "", "", "");
		// (a little later: GTK shows the shell while open() is still waiting for it to be mapped)
		TestSupport.onShell(s -> s.getParent() == shell, s -> Display.getCurrent().timerExec(200, () -> {
			// Finds the name field by its current text, changes it, then presses the dialog's
			// confirm button.
			for (Control c : s.getChildren()) {
				if (c instanceof Text && ((Text) c).getText().equals("玖号蛋糕")) {
					((Text) c).setText("玖号奶油蛋糕");
				}
			}
			TestSupport.click(TestSupport.actionButton(s, "confirm"));
		}));
		// The handler is registered first because the double-click opens the edit dialog inside
		// this call.
		table().setSelection(0);
		table().notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("玖号奶油蛋糕", value("SELECT PRODUCT_NAME FROM MT_RB_PRODUCT WHERE BARCODE = '6990009200045'"), MESSAGES.toString());
		assertEquals("玖号奶油蛋糕", table().getItem(0).getText(3));
		// The log line names the product by its old name.
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.MODIFY_PRODUCT
				+ " AND OPERATE_CONTENT LIKE '%玖号蛋糕%'"));
	}

	@Test
	void deleteRefusesProductsWithStock() throws Exception {
		String refused = PropertiesUtil.getString("ProductsDetailView.inventoryNotZero");
		List<String> names = search("", "玖号", "", "");
		// 玖号饮料 has stock 5, so deleting it is refused with the inventoryNotZero message.
		check("玖号饮料");
		Button deleteAll = TestSupport.actionButton(shell, "deleteAll");
		deleteAll.notifyListeners(SWT.MouseDown, new Event());
		assertEquals(refused, MESSAGES.get(MESSAGES.size() - 1));
		// the popup's delete refuses it too
		MESSAGES.clear();
		table().setSelection(names.indexOf("玖号饮料"));
		// Item 4 of the table's popup menu is used as its delete entry.
		table().getMenu().getItem(4).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of(refused), MESSAGES);
		// Neither path changed the product: DEL_FLAG is still 0.
		assertEquals("0", value("SELECT DEL_FLAG FROM MT_RB_PRODUCT WHERE BARCODE = '6990009200052'"));
		search("", "玖号", "", "");
		// 玖号果汁 has no stock, so it is deleted; deletion sets DEL_FLAG to 1 on both the product and
		// its inventory rather than removing the rows.
		check("玖号果汁");
		deleteAll.notifyListeners(SWT.MouseDown, new Event());
		assertEquals("1", value("SELECT DEL_FLAG FROM MT_RB_PRODUCT WHERE BARCODE = '6990009200069'"));
		assertEquals("1", value("SELECT i.DEL_FLAG FROM MT_RB_INVENTORY i JOIN MT_RB_PRODUCT p ON p.PRODUCT_ID = i.PRODUCT_ID"
				+ " WHERE p.BARCODE = '6990009200069'"));
		// A deleted product no longer appears in the search.
		assertEquals(-1, search("", "玖号", "", "").indexOf("玖号果汁"));
	}

	@Test
	void labelsNeedThirteenDigitBarcodes() throws Exception {
		search("", "玖号短码", "", "");
		check("玖号短码");
		// 玖号短码's barcode has 8 characters, so printing shows only the barCodeLength message.
		TestSupport.actionButton(shell, "printBar").notifyListeners(SWT.MouseDown, new Event());
		assertEquals(List.of(PropertiesUtil.getString("ProductsDetailView.barCodeLength")), MESSAGES);
	}
}
