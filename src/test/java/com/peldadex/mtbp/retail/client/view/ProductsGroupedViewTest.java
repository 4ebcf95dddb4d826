/*
 * Tests ProductsGroupedView: assembling a bundle from two products, splitting it into new
 * products, and a split that is refused for short stock or fails in the database. It also holds
 * helpers shared with ProductsDetailViewStockTest: stocked writes a product with inventory and
 * prices, stock reads a count back, and onDialog with whenOpen runs code against a dialog once its
 * shell is open. Each test registers its dialog handler first; openOn then searches the view,
 * selects the first row and calls the view's listener, which opens the dialog the handler fills
 * in. Assertions run afterwards on the database, the table and values the handler passed back in
 * one-element arrays.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.call;
import static com.peldadex.mtbp.retail.client.TestSupport.click;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.query;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dialog.AssembleProductDialog;
import com.peldadex.mtbp.retail.client.dialog.SplitProductDialog;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Assembling a bundle from products and splitting it (ProductsGroupedView, AssembleProductDialog, SplitProductDialog). */
class ProductsGroupedViewTest {

	private Shell shell;
	private ProductsGroupedView view;

	@BeforeEach
	void open() throws Exception {
		TestSupport.signIn();
		MESSAGES.clear();
		shell = new Shell(Display.getDefault());
		view = new ProductsGroupedView(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/** A product with stock and prices, written with the mappers the way ProductsAddView saves one; returns its id. */
	static long stocked(String code, String name, int stock, String purchase, String sale) {
		// All three inserts share one session and a single commit at the end; try-with-resources
		// closes the session.
		try (SqlSession session = SessionFactoryHolder.getSessionFactory().openSession()) {
			MTRBProduct product = new MTRBProduct();
			product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			product.setBarcode(code);
			product.setStoreBarcode(code);
			product.setProductName(name);
			product.setSpecification("");
			// Brand, category and unit ids are set to 0 rather than left null.
			product.setBrandId(0L);
			product.setCategoryId(0L);
			product.setUnitId(0L);
			// Type 0, while the bundle made below is read back with type 1 and the split parts
			// with type 2.
			product.setProductType("0");
			product.setComment("");
			product.setInsertData();
			session.getMapper(MTRBProductMapper.class).insert(product);
			MTRBInventory inventory = new MTRBInventory();
			inventory.setBusinessId(product.getBusinessId());
			inventory.setShopId(product.getShopId());
			// The inventory and price rows take the id that the product insert put on the object,
			// so the product must be inserted first.
			inventory.setProductId(product.getProductId());
			inventory.setInventoryCount(stock);
			inventory.setInsertData();
			session.getMapper(MTRBInventoryMapper.class).insert(inventory);
			MTRBProductPrice price = new MTRBProductPrice();
			price.setBusinessId(product.getBusinessId());
			price.setShopId(product.getShopId());
			price.setProductId(product.getProductId());
			price.setLatestPurchasePrice(new BigDecimal(purchase));
			price.setLatestSalePrice(new BigDecimal(sale));
			price.setCustomerPrice(BigDecimal.ZERO);
			price.setEnableSpecials("0");
			price.setSpecials(BigDecimal.ZERO);
			price.setInsertData();
			session.getMapper(MTRBProductPriceMapper.class).insert(price);
			session.commit();
			// The id is returned only after the commit, so the tests' plain SQL can see the rows.
			return product.getProductId();
		}
	}

	/**
	 * productId may be a long or an id value read back from a query; it is only concatenated into
	 * the SQL.
	 */
	static int stock(Object productId) throws Exception {
		return ((Number) value("SELECT INVENTORY_COUNT FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + productId)).intValue();
	}

	/**
	 * Runs action with the dialog object behind the next shell titled title, once the shell is open: GTK runs timers
	 * while Shell.open waits for the window.
	 */
	static <T> void onDialog(String title, Class<T> type, Consumer<T> action) {
		// Only registers the handler; title is a properties key, resolved to the text the shell's
		// title is compared with.
		TestSupport.onShell(s -> PropertiesUtil.getString(title).equals(s.getText()), s -> whenOpen(s, type, action));
	}

	private static <T> void whenOpen(Shell s, Class<T> type, Consumer<T> action) {
		// If Shell.open is still on the call stack, the dialog is not yet ready, so the same check
		// is tried again 100 ms later, and again until open has returned.
		for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
			if (frame.getClassName().equals(Shell.class.getName()) && frame.getMethodName().equals("open")) {
				s.getDisplay().timerExec(100, () -> whenOpen(s, type, action));
				return;
			}
		}
		try {
			// dialogOf gives the dialog object behind the shell, cast to the class the caller
			// expects; any exception from it or from the action is rethrown unchecked.
			action.accept(type.cast(TestSupport.dialogOf(s)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Presses the image button of that icon name on the dialog's shell. */
	static void press(Object dialog, String shell, String icon) throws Exception {
		// shell names the dialog's field that holds its shell, e.g. assembleProducShell.
		click(TestSupport.actionButton((Shell) get(dialog, shell), icon));
	}

	static void type(Object dialog, String field, String text) {
		// The unchecked wrapping lets type be called inside Consumer lambdas.
		try {
			((Text) get(dialog, field)).setText(text);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void enter(Text text) {
		// The same Enter key event as ProductsAddViewTest.scan; the assemble test uses it on a
		// component row's barcode field.
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		text.notifyListeners(SWT.KeyUp, enter);
	}

	private Table table() throws Exception {
		return ((PagedTableComposite) get(view, "tableViewer")).getTable();
	}

	/** Searches for code and opens the assemble (or split) dialog on the first row. */
	private void openOn(String code, String listener) throws Exception {
		((Text) get(view, "productBarCodeText")).setText(code);
		call(view, "searchResult", 1);
		table().select(0);
		// pop_up is passed as the listener's argument; the dialog opens inside this call, so the
		// handler registered by onDialog runs before the call returns.
		call(view, listener, "pop_up");
	}

	@Test
	void assembleTwoProductsThenSplitTheBundle() throws Exception {
		long a = stocked("H11GA1", "H11茶叶", 10, "2.00", "3.00");
		long b = stocked("H11GB1", "H11茶杯", 10, "3.00", "5.00");
		// A one-element array lets the lambda hand the generated store barcode back to the test.
		String[] bundle = new String[1];
		onDialog("AssembleProductDialog.shellText", AssembleProductDialog.class, d -> {
			try {
				// barCodeButton fills in the bundle's store barcode, which is read back here to
				// find the bundle afterwards.
				click((Button) get(d, "barCodeButton"));
				bundle[0] = ((Text) get(d, "productStoreBarcodeText")).getText();
				type(d, "productNameText", "H11茶礼盒");
				// 2 bundles, each needing 1 of the first row's product, the tea the view is opened
				// on.
				type(d, "productNumText", "2");
				type(d, "countText", "1");
				// Adds a second component row; typing its barcode and pressing Enter fills in the
				// name 茶杯.
				click((Button) get(d, "assembleBeforeButton"));
				Text row = ((Text[]) get(d, "barCodeTextControl"))[1];
				row.setText("H11GB1");
				enter(row);
				assertEquals("H11茶杯", ((Text[]) get(d, "nameTextControl"))[1].getText());
				((Text[]) get(d, "countTextControl"))[1].setText("2");
				press(d, "assembleProducShell", "calculate");
				// Cost of one bundle from the components' purchase prices: 1 × 2.00 + 2 × 3.00 =
				// 8.00.
				assertEquals("8.00", ((Text) get(d, "productCostPriceText")).getText());
				type(d, "productPriceText", "12.00");
				press(d, "assembleProducShell", "smallDefine");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		openOn("H11GA1", "assembleProdutIdListener");
		// Making 2 bundles takes 2 × 1 = 2 tea (10 → 8) and 2 × 2 = 4 cups (10 → 6).
		assertEquals(8, stock(a), MESSAGES.toString());
		assertEquals(6, stock(b));
		List<Map<String, Object>> made = query("SELECT p.PRODUCT_ID, p.PRODUCT_TYPE, pp.LATEST_PURCHASE_PRICE, pp.LATEST_SALE_PRICE"
				+ " FROM MT_RB_PRODUCT p JOIN MT_RB_PRODUCT_PRICE pp ON pp.PRODUCT_ID = p.PRODUCT_ID WHERE p.STORE_BARCODE = '" + bundle[0] + "'");
		assertEquals(1, made.size());
		Object id = made.get(0).get("PRODUCT_ID");
		// The bundle is type 1, with stock 2 and one grouped detail row per component.
		assertEquals("1", made.get(0).get("PRODUCT_TYPE"));
		assertEquals(2, stock(id));
		assertEquals(2, value("SELECT COUNT(*) FROM MT_RB_GROUPED_DETAIL WHERE STORE_BARCODE = '" + bundle[0] + "'"));
		// two bundles of 1 tea and 2 cups each
		assertEquals("[{LEAVE_COUNT=2}, {LEAVE_COUNT=4}]", query("SELECT LEAVE_COUNT FROM MT_RB_LEAVE_STOCK WHERE LEAVE_MODE = 5"
				+ " AND PRODUCT_ID IN (" + a + "," + b + ") ORDER BY PRODUCT_ID").toString());
		assertEquals(2, value("SELECT ENTER_COUNT FROM MT_RB_ENTER_STOCK WHERE ENTER_MODE = 59 AND PRODUCT_ID = " + id));
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.ASSEMBLE_PRODUCT
				+ " AND OPERATE_CONTENT LIKE '%H11茶礼盒%'"));
		// Column 6 of the refreshed first row shows the tea's new stock.
		assertEquals("8", table().getItem(0).getText(6));

		// split both bundles into two new products: 1 loose tea and 2 cups per bundle
		onDialog("SplitProductDialog.shellText", SplitProductDialog.class, d -> {
			try {
				// The count offered is the bundle's whole stock of 2.
				assertEquals("2", ((Text) get(d, "productNumText")).getText());
				type(d, "nameText", "H11散茶");
				type(d, "countText", "1");
				type(d, "costPriceText", "2.00");
				type(d, "priceText", "3.00");
				// assembleButton adds the second part's row, which is then filled by index through
				// the control arrays.
				click((Button) get(d, "assembleButton"));
				((Text[]) get(d, "nameTextControl"))[1].setText("H11杯");
				((Text[]) get(d, "countTextControl"))[1].setText("2");
				((Text[]) get(d, "costPriceTextControl"))[1].setText("3.00");
				((Text[]) get(d, "priceTextControl"))[1].setText("5.00");
				click((Button) get(d, "okButton"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		openOn(bundle[0], "splitInventoryListener");
		// Splitting both bundles leaves the bundle with 0 and a single leave row of 2.
		assertEquals(0, stock(id), MESSAGES.toString());
		assertEquals("0", table().getItem(0).getText(6));
		assertEquals(2, value("SELECT LEAVE_COUNT FROM MT_RB_LEAVE_STOCK WHERE LEAVE_MODE = 6 AND PRODUCT_ID = " + id));
		// the entries book what the stock got, at the purchase price typed
		List<Map<String, Object>> parts = query("SELECT p.PRODUCT_NAME, p.PRODUCT_TYPE, i.INVENTORY_COUNT, e.ENTER_MODE, e.ENTER_COUNT,"
				+ " e.ENTER_PRICE FROM MT_RB_PRODUCT p"
				+ " JOIN MT_RB_INVENTORY i ON i.PRODUCT_ID = p.PRODUCT_ID JOIN MT_RB_ENTER_STOCK e ON e.PRODUCT_ID = p.PRODUCT_ID"
				+ " WHERE p.PRODUCT_NAME IN ('H11散茶', 'H11杯') ORDER BY p.PRODUCT_NAME");
		// Each part's stock and entry count is bundles × count per bundle, 2 × 1 = 2 loose tea and
		// 2 × 2 = 4 cups, entered at the typed cost prices 2.00 and 3.00.
		assertEquals("[{PRODUCT_NAME=H11散茶, PRODUCT_TYPE=2, INVENTORY_COUNT=2, ENTER_MODE=60, ENTER_COUNT=2, ENTER_PRICE=2.00},"
				+ " {PRODUCT_NAME=H11杯, PRODUCT_TYPE=2, INVENTORY_COUNT=4, ENTER_MODE=60, ENTER_COUNT=4, ENTER_PRICE=3.00}]",
				parts.toString());
		// The split parts are also recorded as grouped detail rows under the bundle's store
		// barcode.
		assertEquals("[{PRODUCT_NAME=H11散茶, ENTER_MODE=6}, {PRODUCT_NAME=H11杯, ENTER_MODE=6}]", query("SELECT PRODUCT_NAME, ENTER_MODE"
				+ " FROM MT_RB_GROUPED_DETAIL WHERE STORE_BARCODE = '" + bundle[0] + "' ORDER BY PRODUCT_NAME").toString());
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.SPLIT_PRODUCT
				+ " AND OPERATE_CONTENT LIKE '%H11茶礼盒(" + id + ")拆分成%'"));
	}

	@Test
	void splitRefusedWhenStockIsShort() throws Exception {
		long c = stocked("H11GC1", "H11茶盘", 3, "20.00", "30.00");
		// Set inside the handler, which runs before openOn returns, and checked afterwards.
		boolean[] open = new boolean[1];
		onDialog("SplitProductDialog.shellText", SplitProductDialog.class, d -> {
			try {
				// 4 are asked for while only 3 are in stock.
				type(d, "productNumText", "4");
				type(d, "nameText", "H11茶盘件");
				type(d, "countText", "1");
				type(d, "costPriceText", "5.00");
				type(d, "priceText", "8.00");
				click((Button) get(d, "okButton"));
				// The dialog must still be open after OK, with the error label showing the product
				// name followed by the quantityNotEnough text.
				open[0] = !((Shell) get(d, "splitProductShell")).isDisposed();
				assertEquals("H11茶盘" + PropertiesUtil.getString("SplitProductDialog.quantityNotEnough"),
						((ErrorMessageLabel) get(d, "errorMsgLable")).getLabel().getText());
				// Cancel closes the dialog so that openOn can return.
				press(d, "splitProductShell", "smallCancle");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		openOn("H11GC1", "splitInventoryListener");
		assertTrue(open[0]);
		// Nothing is booked: stock, parts and leave rows are untouched.
		assertEquals(3, stock(c));
		assertEquals(0, value("SELECT COUNT(*) FROM MT_RB_PRODUCT WHERE PRODUCT_NAME = 'H11茶盘件'"));
		assertEquals(0, value("SELECT COUNT(*) FROM MT_RB_LEAVE_STOCK WHERE PRODUCT_ID = " + c));
	}

	@Test
	void splitThatFailsToSaveBooksNothingAndStaysOpen() throws Exception {
		long c = stocked("H11GD1", "H11茶罐", 3, "20.00", "30.00");
		// a database error on the part's grouped detail, then on the source's leave record
		for (String table : new String[] { "MT_RB_GROUPED_DETAIL ADD CONSTRAINT H11FAIL CHECK (PRODUCT_NAME <> 'H11茶罐件')",
				"MT_RB_LEAVE_STOCK ADD CONSTRAINT H11FAIL CHECK (PRODUCT_ID <> " + c + ")" }) {
			// Each pass adds one constraint, runs a split that hits it, and drops it again before
			// the next pass.
			TestSupport.execute("ALTER TABLE " + table);
			boolean[] open = new boolean[1];
			MESSAGES.clear();
			onDialog("SplitProductDialog.shellText", SplitProductDialog.class, d -> {
				try {
					// 2 of the 3 in stock, so only the failing insert can stop the split.
					type(d, "productNumText", "2");
					type(d, "nameText", "H11茶罐件");
					type(d, "countText", "1");
					type(d, "costPriceText", "5.00");
					type(d, "priceText", "8.00");
					click((Button) get(d, "okButton"));
					open[0] = !((Shell) get(d, "splitProductShell")).isDisposed();
					// Cancel is pressed only while the dialog is still open; a dialog that closed
					// is reported by the assertion on open below.
					if (open[0]) {
						press(d, "splitProductShell", "smallCancle");
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			try {
				openOn("H11GD1", "splitInventoryListener");
			} finally {
				// Dropped in finally so the constraint never outlives its pass, even when openOn
				// throws; the first word of the clause is the table name.
				TestSupport.execute("ALTER TABLE " + table.split(" ")[0] + " DROP CONSTRAINT H11FAIL");
			}
			assertTrue(open[0], table);
			// No success message, the source keeps 3, there is no part product and no log line:
			// whichever insert failed, none of the split's writes remain.
			assertTrue(!MESSAGES.contains(PropertiesUtil.getString("mtbp.client.syssetting.opOK")), MESSAGES.toString());
			assertEquals(3, stock(c));
			assertEquals(0, value("SELECT COUNT(*) FROM MT_RB_PRODUCT WHERE PRODUCT_NAME = 'H11茶罐件'"));
			assertEquals(0, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.SPLIT_PRODUCT
					+ " AND OPERATE_CONTENT LIKE '%H11茶罐(" + c + ")拆分成%'"));
		}
	}
}
