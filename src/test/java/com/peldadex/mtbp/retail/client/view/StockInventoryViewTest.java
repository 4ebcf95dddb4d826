/*
 * Runs a full stock-take against the database. It seeds three stocked products and a paused count,
 * finds them by name, and enters counts through ModifyInventoryDialog. It then saves and checks
 * stock, leave and enter rows, inventory details, the emptied temp table and the operate log.
 * Last, it adjusts one line from the table's pop-up menu. Each dialog handler is registered with
 * onDialog before the call that opens that dialog.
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
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBStockInventoryDetailMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBStockInventoryDetailTemp;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dialog.AdjustInventoryDialog;
import com.peldadex.mtbp.retail.client.dialog.ModifyInventoryDialog;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

/** Stock-take: count a line, save the count, adjust a stock (StockInventoryView, ModifyInventoryDialog, AdjustInventoryDialog). */
class StockInventoryViewTest {

	/**
	 * Parent of the view; a new one per test, disposed in close().
	 */
	private Shell shell;
	private StockInventoryView view;

	@BeforeEach
	void open() throws Exception {
		// Signing in first gives InformationHelperUtil the employee and shop that the temp row
		// below reads.
		TestSupport.signIn();
		// Cleared so the MESSAGES passed as failure text shows only this test's messages.
		MESSAGES.clear();
		shell = new Shell(Display.getDefault());
		view = new StockInventoryView(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Read through the view's "tableViewer" field on each call, so every assertion sees the
	 * current rows.
	 */
	private Table table() throws Exception {
		return ((CheckableTablePanel) get(view, "tableViewer")).getTable();
	}

	/** Sets the dialog's count field and presses its OK button. */
	private static void count(Object dialog, String count) {
		type(dialog, "inventoryCountText", count);
		// The checked exception from click is rethrown unchecked, so count declares none and fits
		// the onDialog lambdas.
		try {
			click((Button) get(dialog, "okButton"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void countOneLineSaveThenAdjust() throws Exception {
		// Book stock is 10, 6 and 20. Counting a at 7 gives 7 − 10 = −3, a loss of 3. Counting c
		// at 22 gives 22 − 20 = +2, a surplus of 2. b is not counted.
		long a = stocked("H11SA1", "H11盘点甲", 10, "4.00", "6.00");
		long b = stocked("H11SA2", "H11盘点乙", 6, "1.00", "2.00");
		long c = stocked("H11SA3", "H11盘点丙", 20, "1.50", "2.00");
		// a paused count of an earlier stock-take, as pauseInventoryListen writes it: the save clears it
		try (SqlSession session = SessionFactoryHolder.getSessionFactory().openSession()) {
			MTRBStockInventoryDetailTemp temp = new MTRBStockInventoryDetailTemp();
			temp.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			temp.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			temp.setProductId(b);
			temp.setPauseInventoryCount(5);
			temp.setInsertData();
			session.getMapper(MTRBStockInventoryDetailMapper.class).insertTemp(temp);
			session.commit();
		}
		((Text) get(view, "productNameText")).setText("H11盘点");
		call(view, "searchResult");
		// The name filter matches exactly the three products, in the order a, b, c, so rows 0 and
		// 2 are a and c.
		assertEquals(3, table().getItemCount());
		table().select(0);
		onDialog("ModifyInventoryDialog.shellText", ModifyInventoryDialog.class, d -> count(d, "7"));
		call(view, "modifyInventoryListener", "pop_up");
		// Column 8 holds the count and column 9 the difference: 7 − 10 = −3.
		assertEquals("7", table().getItem(0).getText(8));
		assertEquals("-3", table().getItem(0).getText(9));
		table().select(2);
		onDialog("ModifyInventoryDialog.shellText", ModifyInventoryDialog.class, d -> count(d, "22"));
		call(view, "modifyInventoryListener", "pop_up");

		call(view, "saveInventoryListen");
		assertEquals(7, stock(a), MESSAGES.toString());
		// the line not counted keeps its stock
		assertEquals(6, stock(b));
		// a's loss is booked as a mode-7 leave row of 3 at its price 4.00. b also gets a mode-7
		// row, with count 0 at 1.00.
		assertEquals("[{PRODUCT_ID=" + a + ", LEAVE_MODE=7, LEAVE_COUNT=3, LEAVE_PRICE=4.00}, {PRODUCT_ID=" + b
				+ ", LEAVE_MODE=7, LEAVE_COUNT=0, LEAVE_PRICE=1.00}]", query("SELECT PRODUCT_ID, LEAVE_MODE, LEAVE_COUNT, LEAVE_PRICE"
				+ " FROM MT_RB_LEAVE_STOCK WHERE PRODUCT_ID IN (" + a + "," + b + ") ORDER BY PRODUCT_ID").toString());
		// the surplus is booked as an entry; the details hold book, counted and difference
		assertEquals(22, stock(c));
		// c's surplus of 2 is a mode-61 entry at its price 1.50.
		assertEquals("[{ENTER_MODE=61, ENTER_COUNT=2, ENTER_PRICE=1.50}]", query("SELECT ENTER_MODE, ENTER_COUNT, ENTER_PRICE"
				+ " FROM MT_RB_ENTER_STOCK WHERE PRODUCT_ID = " + c).toString());
		assertEquals("[{ENTER_COUNT=10, INVENTORY_COUNT=7, DIFFERENCE_COUNT=-3}, {ENTER_COUNT=20, INVENTORY_COUNT=22, DIFFERENCE_COUNT=2}]",
				query("SELECT ENTER_COUNT, INVENTORY_COUNT, DIFFERENCE_COUNT FROM MT_RB_STOCK_INVENTORY_DETAIL WHERE PRODUCT_ID IN ("
						+ a + "," + c + ") ORDER BY PRODUCT_ID").toString());
		// b has a detail row too, making three, although only a and c appear in the query above.
		assertEquals(3, value("SELECT COUNT(*) FROM MT_RB_STOCK_INVENTORY_DETAIL WHERE PRODUCT_ID IN (" + a + "," + b + "," + c + ")"));
		assertEquals(0, value("SELECT COUNT(*) FROM MT_RB_STOCK_INVENTORY_DETAIL_TEMP"));
		// The log text lists only the counted products, each followed by a comma, e.g. "(a,c,)".
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.STOCK_INVENTORY
				+ " AND OPERATE_CONTENT = '商品ID(" + a + "," + c + ",) 执行了盘点库存操作。'"));
		// After the save, column 7 shows the new book stock, 7.
		assertEquals("7", table().getItem(0).getText(7));

		// adjust from the table's pop-up menu; the rows are there for other connections once the dialog is closed
		table().select(0);
		// Adjusting a from 7 to 12 books a mode-61 entry of 12 − 7 = 5 at 4.00 and sets stock to
		// 12.
		onDialog("AdjustInventoryDialog.shellText", AdjustInventoryDialog.class, d -> count(d, "12"));
		// Menu item 1 is the adjust action; a bare Selection event runs its listener.
		table().getMenu().getItem(1).notifyListeners(SWT.Selection, new Event());
		assertEquals("12", table().getItem(0).getText(7));
		assertEquals(12, stock(a), MESSAGES.toString());
		assertEquals("[{ENTER_MODE=61, ENTER_COUNT=5, ENTER_PRICE=4.00}]", query("SELECT ENTER_MODE, ENTER_COUNT, ENTER_PRICE"
				+ " FROM MT_RB_ENTER_STOCK WHERE PRODUCT_ID = " + a).toString());
	}
}
