/*
 * Tests adding to and reducing one product's stock from ProductsDetailView through
 * EnterStockDialog and ReduceStockDialog. A product is first written with
 * ProductsGroupedViewTest.stocked and a dialog handler is registered with onDialog. Only then is
 * the view's listener called; it opens the dialog, which the handler fills in and confirms. The
 * checks read back the inventory, the table's stock column, the entry and leave rows, the latest
 * purchase price and the operate log.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.call;
import static com.peldadex.mtbp.retail.client.TestSupport.click;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.query;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static com.peldadex.mtbp.retail.client.view.ProductsGroupedViewTest.onDialog;
import static com.peldadex.mtbp.retail.client.view.ProductsGroupedViewTest.stock;
import static com.peldadex.mtbp.retail.client.view.ProductsGroupedViewTest.stocked;
import static com.peldadex.mtbp.retail.client.view.ProductsGroupedViewTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.dialog.EnterStockDialog;
import com.peldadex.mtbp.retail.client.dialog.ReduceStockDialog;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Adding and reducing a product's stock from the product list (EnterStockDialog, ReduceStockDialog). */
class ProductsDetailViewStockTest {

	private Shell shell;
	private ProductsDetailView view;

	@BeforeEach
	void open() throws Exception {
		TestSupport.signIn();
		MESSAGES.clear();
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

	/**
	 * Searches the view for code and calls listener with pop_up, which opens a stock dialog;
	 * unlike ProductsGroupedViewTest.openOn, it selects no row first.
	 */
	private void openOn(String code, String listener) throws Exception {
		((Text) get(view, "productBarCodeText")).setText(code);
		call(view, "searchResult", 1);
		call(view, listener, "pop_up");
	}

	/** Fills the next EnterStockDialog with a purchase price and count and presses OK. */
	private static void enterStock(String costPrice, String count) {
		// Only registers the handler; the dialog is opened later by the listener call, which is
		// why each enterStock or reduceStock comes before it in the tests.
		onDialog("EnterStockDialog.enterStockShell", EnterStockDialog.class, d -> confirm(d, "costPriceText", costPrice, count));
	}

	/** Fills the next ReduceStockDialog with a leave price and count and presses OK. */
	private static void reduceStock(String price, String count) {
		onDialog("ReduceStockDialog.shellText", ReduceStockDialog.class, d -> confirm(d, "returnPriceText", price, count));
	}

	/**
	 * Exceptions from click are rethrown unchecked because confirm runs inside a Consumer, which
	 * cannot throw checked ones.
	 */
	private static void confirm(Object dialog, String priceField, String price, String count) {
		type(dialog, priceField, price);
		type(dialog, "inventoryCountText", count);
		try {
			click((Button) get(dialog, "okButton"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void addThenReduceStock() throws Exception {
		long id = stocked("H11DA1", "H11咖啡豆", 10, "20.00", "35.00");
		enterStock("21.00", "5");
		openOn("H11DA1", "addInventoryListener");
		// 10 + 5 = 15, and column 8 of the first row shows the same count once the dialog has
		// closed.
		assertEquals(15, stock(id), MESSAGES.toString());
		assertEquals("15", table().getItem(0).getText(8));
		Map<String, Object> entry = query("SELECT * FROM MT_RB_ENTER_STOCK WHERE PRODUCT_ID = " + id).get(0);
		assertEquals(1, entry.get("ENTER_MODE"));
		assertEquals(5, entry.get("ENTER_COUNT"));
		assertEquals(new BigDecimal("21.00"), entry.get("ENTER_PRICE"));
		// The purchase batch is stored as a string of exactly 14 digits.
		assertTrue(((String) entry.get("PURCHASE_BATCH")).matches("\\d{14}"));
		// The typed purchase price replaces the 20.00 written by stocked.
		assertEquals(new BigDecimal("21.00"), value("SELECT LATEST_PURCHASE_PRICE FROM MT_RB_PRODUCT_PRICE WHERE PRODUCT_ID = " + id));
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.ENTER_STOCK
				+ " AND OPERATE_CONTENT LIKE '%H11咖啡豆(" + id + "),以进价21.00,采购入库方式入库,数量5'"));

		reduceStock("20.00", "4");
		openOn("H11DA1", "reductionInventoryListener");
		// 15 - 4 = 11; the leave row below keeps the typed price and count.
		assertEquals(11, stock(id), MESSAGES.toString());
		assertEquals("11", table().getItem(0).getText(8));
		assertEquals("[{LEAVE_MODE=70, LEAVE_COUNT=4, LEAVE_PRICE=20.00}]",
				query("SELECT LEAVE_MODE, LEAVE_COUNT, LEAVE_PRICE FROM MT_RB_LEAVE_STOCK WHERE PRODUCT_ID = " + id).toString());
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.STOCK_OUT
				+ " AND OPERATE_CONTENT LIKE '%H11咖啡豆(" + id + "),以单价20.00,报损出库方式出库,数量4'"));
	}

	@Test
	void stockChangedSinceTheListLoadedIsAddedToAndReducedFrom() throws Exception {
		long id = stocked("H11DA2", "H11可可豆", 10, "20.00", "35.00");
		((Text) get(view, "productBarCodeText")).setText("H11DA2");
		call(view, "searchResult", 1);
		// two sold at the till while the list still shows 10
		TestSupport.execute("UPDATE MT_RB_INVENTORY SET INVENTORY_COUNT = 8 WHERE PRODUCT_ID = " + id);
		// The dialog adds to the stored count, not to the 10 on screen: 8 + 5 = 13, where the
		// listed count would give 15.
		enterStock("21.00", "5");
		call(view, "addInventoryListener", "pop_up");
		assertEquals(13, stock(id), MESSAGES.toString());
		// Stock is moved behind the list again, to 12; reducing by 4 must give 12 - 4 = 8, not 13
		// - 4 = 9.
		TestSupport.execute("UPDATE MT_RB_INVENTORY SET INVENTORY_COUNT = 12 WHERE PRODUCT_ID = " + id);
		reduceStock("20.00", "4");
		call(view, "reductionInventoryListener", "pop_up");
		assertEquals(8, stock(id), MESSAGES.toString());
	}
}
