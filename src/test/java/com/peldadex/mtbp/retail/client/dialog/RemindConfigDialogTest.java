/*
 * Sets a product's stock and shelf-life reminders in the reminder dialog and checks both the
 * MT_RB_REMIND_SETTING row and the dashboard's daily list built by HomeView. The test reuses
 * code(), product(), field() and onDialog() from the special-price test, so the product starts
 * with stock 10, which the test lowers to 3. The first pass opens the dialog from
 * ProductsDetailView; the second constructs it directly with a product model to change the same
 * settings.
 */
package com.peldadex.mtbp.retail.client.dialog;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.execute;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.code;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.field;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.onDialog;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.product;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.view.HomeView;
import com.peldadex.mtbp.retail.client.view.ProductsDetailView;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Stock and shelf-life reminders of a product (ProductsDetailView "setRemind" → RemindConfigDialog) on the dashboard. */
class RemindConfigDialogTest {

	@Test
	void reminderSetFromProductBrowseShowsInTheDashboardsDailyList() throws Exception {
		TestSupport.signIn();
		TestSupport.answer = SWT.YES;
		String code = code();
		long id = product(code, "H10提醒", "4.00", "2.00", null);
		// The id in the unit name keeps it unique on each run.
		String unit = "H10盒" + id;
		execute("INSERT INTO MT_RB_UNITS (UNIT_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('" + unit + "', 1001, 2, '0')");
		execute("UPDATE MT_RB_PRODUCT SET UNIT_ID = (SELECT UNIT_ID FROM MT_RB_UNITS WHERE UNIT_NAME = '" + unit + "') WHERE"
				+ " PRODUCT_ID = " + id);
		// Stock 3 lies below the floor of 5 set next, so a stock alert is due.
		execute("UPDATE MT_RB_INVENTORY SET INVENTORY_COUNT = 3 WHERE PRODUCT_ID = " + id);
		// The expected dashboard row as product|text, quoting the stock of 3 and the unit.
		String stockAlert = "H10提醒|剩余库存数量为 3" + unit + "，请尽快补货";
		Shell shell = new Shell(Display.getDefault());
		ProductsDetailView view = new ProductsDetailView(shell);
		((Text) get(view, "productBarCodeText")).setText(code);
		TestSupport.call(view, "searchResult", 1);
		((PagedTableComposite) get(view, "tableViewer")).getTable().getItem(0).setChecked(true);
		List<Boolean> open = new ArrayList<Boolean>();
		onDialog(RemindConfigDialog.class, d -> {
			// The floor field stays disabled until the stock checkbox is ticked.
			assertFalse(((Text) field(d, "textStock")).getEnabled());
			tick(d, "buttonStock");
			// 1 to 99 only
			for (String floor : new String[] { "100", "5" }) {
				((Text) field(d, "textStock")).setText(floor);
				save(d);
				open.add(!((Shell) field(d, "shell")).isDisposed());
			}
		});
		// Opens the dialog for the checked product; the registered action runs inside it.
		TestSupport.call(view, "addRemindConfigListener");
		shell.dispose();
		assertEquals(List.of(true, false), open, MESSAGES.toString());
		// Expected stock alert on (1), floor 5 and shelf-life alert off (0); RTRIM(CHAR(...))
		// makes the number text without padding for the concatenation.
		assertEquals("1|5|0", value("SELECT STOCK_ALERT || '|' || RTRIM(CHAR(STOCK_ALERT_NUMBER)) || '|' || SHELF_LIFE_ALERT"
				+ " FROM MT_RB_REMIND_SETTING WHERE PRODUCT_ID = " + id));
		assertTrue(dashboard().contains(stockAlert));

		// changed: floor 2 (stock 3 is enough now), and an alert 7 days before the last entry expires in 3 days
		Calendar expires = Calendar.getInstance();
		// Expiry three days ahead falls inside the seven-day warning set below.
		expires.add(Calendar.DAY_OF_MONTH, 3);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(expires.getTime());
		execute("INSERT INTO MT_RB_ENTER_STOCK (PRODUCT_ID, EXPIRED_DATE, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES (" + id + ", '"
				+ date + " 00:00:00', 1001, 2, '0')");
		MTRBProduct product = new MTRBProduct();
		product.setProductId(id);
		product.setProductName("H10提醒");
		Shell parent = new Shell(Display.getDefault());
		RemindConfigDialog dialog = new RemindConfigDialog(parent);
		// The product model must be set before open().
		dialog.setMProduct(product);
		onDialog(RemindConfigDialog.class, d -> {
			assertTrue(((Button) field(d, "buttonStock")).getSelection());
			assertEquals("5", ((Text) field(d, "textStock")).getText());
			((Text) field(d, "textStock")).setText("2");
			tick(d, "buttonShelfLife");
			((Text) field(d, "textShelfLife")).setText("7");
			save(d);
		});
		// open() returns "1" after a successful save.
		assertEquals("1", dialog.open());
		parent.dispose();
		// Still one settings row for the product, now with a seven-day warning, so the save
		// updated the row instead of adding one.
		assertEquals("1|7", value("SELECT RTRIM(CHAR(COUNT(*))) || '|' || RTRIM(CHAR(MAX(SHELF_LIFE_ALERT_DAY)))"
				+ " FROM MT_RB_REMIND_SETTING WHERE PRODUCT_ID = " + id));
		List<String> list = dashboard();
		// The floor of 2 lies below the stock of 3, so the stock alert is gone.
		assertFalse(list.contains(stockAlert), list.toString());
		assertTrue(list.contains("H10提醒|将于 " + date + " 到期，请尽快处理"), list.toString());
	}

	private static void tick(Object dialog, String name) {
		// Ticking fires Selection by hand, because setSelection alone does not, and that event
		// enables the matching field.
		Button b = (Button) field(dialog, name);
		b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
	}

	private static void save(Object dialog) {
		((Button) field(dialog, "saveButton")).notifyListeners(SWT.MouseDown, new Event());
	}

	/** The dashboard's "每日提醒" rows as product|text, as the home part shows them after a start. */
	private static List<String> dashboard() throws Exception {
		// Builds a fresh HomeView whose first child holds the reminder table; columns 2 and 3 give
		// product and text, and the shell is disposed even if reading fails.
		Shell shell = new Shell(Display.getDefault());
		try {
			new HomeView(shell, null);
			List<String> rows = new ArrayList<String>();
			for (TableItem item : ((CheckableTablePanel) get(shell.getChildren()[0], "tableViewer")).getTable().getItems()) {
				rows.add(item.getText(2) + "|" + item.getText(3));
			}
			return rows;
		} finally {
			shell.dispose();
		}
	}
}
