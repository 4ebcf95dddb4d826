/*
 * Drives the special-price dialog through its widgets and checks each outcome twice: in the
 * MT_RB_PRODUCT_PRICE row the dialog writes, and in what the teller view charges when the barcode
 * is scanned. Each test inserts its own product with SQL through product(). It then opens the
 * dialog either with special() or from ProductsDetailView. onDialog() registers an action that
 * runs once the dialog's shell appears and that closes the shell afterwards. Widgets are reached
 * by field name through reflection. Selection listeners of buttons and combos are fired by hand,
 * because setSelection and select do not notify them.
 */
package com.peldadex.mtbp.retail.client.dialog;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.execute;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.view.ProductsDetailView;
import com.peldadex.mtbp.retail.client.view.ProductsTellerView;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Special price of one product (ProductsDetailView "setSpecial" → ProductSpecialDialog), as the till then charges it. */
public class ProductSpecialDialogTest {

	/**
	 * Field names of the seven week-day checkboxes; index i is stored as day number i + 1 in
	 * SPECIALS_PERIOD_WEEK, which is the same offset that today() removes from getWeekOfDate.
	 */
	private static final String[] DAYS = { "butMon", "butTue", "butWed", "butThu", "butFri", "butSa", "butSun" };
	/**
	 * Suffix counter for code(); it is static and never reset, so it keeps growing across tests
	 * and keeps barcodes apart even when the clock part repeats.
	 */
	private static int serial;
	private Shell shell;

	@BeforeEach
	void open() throws Exception {
		// Every test starts signed in with a fresh parent shell; answer YES makes each
		// confirmation box agree unless a test sets it otherwise.
		TestSupport.signIn();
		TestSupport.answer = SWT.YES;
		// Cleared so that assertion messages and the MESSAGES checks see only what this test
		// caused.
		MESSAGES.clear();
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void close() {
		// Disposing the parent also disposes any child shell a failed test left open on it.
		shell.dispose();
	}

	/** A new barcode for these tests (the till takes digits only). */
	public static String code() {
		// Prefix 1010, the nano clock modulo 10^9, then the counter: a clock part of 123456789
		// with serial 4 gives "10101234567894".
		return "1010" + System.nanoTime() % 1000000000 + serial++;
	}

	/**
	 * Returns null for shells TestSupport cannot map to a dialog, so the predicate in onDialog is
	 * simply false for them.
	 */
	private static Object dialog(Shell s) {
		try {
			return TestSupport.dialogOf(s);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Runs action on the next dialog of that class once it shows, from the event loop waiting for it (not inside its
	 * open()), and closes it afterwards if still open.
	 */
	public static void onDialog(Class<?> type, Consumer<Object> action) {
		// asyncExec defers the action to the next turn of the event loop, which is the loop the
		// dialog's open() is spinning in; the finally closes the shell even when an assertion
		// throws, so open() does not keep waiting.
		TestSupport.onShell(s -> type.isInstance(dialog(s)), s -> Display.getDefault().asyncExec(() -> {
			try {
				action.accept(dialog(s));
			} finally {
				if (!s.isDisposed()) {
					s.close();
				}
			}
		}));
	}

	/** A (private) field of a dialog. */
	public static Object field(Object dialog, String name) {
		// Wraps the checked reflection exceptions so the helper can be called inside Consumer
		// lambdas.
		try {
			return get(dialog, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A product of the current shop with stock 10 and no special, as stock-in leaves it; returns its id. */
	public static long product(String barcode, String name, String sale, String purchase, Long categoryId) throws Exception {
		// Business 1001 and shop 2 are fixed in every insert; a null categoryId concatenates to
		// the SQL literal null.
		execute("INSERT INTO MT_RB_PRODUCT (BARCODE, STORE_BARCODE, PRODUCT_NAME, CATEGORY_ID, PRODUCT_TYPE, BUSINESS_ID, SHOP_ID,"
				+ " DEL_FLAG) VALUES ('" + barcode + "', '" + barcode + "', '" + name + "', " + categoryId + ", '0', 1001, 2, '0')");
		// The id is read back by barcode, so the barcode must be unique in the table, which code()
		// provides.
		long id = ((Number) value("SELECT PRODUCT_ID FROM MT_RB_PRODUCT WHERE BARCODE = '" + barcode + "'")).longValue();
		execute("INSERT INTO MT_RB_INVENTORY (PRODUCT_ID, INVENTORY_COUNT, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES (" + id
				+ ", 10, 1001, 2, '0')");
		// The price row starts with specials off ('0') and SPECIALS 0; sale and purchase are
		// inserted as raw numeric literals such as 10.00.
		execute("INSERT INTO MT_RB_PRODUCT_PRICE (PRODUCT_ID, LATEST_SALE_PRICE, LATEST_PURCHASE_PRICE, CUSTOMER_PRICE,"
				+ " ENABLE_SPECIALS, SPECIALS, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES (" + id + ", " + sale + ", " + purchase
				+ ", 0, '0', 0, 1001, 2, '0')");
		return id;
	}

	/** The shop's settings row (server data): decimal places, rounding of goods ("0" round, "1" floor, "2" ceil), autoBoot. */
	public static void settings(String decimals, String goods, String autoBoot) throws Exception {
		// The old row is always deleted first, so a null decimals argument leaves the shop with no
		// settings row at all, the last case of the discount test.
		execute("DELETE FROM MT_RB_SYS_SETTING WHERE SHOP_ID = 2");
		if (decimals != null) {
			execute("INSERT INTO MT_RB_SYS_SETTING (SHOP_ID, BUSINESS_ID, PROFIT_TYPE, DECIMAL_PLACE, WIPE_ZERO_WAY_MONEY,"
					+ " WIPE_ZERO_WAY_GOODS, AUTO_BOOT, UPDATE_TIME, DEL_FLAG) VALUES (2, 1001, '0', '" + decimals + "', '0', '"
					+ goods + "', '" + autoBoot + "', CURRENT_TIMESTAMP, '0')");
		}
	}

	/** What the till charges for one piece: count|line amount after scanning the barcode, no member card. */
	public static String tillPrice(String barcode) throws Exception {
		// Builds a teller view on its own shell and fires KeyUp with CR in the barcode field, the
		// way a scanner ends a code; the first table line then holds the scanned product, read
		// from columns 7 and 8, e.g. "1|7.50". The shell is disposed even when reading fails.
		Shell till = new Shell(Display.getDefault());
		try {
			ProductsTellerView view = new ProductsTellerView(till);
			Text code = (Text) get(view, "tProductBarCode");
			code.setText(barcode);
			Event enter = new Event();
			enter.keyCode = SWT.CR;
			code.notifyListeners(SWT.KeyUp, enter);
			TableItem line = ((CheckableTablePanel) get(view, "tableViewer")).getTable().getItem(0);
			return line.getText(7) + "|" + line.getText(8);
		} finally {
			till.dispose();
		}
	}

	private static Date day(int days) {
		// Now shifted by whole days; negative values give past dates, and the time of day is kept.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** Index in DAYS of today. */
	private static int today() {
		// The returned day number is one-based, so a "3" gives index 2.
		return Integer.parseInt(ProductsTellerView.getWeekOfDate(new Date())) - 1;
	}

	private String special(long productId, Consumer<Object> action) {
		// The action must be registered before open(), because open() blocks until the dialog
		// closes and returns only then.
		onDialog(ProductSpecialDialog.class, action);
		return new ProductSpecialDialog(shell).open(productId);
	}

	private static void enable(Object d, boolean on) {
		// setSelection alone fires no event, so Selection is sent by hand to let the dialog react,
		// for example by enabling its price fields.
		Button b = (Button) field(d, "enableSpecials");
		b.setSelection(on);
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Picks the period mode by its item: 0 no deadline, 1 dates, 2 week days. */
	private static void mode(Object d, int item) {
		// select() fires no event either; the notification makes the dialog switch the date or
		// week-day controls.
		Combo combo = (Combo) field(d, "combo");
		combo.select(item);
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Text.setText fires Modify itself, which is why the discount test sees the price and
	 * percentage recomputed without any extra event.
	 */
	private static void type(Object d, String name, String text) {
		((Text) field(d, name)).setText(text);
	}

	private static void period(Object d, int from, int to) {
		((CDateTime) field(d, "specialsPeriodStart")).setSelection(day(from));
		((CDateTime) field(d, "specialsPeriodEnd")).setSelection(day(to));
	}

	private static void days(Object d, int... ticked) {
		// All seven boxes are cleared first, so days(d) with no argument leaves none ticked, the
		// case the bad-input test relies on.
		for (int i = 0; i < DAYS.length; i++) {
			((Button) field(d, DAYS[i])).setSelection(false);
		}
		for (int i : ticked) {
			((Button) field(d, DAYS[i])).setSelection(true);
		}
	}

	private static void save(Object d) {
		TestSupport.click((Button) field(d, "btnSave"));
	}

	private static String error(Object d, String name) {
		// The text currently shown by the named ErrorMessageLabel; it is empty while no error is
		// shown.
		return ((ErrorMessageLabel) field(d, name)).getLabel().getText();
	}

	private static String price(long id, String column) throws Exception {
		// String.valueOf turns a NULL column into the text "null" and numbers into their SQL
		// scale, e.g. "7.50".
		return String.valueOf(value("SELECT " + column + " FROM MT_RB_PRODUCT_PRICE WHERE PRODUCT_ID = " + id));
	}

	@Test
	void datedSpecialFromProductBrowseIsChargedAtTheTillInsideItsPeriodOnly() throws Exception {
		String code = code();
		// The null category is stored as SQL NULL.
		long id = product(code, "H10日期特价", "10.00", "6.00", null);
		ProductsDetailView view = new ProductsDetailView(shell);
		((Text) get(view, "productBarCodeText")).setText(code);
		TestSupport.call(view, "searchResult", 1);
		((PagedTableComposite) get(view, "tableViewer")).getTable().getItem(0).setChecked(true);
		onDialog(ProductSpecialDialog.class, d -> {
			// The dialog shows the stored sale price, here 10.00.
			assertEquals("10.00", ((Text) field(d, "lblSPxsj")).getText());
			enable(d, true);
			type(d, "specialsText", "7.50");
			mode(d, 1);
			// Yesterday to today, so the day of the scan lies inside the period.
			period(d, -1, 0);
			save(d);
		});
		// Opens the dialog for the checked product; the action registered above runs inside it.
		TestSupport.call(view, "addSpecialConfig");
		// Expected: specials enabled (1), price 7.50, period kind 1 for dates; the messages are
		// attached for diagnosis.
		assertEquals("1|7.50|1", price(id, "ENABLE_SPECIALS") + "|" + price(id, "SPECIALS") + "|"
				+ price(id, "SPECIALS_PERIOD_CATEG"), MESSAGES.toString());
		// The save writes exactly one operation log entry of the special-price type naming the
		// product and price.
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.PRODUCT_SPECIAL
				+ " AND OPERATE_CONTENT LIKE '%H10日期特价%7.50元出售,特价期限%'"));
		// One piece, line amount 7.50.
		assertEquals("1|7.50", tillPrice(code));

		// reopened it shows the stored period; moved to the coming days, the till charges the sale price
		special(id, d -> {
			assertTrue(((Button) field(d, "enableSpecials")).getSelection());
			assertEquals(PropertiesUtil.getString("ProductSpecialDialog.datePeriodCombo"), ((Combo) field(d, "combo")).getText());
			// Tomorrow to three days ahead excludes today, so the till falls back to the sale
			// price.
			period(d, 1, 3);
			save(d);
		});
		assertEquals("1|10.00", tillPrice(code));

		// turned off: no special at all
		special(id, d -> {
			enable(d, false);
			save(d);
		});
		// Turning the special off stores flag 0 and also resets the price to 0.00.
		assertEquals("0|0.00", price(id, "ENABLE_SPECIALS") + "|" + price(id, "SPECIALS"));
		assertEquals("1|10.00", tillPrice(code));
	}

	@Test
	void weekDaySpecialIsChargedOnTheTickedDaysOnly() throws Exception {
		String code = code();
		long id = product(code, "H10星期特价", "20.00", "12.00", null);
		// Wraps from index 6 back to 0.
		int tomorrow = (today() + 1) % 7;
		special(id, d -> {
			enable(d, true);
			type(d, "specialsText", "15.00");
			mode(d, 2);
			// choosing week days ticks all seven
			assertTrue(((Button) field(d, DAYS[today()])).getSelection());
			days(d, tomorrow);
			save(d);
		});
		// Period kind 2 (week days) with tomorrow's one-based day number, e.g. index 2 is stored
		// as 3.
		assertEquals("2|" + (tomorrow + 1), price(id, "SPECIALS_PERIOD_CATEG") + "|" + price(id, "SPECIALS_PERIOD_WEEK"),
				MESSAGES.toString());
		// Today is not ticked, so the sale price of 20.00 applies.
		assertEquals("1|20.00", tillPrice(code));

		special(id, d -> {
			assertTrue(((Button) field(d, DAYS[tomorrow])).getSelection());
			// With today ticked as well, the special of 15.00 applies.
			days(d, tomorrow, today());
			save(d);
		});
		assertEquals("1|15.00", tillPrice(code));

		// no deadline clears the period: the special holds every day
		special(id, d -> {
			mode(d, 0);
			save(d);
		});
		// No deadline stores an empty period kind, not NULL.
		assertEquals("", price(id, "SPECIALS_PERIOD_CATEG"));
		assertEquals("1|15.00", tillPrice(code));
	}

	@Test
	void discountRateIsAPercentageOfTheSalePriceRoundedByTheShopSettings() throws Exception {
		long id = product(code(), "H10折扣", "12.35", "5.00", null);
		// Each case gives decimals, goods rounding, autoBoot and the expected price for 80% of
		// 12.35 = 9.88. With one place, rounding gives 9.9 and floor gives 9.8. With no places,
		// ceiling gives 10. With autoBoot "1", or with no settings row at all, the price keeps two
		// places, 9.88.
		String[][] cases = { { "1", "0", "0", "9.9" }, { "1", "1", "0", "9.8" }, { "0", "2", "0", "10" },
				{ "1", "1", "1", "9.88" }, { null, null, null, "9.88" } };
		try {
			for (String[] c : cases) {
				settings(c[0], c[1], c[2]);
				// Filled inside the dialog action and read after open() returns.
				List<String> shown = new ArrayList<String>();
				special(id, d -> {
					enable(d, true);
					type(d, "productDiscount", "80");
					shown.add(((Text) field(d, "specialsText")).getText());
					// and back: a typed price shows its whole percentage
					type(d, "specialsText", "6.18");
					shown.add(((Text) field(d, "productDiscount")).getText());
				});
				// The failure message names the case, e.g. "1,1,0".
				assertEquals(List.of(c[3], "50"), shown, String.join(",", c));
			}
		} finally {
			// Removes the settings row again so later tests run without one.
			settings(null, null, null);
		}
	}

	@Test
	void badInputIsRefusedAndASpecialBelowCostWaitsForConfirmation() throws Exception {
		// Purchase price 6.00, so a special of 5.00 lies below cost.
		long id = product(code(), "H10低于进价", "10.00", "6.00", null);
		List<String> shown = new ArrayList<String>();
		// Makes the below-cost confirmation answer No.
		TestSupport.answer = SWT.NO;
		try {
			special(id, d -> {
				enable(d, true);
				// A non-number fails before any period check and shows on the money label.
				type(d, "specialsText", "abc");
				save(d);
				shown.add(error(d, "errorMsgLableMoney"));
				type(d, "specialsText", "8.00");
				// Date mode with no dates picked fails on the begin date.
				mode(d, 1);
				save(d);
				shown.add(error(d, "errorMsgLable"));
				// Start two days ahead and end one day ahead, so the start lies after the end.
				period(d, 2, 1);
				save(d);
				shown.add(error(d, "errorMsgLable"));
				mode(d, 2);
				// Week-day mode with no day ticked.
				days(d);
				save(d);
				shown.add(error(d, "errorMsgLable"));
				// below the purchase price: answered No
				mode(d, 0);
				type(d, "specialsText", "5.00");
				save(d);
				// Records whether the dialog closed; answered No, it stays open and this records
				// "false".
				shown.add(String.valueOf(((Shell) field(d, "shell")).isDisposed()));
			});
		} finally {
			// Restores the default answer for the rest of the test and for later tests.
			TestSupport.answer = SWT.YES;
		}
		assertEquals(List.of(PropertiesUtil.getString("ProductSpecialDialog.enterEffectiveAmount"),
				PropertiesUtil.getString("ProductSpecialDialog.bargainPriceBeginDate"),
				PropertiesUtil.getString("ProductSpecialDialog.bargainPriceMessage"),
				PropertiesUtil.getString("ProductSpecialDialog.bargainPriceDate"), "false"), shown);
		// The confirmation box is the only message box; the field errors are labels, not boxes.
		assertEquals(List.of(PropertiesUtil.getString("ProductSpecialDialog..messageBoxContent")), MESSAGES);
		// Nothing was stored while the dialog was refused or declined.
		assertEquals("0", price(id, "ENABLE_SPECIALS"));

		// answered Yes, the special below cost is stored
		special(id, d -> {
			enable(d, true);
			type(d, "specialsText", "5.00");
			save(d);
		});
		assertEquals("5.00", price(id, "SPECIALS"));
	}
}
