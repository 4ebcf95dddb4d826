/*
 * Drives the till view the way a cashier would, then checks the cart, the view's fields and the
 * database rows behind it. Each test signs in and builds a fresh ProductsTellerView on its own
 * shell. Input goes in by typing into the barcode or card field, or by firing key events at the
 * shell. Any dialog the view opens is handled by a callback given to onShell before the scan or
 * key that opens it; the callback fills in the dialog and presses its button. Helpers make each
 * product with a new barcode, so tests share one database without touching each other's rows.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.execute;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.onShell;
import static com.peldadex.mtbp.retail.client.TestSupport.query;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.dao.model.MTRBResource;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

/** The till: scanning, unknown barcodes, price rules, member cards, settlement, pend and recall. */
class ProductsTellerViewTest {

	/**
	 * Counter added to the end of each barcode by code(), so two barcodes made with the same
	 * nanoTime remainder still differ.
	 */
	private static int serial;
	private Shell shell;
	private ProductsTellerView view;

	@BeforeEach
	void openTill() throws Exception {
		TestSupport.signIn();
		TestSupport.answer = SWT.YES;
		// A new shell and view for every test, so no cart, member card or discount carries over
		// from an earlier test.
		shell = new Shell(Display.getDefault());
		view = new ProductsTellerView(shell);
		shell.open();
	}

	@AfterEach
	void closeTill() {
		// Disposing the shell also disposes the view and its cart table.
		shell.dispose();
	}

	/**
	 * Scanning an unknown barcode opens the add dialog, which creates the product with a price,
	 * zero stock and one stock-entry row.
	 */
	@Test
	void unknownBarcodeCreatesTheProductThenScansIt() throws Exception {
		String code = code();
		long id = product(code, "h7未知", "6.50");
		assertEquals("6.50", value("SELECT LATEST_SALE_PRICE FROM MT_RB_PRODUCT_PRICE WHERE PRODUCT_ID = " + id).toString());
		assertEquals(0, value("SELECT INVENTORY_COUNT FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + id));
		assertEquals(1, ((Number) value("SELECT COUNT(*) FROM MT_RB_ENTER_STOCK WHERE PRODUCT_ID = " + id)).intValue());
		// Scanning the same barcode twice raises the count on one cart row rather than adding a
		// row: 2 × 6.50 = 13.00.
		scan(code);
		scan(code);
		assertEquals(List.of(code + "|2|13.00"), cart());
	}

	@Test
	void twoProductsScannedAndPaidCashLowerStockAndSaveTheSale() throws Exception {
		String a = code(), b = code();
		long idA = product(a, "h7可乐", "3.50");
		long idB = product(b, "h7面包", "12.00");
		execute("UPDATE MT_RB_INVENTORY SET INVENTORY_COUNT = 10 WHERE PRODUCT_ID IN (" + idA + "," + idB + ")");
		scan(a);
		scan(b);
		// Scanning a again adds to its first row, so the sale ends with two lines rather than
		// three.
		scan(a);
		// One-element array so the dialog callback can pass the change figure back out of the
		// lambda.
		final String[] change = new String[1];
		settle(s -> {
			// In the settlement dialog the second Text takes the amount paid; the KeyUp makes the
			// third Text show the change. Here 3.50 × 2 + 12.00 = 19.00 due, and 50 paid gives
			// 31.00 change.
			Text paid = find(s, Text.class).get(1);
			paid.setText("50");
			paid.notifyListeners(SWT.KeyUp, new Event());
			change[0] = find(s, Text.class).get(2).getText();
			key(s, SWT.CR, 0);
		});
		assertEquals("31.00", change[0]);
		assertTrue(cart().isEmpty());
		Map<String, Object> sale = query("SELECT * FROM MT_RB_SALE WHERE SALE_ID = (SELECT MAX(SALE_ID) FROM MT_RB_SALE)").get(0);
		assertEquals("19.00", sale.get("SALE_AMOUNT").toString());
		assertEquals(3, sale.get("SALE_COUNT"));
		// Enter with no payment chosen is recorded as payment mode 10, with card id "0" because no
		// member card was entered.
		assertEquals(10, ((Number) sale.get("PAYMENT_MODE")).intValue());
		assertEquals("0", sale.get("CARD_ID"));
		assertEquals("3.50*2,12.00*1", lines(sale.get("SALE_ID")));
		// Stock started at 10 for both products: two of a were sold, leaving 8, and one of b,
		// leaving 9.
		assertEquals(8, value("SELECT INVENTORY_COUNT FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + idA));
		assertEquals(9, value("SELECT INVENTORY_COUNT FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + idB));
	}

	/**
	 * special() gives each product a special price of 8.00. today is a date-range special running
	 * from yesterday to today. week is a weekly special set to today's week value from
	 * getWeekOfDate. over is a range that ended two days ago, so it sells at its list price.
	 */
	@Test
	void specialPricesApplyInTheirPeriodAndTheMemberDiscountOtherwise() throws Exception {
		String today = code(), week = code(), over = code(), plain = code();
		special(product(today, "h7日特", "10.00"), "'1'", day(-1), day(0), "''");
		special(product(week, "h7周特", "10.00"), "'2'", "NULL", "NULL", "'" + ProductsTellerView.getWeekOfDate(new Date()) + "'");
		special(product(over, "h7过期", "10.00"), "'1'", day(-9), day(-2), "''");
		product(plain, "h7原价", "20.00");
		for (String code : new String[] { today, week, over, plain }) {
			scan(code);
		}
		assertEquals(List.of(today + "|1|8.00", week + "|1|8.00", over + "|1|10.00", plain + "|1|20.00"), cart());
		// member 8800001: discount 90, balance 500, 10 yuan a point
		card("8800001");
		assertEquals("张三", ((Text) get(view, "memberNameText")).getText());
		assertEquals("500", balance());
		// The member discount of 90 applies only to lines without an active special: 10.00 becomes
		// 9.00 and 20.00 becomes 18.00, while both specials stay at 8.00.
		assertEquals(List.of(today + "|1|8.00", week + "|1|8.00", over + "|1|9.00", plain + "|1|18.00"), cart());
		// Points for this sale: 8 + 8 + 9 + 18 = 43, at 10 per point, gives 4.
		assertEquals("4", ((Text) get(view, "thisPointText")).getText());
		settle(s -> {
			// Arrow down moves to paying by member card, which is saved as payment mode 11
			// together with the card id.
			key(s, SWT.ARROW_DOWN, 0);
			key(s, SWT.CR, 0);
		});
		Map<String, Object> sale = query("SELECT * FROM MT_RB_SALE WHERE SALE_ID = (SELECT MAX(SALE_ID) FROM MT_RB_SALE)").get(0);
		assertEquals(11, ((Number) sale.get("PAYMENT_MODE")).intValue());
		assertEquals("8800001", sale.get("CARD_ID"));
		assertEquals("43.00", sale.get("SALE_AMOUNT").toString());
		assertEquals("8.00*1,8.00*1,9.00*1,18.00*1", lines(sale.get("SALE_ID")));
		card("8800001");
		// The card balance went from 500 to 500 − 43 = 457.
		assertEquals("457", balance());
	}

	@Test
	void quantityLineAndWholeOrderDiscountChangeThePayable() throws Exception {
		String a = code();
		product(a, "h7数量", "5.00");
		scan(a);
		CheckableTablePanel table = (CheckableTablePanel) get(view, "tableViewer");
		table.getTable().setSelection(0);
		// +/- act on the selected row only while the table has the focus: let the window manager activate the till
		shell.forceActive();
		// Tries at most 50 times, pumping events and waiting 20 ms each time (about one second in
		// all), until the table reports it has focus.
		for (int i = 0; i < 50 && !table.getTable().isFocusControl(); i++) {
			while (Display.getDefault().readAndDispatch()) {
			}
			Thread.sleep(20);
			table.getTable().setFocus();
		}
		// Starting from a count of 1: + gives 2, + gives 3, − gives 2, so the row is 2 × 5.00 =
		// 10.00.
		key(shell, SWT.KEYPAD_ADD, '+');
		key(shell, SWT.KEYPAD_ADD, '+');
		key(shell, SWT.KEYPAD_SUBTRACT, '-');
		assertEquals(List.of(a + "|2|10.00"), cart());
		// The line dialog is found as a child shell of the till that has exactly five Text fields.
		// The fourth Text is the count, and the first ActionButton confirms.
		onShell(s -> !s.isDisposed() && s.getParent() == shell && find(s, Text.class).size() == 5, s -> {
			find(s, Text.class).get(3).setText("4");
			TestSupport.click(find(s, ActionButton.class).get(0));
		});
		// Calls the view's modifyProductOneListener with "pop_up", which opens the line dialog for
		// the selected row. Count 4 gives 4 × 5.00 = 20.00.
		TestSupport.call(view, "modifyProductOneListener", "pop_up");
		assertEquals(List.of(a + "|4|20.00"), cart());
		// Registered before F4 opens the whole-order discount dialog; its third Text takes the
		// discount.
		onShell(s -> PropertiesUtil.getString("DiscountDialog.shellText").equals(s.getText()), s -> {
			find(s, Text.class).get(2).setText("90");
			TestSupport.click(find(s, ActionButton.class).get(0));
		});
		key(shell, SWT.F4, 0);
		// A whole-order discount of 90 on 20.00 leaves 18.00 payable.
		assertEquals("18.00", ((Text) get(view, "payableText")).getText());
		settle(s -> key(s, SWT.CR, 0));
		Map<String, Object> sale = query("SELECT * FROM MT_RB_SALE WHERE SALE_ID = (SELECT MAX(SALE_ID) FROM MT_RB_SALE)").get(0);
		assertEquals("18.00", sale.get("SALE_AMOUNT").toString());
		assertEquals(90, sale.get("TOTAL_DISCOUNT"));
		// The discount is saved in each line's price: 5.00 at 90 is 4.50, times 4.
		assertEquals("4.50*4", lines(sale.get("SALE_ID")));
	}

	@Test
	void pendedOrderIsStoredAndComesBackWithItsCounts() throws Exception {
		String a = code(), b = code();
		long idA = product(a, "h7挂甲", "2.00");
		product(b, "h7挂乙", "7.00");
		scan(a);
		scan(a);
		scan(b);
		// F5 pends the cart: it is stored as a rest order with 3 items (2 of a, 1 of b), and the
		// till is emptied.
		key(shell, SWT.F5, 0);
		assertTrue(cart().isEmpty());
		Map<String, Object> rest = query("SELECT * FROM MT_RB_SALE_REST WHERE REST_ID = (SELECT MAX(REST_ID) FROM MT_RB_SALE_REST)").get(0);
		assertEquals(3, rest.get("SALE_COUNT"));
		assertEquals(2, value("SELECT SALE_COUNT FROM MT_RB_SALE_REST_DETAIL WHERE PRODUCT_ID = " + idA));
		// Registered before F6 opens the recall dialog. The callback selects the row whose second
		// column matches this REST_ID, then double-clicks to take the order back.
		onShell(s -> PropertiesUtil.getString("TakeOrdersDialog.shellText").equals(s.getText()), s -> {
			CheckableTablePanel orders = find(s, CheckableTablePanel.class).get(0);
			for (int i = 0; i < orders.getTable().getItemCount(); i++) {
				if (orders.getTable().getItem(i).getText(1).equals(rest.get("REST_ID").toString())) {
					orders.getTable().setSelection(i);
				}
			}
			orders.doubleClickTable();
		});
		key(shell, SWT.F6, 0);
		assertEquals(List.of(a + "|2|4.00", b + "|1|7.00"), cart());
		// A recalled order's header row and detail rows are both deleted.
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM MT_RB_SALE_REST_DETAIL WHERE REST_ID = " + rest.get("REST_ID"))).intValue());
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM MT_RB_SALE_REST WHERE REST_ID = " + rest.get("REST_ID"))).intValue());
	}

	@Test
	void refusesEmptyCartZeroPriceAndTooLowCardBalance() throws Exception {
		// Sale count taken first, so the test can show that no refused payment saved a sale.
		Object sales = value("SELECT COUNT(*) FROM MT_RB_SALE");
		MESSAGES.clear();
		// Space with an empty cart only shows the message that there is nothing to settle.
		key(shell, ' ', 0);
		assertEquals(List.of(PropertiesUtil.getString("ProductsTellerView.noProductSettleAmount")), MESSAGES);
		String zero = code(), a = code();
		// The product is created at 1.00 and its price is then set to 0 in the database, so the
		// till itself has to refuse the scan.
		execute("UPDATE MT_RB_PRODUCT_PRICE SET LATEST_SALE_PRICE = 0 WHERE PRODUCT_ID = " + product(zero, "h7零价", "1.00"));
		product(a, "h7卡付", "30.00");
		MESSAGES.clear();
		scan(zero);
		assertEquals(List.of("h7零价的零售价为0元，无法进行销售！"), MESSAGES);
		assertTrue(cart().isEmpty());
		// member 8800002 has no balance: paying by card is refused and the cart stays
		scan(a);
		card("8800002");
		MESSAGES.clear();
		payByCardThenCancel();
		// Paying by card with a balance below the amount gives only that message; no sale is saved
		// and the cart keeps its row.
		assertEquals(List.of(PropertiesUtil.getString("SettlementDialog.memberCardRemaindNotEnough")), MESSAGES);
		assertEquals(sales, value("SELECT COUNT(*) FROM MT_RB_SALE"));
		assertEquals(1, cart().size());
	}

	@Test
	void cardSaleThatFailsToSaveGivesTheChargeBack() throws Exception {
		String a = code();
		long id = product(a, "h7卡退", "10.00");
		scan(a);
		card("8800001");
		// Balance read before the failed sale, to prove afterwards that the charge was given back
		// in full.
		String before = balance();
		// the stock row is gone by the time the sale is saved, so saving fails after the card was charged
		execute("DELETE FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + id);
		Object sales = value("SELECT COUNT(*) FROM MT_RB_SALE");
		MESSAGES.clear();
		payByCardThenCancel();
		// The failed save shows the general system error, and no sale row is added.
		assertEquals(List.of(PropertiesUtil.getString("mtbp.client.syserror")), MESSAGES);
		assertEquals(sales, value("SELECT COUNT(*) FROM MT_RB_SALE"));
		card("8800001");
		assertEquals(before, balance());
	}

	@Test
	void memberReceiptLinesAddUpToTheAmountDue() throws Exception {
		// TestSupport.PRINTED collects the receipt lines checked below.
		TestSupport.printer();
		TestSupport.PRINTED.clear();
		// Sets up a receipt style for business 1001 and turns on receipt printing to
		// TestSupport.PRINTER on the "USB" port.
		execute("INSERT INTO MT_RB_RECEIPT_STYLE (BUSINESS_ID, TEMPLATE_ID, RECEIPT_TITLE, BOTTOM_WELCOME_WORDS) VALUES (1001, 2, 'h7', 'h7')");
		execute("UPDATE MT_RB_HARDWARE_SETTING SET RECEIPT_PRINT_USE = '1', RECEIPT_PRINT_PORT = 'USB', RECEIPT_PRINT_NAME = '"
				+ TestSupport.PRINTER + "'");
		try {
			String a = code(), b = code();
			product(a, "h7票甲", "9.90");
			product(b, "h7票乙", "4.50");
			for (String code : new String[] { a, a, a, b, b }) {
				scan(code);
			}
			// member 8800001: discount 90, paid in cash
			card("8800001");
			settle(s -> key(s, SWT.CR, 0));
			// At member discount 90: 3 × 9.90 = 29.70, less 10%, is 26.73; 2 × 4.50 = 9.00, less
			// 10%, is 8.10, printed as 8.1. The amount due is 26.73 + 8.10 = 34.83.
			assertTrue(TestSupport.PRINTED.containsAll(List.of(" " + a + "  3*9.9  26.73", " " + b + "  2*4.5  8.1", "应收: 34.83")),
					TestSupport.PRINTED.toString());
		} finally {
			// Turns printing off and removes the style again, so later tests that settle sales
			// print nothing.
			execute("UPDATE MT_RB_HARDWARE_SETTING SET RECEIPT_PRINT_USE = '0'");
			execute("DELETE FROM MT_RB_RECEIPT_STYLE WHERE BUSINESS_ID = 1001");
		}
	}

	@Test
	void lineDiscountIsTypedInTheLineDialogAndSavedOnTheSaleLine() throws Exception {
		String a = code();
		long id = product(a, "h7折扣", "5.00");
		scan(a);
		((CheckableTablePanel) get(view, "tableViewer")).getTable().setSelection(0);
		// Array so the callback can report whether the discount field (the fifth Text) was
		// editable.
		final boolean[] editable = new boolean[1];
		onShell(s -> !s.isDisposed() && s.getParent() == shell && find(s, Text.class).size() == 5, s -> {
			Text zk = find(s, Text.class).get(4);
			editable[0] = zk.isEnabled();
			zk.setText("80");
			TestSupport.click(find(s, ActionButton.class).get(0));
		});
		TestSupport.call(view, "modifyProductOneListener", "pop_up");
		assertTrue(editable[0]);
		// A line discount of 80 on 5.00 gives 4.00, and the sale line stores both the discount and
		// that price.
		assertEquals(List.of(a + "|1|4.00"), cart());
		settle(s -> key(s, SWT.CR, 0));
		Map<String, Object> line = query("SELECT * FROM MT_RB_SALE_DETAIL WHERE PRODUCT_ID = " + id).get(0);
		assertEquals(80, ((BigDecimal) line.get("DISCOUNT")).intValue());
		assertEquals("4.00", line.get("SALE_PRICE").toString());
	}

	@Test
	void cancelInTheLineDialogLeavesCountAndDiscount() throws Exception {
		String a = code();
		product(a, "h7取消", "5.00");
		scan(a);
		scan(a);
		// Each step is count, discount and button index. The first step confirms count 2 at 80, so
		// 2 × 5.00 × 0.8 = 8.00. The second types 5 and 90 but presses the second button, and the
		// cart must still read 2|8.00.
		for (String[] step : new String[][] { { "2", "80", "0" }, { "5", "90", "1" } }) {
			((CheckableTablePanel) get(view, "tableViewer")).getTable().setSelection(0);
			onShell(s -> !s.isDisposed() && s.getParent() == shell && find(s, Text.class).size() == 5, s -> {
				find(s, Text.class).get(3).setText(step[0]);
				find(s, Text.class).get(4).setText(step[1]);
				TestSupport.click(find(s, ActionButton.class).get(Integer.parseInt(step[2])));
			});
			TestSupport.call(view, "modifyProductOneListener", "pop_up");
			assertEquals(List.of(a + "|2|8.00"), cart());
		}
	}

	@Test
	void minusKeyKeepsEachLinesOwnDiscountInTheTotals() throws Exception {
		String a = code(), b = code();
		product(a, "h7减甲", "5.00");
		product(b, "h7减乙", "10.00");
		for (String code : new String[] { a, a, a, b }) {
			scan(code);
		}
		org.eclipse.swt.widgets.Table table = ((CheckableTablePanel) get(view, "tableViewer")).getTable();
		table.setSelection(1);
		onShell(s -> !s.isDisposed() && s.getParent() == shell && find(s, Text.class).size() == 5, s -> {
			find(s, Text.class).get(4).setText("80");
			TestSupport.click(find(s, ActionButton.class).get(0));
		});
		TestSupport.call(view, "modifyProductOneListener", "pop_up");
		table.setSelection(0);
		shell.forceActive();
		table.forceFocus();
		while (Display.getDefault().readAndDispatch()) {
		}
		// keyCode 0 with the character '-' takes the character path, whereas an earlier test used
		// the keypad code. Row 0 drops from 3 to 2, giving 10.00.
		key(shell, 0, '-');
		assertEquals(List.of(a + "|2|10.00", b + "|1|8.00"), cart());
		// Payable is the sum of the discounted lines, 10.00 + 8.00 = 18.00. The subtotal label
		// uses the list prices, 10.00 + 10.00 = 20.00.
		assertEquals("18.00", ((Text) get(view, "payableText")).getText());
		assertEquals("小计：￥20.00", ((Label) get(view, "totalAmountLabel")).getText());
	}

	@Test
	void rejectedOrClearedCardLeavesNonMemberPrices() throws Exception {
		String a = code();
		product(a, "h7非会员", "10.00");
		scan(a);
		card("8800001");
		assertEquals(List.of(a + "|1|9.00"), cart());
		// 8800003 is a lost card
		card("8800003");
		// A refused card clears member pricing: 9.00 goes back to 10.00, and later scans are
		// priced as non-member.
		assertEquals(List.of(a + "|1|10.00"), cart());
		scan(a);
		assertEquals(List.of(a + "|2|20.00"), cart());
		assertEquals("", ((Text) get(view, "memberNameText")).getText());
		card("8800001");
		assertEquals(List.of(a + "|2|18.00"), cart());
		// An empty card number also drops the member, restoring 2 × 10.00 = 20.00 and blanking the
		// member name.
		card("");
		assertEquals(List.of(a + "|2|20.00"), cart());
		assertEquals("", ((Text) get(view, "memberNameText")).getText());
	}

	@Test
	void lockScreenUnlocksWithTheOwnersOrAnEmployeesPassword() throws Exception {
		MTRBEmployee seller = InformationHelperUtil.getEmployee();
		MTRBShop shop = InformationHelperUtil.getCurrentShop();
		List<MTRBResource> resources = InformationHelperUtil.getResourceList();
		// Adds a second employee in the same business and shop, with the password stored as
		// MD5Salt produces it, so the lock dialog can check it.
		execute("INSERT INTO MT_RB_EMPLOYEE (LOGIN_NAME, LOGIN_PASSWORD, USER_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('h7lock', '"
				+ MD5Salt.getEncryptedPwd("h7pw") + "', 'h7', " + seller.getBusinessId() + ", " + shop.getShopId() + ", '0')");
		String refused = PropertiesUtil.getString("LockDialog.userNameOrPasswordError");
		try {
			// After unlocking as the new employee, the signed-in employee changes and one
			// operate-log row is written for that user.
			assertTrue(unlock("h7lock", "h7pw").contains(refused));
			assertEquals("h7lock", InformationHelperUtil.getEmployee().getLoginName());
			assertEquals(1, ((Number) value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE USER_ID = "
					+ InformationHelperUtil.getEmployee().getUserId())).intValue());
			// the shop owner's account, with the owner's menus
			assertTrue(unlock(TestSupport.USER, TestSupport.PASSWORD).contains(refused));
			assertEquals(seller.getUserId(), InformationHelperUtil.getEmployee().getUserId());
			assertEquals(resources.size(), InformationHelperUtil.getResourceList().size());
		} finally {
			// Puts the original employee, shop and menus back, so later tests run as the user from
			// signIn.
			InformationHelperUtil.setEmployee(seller, null, null);
			InformationHelperUtil.setCurrentShop(shop);
			InformationHelperUtil.setResourceList(resources, null, null, null, null);
		}
	}

	/** F7 locks the till; the lock dialog gets a wrong password, then the right one. Returns the error shown. */
	private String unlock(String user, String password) {
		final String[] error = new String[1];
		onShell(s -> find(s, CLabel.class).stream().anyMatch(l -> PropertiesUtil.getString("LockDialog.shellText").equals(l.getText())), s -> {
			List<Text> texts = find(s, Text.class);
			texts.get(0).setText(user);
			texts.get(1).setText("wrong");
			TestSupport.click(find(s, ActionButton.class).get(0));
			// Joins every non-empty CLabel text after the wrong password, so the error can be
			// found wherever the dialog shows it.
			error[0] = find(s, CLabel.class).stream().map(CLabel::getText).filter(t -> t != null && !t.isEmpty()).reduce("", String::concat);
			texts.get(1).setText(password);
			TestSupport.click(find(s, ActionButton.class).get(0));
		});
		// F7 opens the lock dialog; the callback above was registered first so that it can run
		// inside it.
		key(shell, SWT.F7, 0);
		return error[0];
	}

	/** A new barcode of this test class (the barcode field takes digits only). */
	private static String code() {
		// Digits only: "87", then the nanoTime remainder below 100000000, then serial. For
		// example, a remainder of 12345678 with serial 3 gives "87123456783".
		return "87" + System.nanoTime() % 100000000 + serial++;
	}

	/** Scans an unknown barcode at the till and fills the AddItemsDiglog it opens; returns the new product id. */
	private long product(String code, final String name, final String price) throws Exception {
		// Registered before the scan, because scanning an unknown barcode is what opens the add
		// dialog. The first Text takes the name and the second the price.
		onShell(s -> PropertiesUtil.getString("ProductsAddView.tbi").equals(s.getText()), s -> {
			List<Text> texts = find(s, Text.class);
			texts.get(0).setText(name);
			texts.get(1).setText(price);
			texts.get(1).notifyListeners(SWT.KeyUp, new Event());
			TestSupport.click(find(s, ActionButton.class).get(0));
		});
		scan(code);
		// The new product's id is looked up by its unique barcode.
		return ((Number) value("SELECT PRODUCT_ID FROM MT_RB_PRODUCT WHERE BARCODE = '" + code + "'")).longValue();
	}

	/**
	 * categ, start, end and week go into the SQL as they are, so callers pass quoted strings, NULL
	 * or a day() expression.
	 */
	private static void special(long id, String categ, String start, String end, String week) throws Exception {
		execute("UPDATE MT_RB_PRODUCT_PRICE SET ENABLE_SPECIALS = '1', SPECIALS = 8.00, SPECIALS_PERIOD_CATEG = " + categ
				+ ", SPECIALS_PERIOD_START = " + start + ", SPECIALS_PERIOD_END = " + end + ", SPECIALS_PERIOD_WEEK = " + week
				+ " WHERE PRODUCT_ID = " + id);
	}

	private static String day(int days) {
		// JDBC escape that adds days to the current timestamp; day(-1) is yesterday at this time,
		// day(0) is now.
		return "{fn TIMESTAMPADD(SQL_TSI_DAY, " + days + ", CURRENT_TIMESTAMP)}";
	}

	private void scan(String code) throws Exception {
		enter((Text) get(view, "tProductBarCode"), code);
	}

	private void card(String code) throws Exception {
		enter((Text) get(view, "memberCardText"), code);
	}

	private String balance() throws Exception {
		// Trailing zeros are stripped so a balance such as 457.00 compares as "457".
		return new BigDecimal(((Text) get(view, "balanceText")).getText()).stripTrailingZeros().toPlainString();
	}

	private static void enter(Text text, String value) {
		text.setText(value);
		Event e = new Event();
		e.keyCode = SWT.CR;
		// The barcode and card fields act on KeyUp with keyCode CR, so setting the text alone
		// would do nothing.
		text.notifyListeners(SWT.KeyUp, e);
	}

	/** Space opens the settlement dialog, where action runs. */
	private void settle(Consumer<Shell> action) {
		// The callback is registered before Space opens the dialog, because it must be waiting
		// when the dialog appears.
		onShell(s -> PropertiesUtil.getString("SettlementDialog.shellText").equals(s.getText()), action);
		key(shell, ' ', 0);
	}

	/** Opens the settlement dialog, pays by member card, then presses cancel on the dialog that stays open. */
	private void payByCardThenCancel() {
		settle(s -> {
			key(s, SWT.ARROW_DOWN, 0);
			key(s, SWT.CR, 0);
			// The settlement dialog stays open after a refused or failed card payment; its last
			// ActionButton is pressed to close it.
			List<ActionButton> buttons = find(s, ActionButton.class);
			TestSupport.click(buttons.get(buttons.size() - 1));
		});
	}

	private static void key(Shell target, int keyCode, int character) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = (char) character;
		// Notifies the shell's KeyDown listeners directly, but any checks the view makes itself,
		// such as whether the table has focus, still apply.
		target.notifyListeners(SWT.KeyDown, e);
	}

	/** Cart rows as barcode|count|line amount. */
	private List<String> cart() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (org.eclipse.swt.widgets.TableItem item : ((CheckableTablePanel) get(view, "tableViewer")).getTable().getItems()) {
			// Columns 1, 7 and 8 of the cart table hold the barcode, the count and the line
			// amount.
			rows.add(item.getText(1) + "|" + item.getText(7) + "|" + item.getText(8));
		}
		return rows;
	}

	/** A sale's lines as salePrice*count, in line order. */
	private static String lines(Object saleId) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (Map<String, Object> row : query("SELECT SALE_PRICE, SALE_COUNT FROM MT_RB_SALE_DETAIL WHERE SALE_ID = " + saleId
				+ " ORDER BY SALE_DETAIL_ID")) {
			// setScale(2) shows 3.5 as 3.50; it throws ArithmeticException if a stored price had
			// more than two decimals.
			lines.add(((BigDecimal) row.get("SALE_PRICE")).setScale(2) + "*" + row.get("SALE_COUNT"));
		}
		return String.join(",", lines);
	}

	/** Descendants of a type, in creation order. */
	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first: a matching control comes before the matches inside it, and children are
		// taken in the order getChildren returns them.
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}
}
