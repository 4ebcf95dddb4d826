/*
 * Tests returns against a receipt. It creates products with 10 in stock each and sells them
 * through a scripted SettlementDialog. It then looks the receipt up in ProductsReturnView, sets
 * quantities through ProductReturnCountDialog and confirms with F4. Each dialog is answered by a
 * TestSupport.onShell handler matched on its title, and that handler is registered before the
 * event that opens the dialog. Results are checked in the sale detail, inventory, enter-stock and
 * log tables, and on the member card through the Hessian member service. A second lookup of the
 * same receipt is checked to be refused.
 */
package com.peldadex.mtbp.retail.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.hessian.model.HessianMemberServiceBean;
import com.peldadex.mtbp.hessian.service.HessianMemberService;
import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.JacksonFactory;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBMember;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleDetail;
import com.peldadex.mtbp.retail.client.dialog.ProductReturnCountDialog;
import com.peldadex.mtbp.retail.client.dialog.SettlementDialog;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;

/** Job 21: returns against a receipt of a sale made through SettlementDialog. */
class ProductsReturnViewTest {

	/**
	 * The card used by the card sale and read back by card() to compare balance and points.
	 */
	private static final String CARD = "8800001";

	@Test
	void partOfATwoLineCashSaleIsReturnedOnceAndRestocked() throws Exception {
		TestSupport.signIn();
		long a = product("H8-cash-a", "12.50");
		long b = product("H8-cash-b", "3.00");
		// A cash sale of 3 of a at 12.50 and 2 of b at 3.00.
		String receipt = sell(null, new long[] { a, b }, new int[] { 3, 2 });
		long saleId = ((Number) TestSupport.value("SELECT SALE_ID FROM MT_RB_SALE WHERE RECEIPT_NO = '" + receipt + "'")).longValue();

		Shell shell = new Shell(Display.getDefault());
		ProductsReturnView view = search(shell, receipt);
		assertEquals(2, view.getTableViewer().getTable().getItemCount());
		// Row 0 is product a, as the PRODUCT_ID check below confirms, so 2 × 12.50 gives the 25.00
		// total.
		returnCount(view, 0, "2");
		assertEquals("25.00", view.getTotalAmountText().getText());
		confirm(shell);
		assertTrue(shell.isDisposed(), "the window closes after a saved return");

		// read on another connection: the view never commits, but JdbcTransaction.close() turns autocommit back on,
		// which commits

		List<Map<String, Object>> rows = TestSupport.query("SELECT PRODUCT_ID, SALE_COUNT, SALE_AMOUNT FROM MT_RB_SALE_DETAIL WHERE SALE_ID = "
				+ saleId + " AND SALE_CD = 33");
		// Only a was returned, so there is exactly one return line (SALE_CD 33).
		assertEquals(1, rows.size());
		assertEquals(a, ((Number) rows.get(0).get("PRODUCT_ID")).longValue());
		// The returned count is stored as a negative sale count.
		assertEquals(-2, rows.get(0).get("SALE_COUNT"));
		assertEquals(0, new BigDecimal("25.00").compareTo((BigDecimal) rows.get(0).get("SALE_AMOUNT")));
		// Stock of a is 10 − 3 sold + 2 returned = 9; b is 10 − 2 = 8, since it was not returned.
		assertEquals(9, stock(a));
		assertEquals(8, stock(b));
		// The returned units are also written as an enter-stock row with ENTER_MODE 3 and a count
		// of 2.
		assertEquals(2, TestSupport.value("SELECT ENTER_COUNT FROM MT_RB_ENTER_STOCK WHERE ENTER_MODE = 3 AND PRODUCT_ID = " + a));
		assertEquals(1, TestSupport.value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = 127 AND OPERATE_CONTENT LIKE '%H8-cash-a退货2%'"));

		// Cleared so the refusal is the first message read below.
		TestSupport.MESSAGES.clear();
		shell = new Shell(Display.getDefault());
		view = search(shell, receipt);
		// A receipt that already has a return lists no rows and shows the already-returned
		// message.
		assertEquals(0, view.getTableViewer().getTable().getItemCount());
		assertEquals(PropertiesUtil.getString("ProductReturnWindow.receiptNoReturnAlready"), TestSupport.MESSAGES.get(0));
		shell.dispose();
	}

	@Test
	void cardSaleReturnGivesBackBalanceAndTakesBackPoints() throws Exception {
		TestSupport.signIn();
		long a = product("H8-card-a", "10.00");
		String receipt = sell(CARD, new long[] { a }, new int[] { 2 });
		assertEquals(11, TestSupport.value("SELECT PAYMENT_MODE FROM MT_RB_SALE WHERE RECEIPT_NO = '" + receipt + "'"));
		// Snapshot of the shared card before the return, since other runs may have changed its
		// balance and points.
		MTRBMember before = card();

		Shell shell = new Shell(Display.getDefault());
		ProductsReturnView view = search(shell, receipt);
		// all of it, so that the shared card ends as it was (points taken back: 18.00 / 10 rounded up)
		returnCount(view, 0, "2");
		assertEquals("18.00", view.getTotalAmountText().getText());
		confirm(shell);

		MTRBMember after = card();
		// The refund of 18.00 is added back to the card balance.
		assertEquals(0, before.getBalance().add(new BigDecimal("18.00")).compareTo(after.getBalance()));
		assertEquals(before.getCurrentPoint() - 2, (int) after.getCurrentPoint());
		assertEquals(-2, TestSupport.value("SELECT d.SALE_COUNT FROM MT_RB_SALE_DETAIL d JOIN MT_RB_SALE s ON s.SALE_ID = d.SALE_ID"
				+ " WHERE d.SALE_CD = 33 AND s.RECEIPT_NO = '" + receipt + "'"));
		// Stock is 10 − 2 sold + 2 returned = 10.
		assertEquals(10, stock(a));
	}

	@Test
	void aQuantityAboveTheSoldCountIsRefused() throws Exception {
		TestSupport.signIn();
		// A sale line with count 2 is built in memory, so the dialog is tested alone without a
		// sale in the database.
		MTRBSaleDetail sold = new MTRBSaleDetail();
		sold.setProductName("H8-count");
		sold.setBarcode("H8-count");
		sold.setSaleCount(2);
		sold.setFlag("false");
		ProductReturnCountDialog dialog = new ProductReturnCountDialog(new Shell(Display.getDefault()));
		dialog.setSaleDetail(sold);
		TestSupport.MESSAGES.clear();
		List<Boolean> open = new ArrayList<Boolean>();
		// The handler records whether the dialog is still open after the refused entry, then
		// closes it so open() can return.
		TestSupport.onShell(s -> s.getText().equals(PropertiesUtil.getString("ProductReturnCountDialog.shellText")), s -> {
			enterCount(s, "3");
			open.add(!s.isDisposed());
			s.close();
		});
		// Closing the dialog without a valid quantity makes open() return null.
		assertNull(dialog.open());
		assertEquals(List.of(true), open, "a refused quantity keeps the dialog open");
		assertEquals(PropertiesUtil.getString("ProductReturnCountDialog.returnNum.tooBig"), TestSupport.MESSAGES.get(0));
	}

	/** A product of its own (barcode = name) with 10 in stock; returns its id. */
	private static long product(String barcode, String price) throws Exception {
		// The product is created in the signed-in employee's shop and business with its own new
		// unit row.
		long shop = InformationHelperUtil.getEmployee().getShopId();
		long business = InformationHelperUtil.getEmployee().getBusinessId();
		TestSupport.execute("INSERT INTO MT_RB_UNITS (UNIT_NAME, BUSINESS_ID, DEL_FLAG) VALUES ('个', " + business + ", '0')");
		// Takes the highest unit id as the unit just inserted, which assumes no other unit was
		// added in between.
		Object unit = TestSupport.value("SELECT MAX(UNIT_ID) FROM MT_RB_UNITS");
		TestSupport.execute("INSERT INTO MT_RB_PRODUCT (BARCODE, STORE_BARCODE, PRODUCT_NAME, UNIT_ID, ENABLE_SPECIALS, BUSINESS_ID, SHOP_ID, DEL_FLAG)"
				+ " VALUES ('" + barcode + "', '" + barcode + "', '" + barcode + "', " + unit + ", '0', " + business + ", " + shop + ", '0')");
		// The id is read back by barcode, which doubles as the store barcode and the name.
		long id = ((Number) TestSupport.value("SELECT PRODUCT_ID FROM MT_RB_PRODUCT WHERE BARCODE = '" + barcode + "'")).longValue();
		TestSupport.execute("INSERT INTO MT_RB_PRODUCT_PRICE (PRODUCT_ID, LATEST_SALE_PRICE, LATEST_PURCHASE_PRICE, ENABLE_SPECIALS, BUSINESS_ID, SHOP_ID, DEL_FLAG)"
				+ " VALUES (" + id + ", " + price + ", 1.00, '0', " + business + ", " + shop + ", '0')");
		TestSupport.execute("INSERT INTO MT_RB_INVENTORY (PRODUCT_ID, INVENTORY_COUNT, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES (" + id + ", 10, "
				+ business + ", " + shop + ", '0')");
		return id;
	}

	private static int stock(long product) throws Exception {
		// INVENTORY_COUNT comes back as an Integer here, hence the cast.
		return (Integer) TestSupport.value("SELECT INVENTORY_COUNT FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + product);
	}

	/**
	 * Settles the lines through SettlementDialog as the till hands them over (card null: cash, else the member
	 * card pays with its discount); returns the receipt number.
	 */
	private static String sell(String card, long[] ids, int[] counts) throws Exception {
		Thread.sleep(1100); // receipt numbers are yyyyMMddHHmmss
		SettlementDialog dialog = new SettlementDialog(new Shell(Display.getDefault()));
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		// Each product is rebuilt from its row, with discount "100" and its inventory count
		// carrying the quantity sold.
		for (int i = 0; i < ids.length; i++) {
			MTRBProduct p = new MTRBProduct();
			for (Map<String, Object> row : TestSupport.query("SELECT * FROM MT_RB_PRODUCT WHERE PRODUCT_ID = " + ids[i])) {
				p.setProductId(ids[i]);
				p.setProductName((String) row.get("PRODUCT_NAME"));
				p.setBarcode((String) row.get("BARCODE"));
				p.setStoreBarcode((String) row.get("STORE_BARCODE"));
				p.setUnitId(((Number) row.get("UNIT_ID")).longValue());
				p.setBusinessId(((Number) row.get("BUSINESS_ID")).longValue());
				p.setShopId(((Number) row.get("SHOP_ID")).longValue());
			}
			p.setDiscount("100");
			MTRBInventory inventory = new MTRBInventory();
			// The inventory object holds the quantity to sell, not the stock level.
			inventory.setInventoryCount(counts[i]);
			p.setInventory(inventory);
			dialog.productList.add(p);
			BigDecimal price = (BigDecimal) TestSupport.value("SELECT LATEST_SALE_PRICE FROM MT_RB_PRODUCT_PRICE WHERE PRODUCT_ID = " + ids[i]);
			// For the cash test the total is 3 × 12.50 + 2 × 3.00 = 43.50, with a count of 5.
			total = total.add(price.multiply(new BigDecimal(counts[i])));
			count += counts[i];
		}
		// An empty card code means a cash sale.
		HessianMemberServiceBean bean = memberBean(card == null ? "" : card);
		// A card sale is charged 90%: 20.00 × 0.9 = 18.000.
		BigDecimal due = card == null ? total : total.multiply(new BigDecimal("0.9"));
		// setScale(2) without a rounding mode throws ArithmeticException if due needs more than
		// two decimals, so prices and counts must keep it exact (18.000 becomes 18.00).
		bean.setAmount(due.setScale(2));
		bean.setChangeType("1");
		// Points are the whole part of the total divided by 10: 20.00 gives 2, and 43.50 gives 43
		// / 10 = 4.
		bean.setPoint(total.intValue() / 10);
		dialog.setBean(bean);
		// The dialog's discount, due amount, cash amount and count are set directly, as the till
		// would hand them over.
		dialog.setTotalDiscount("100");
		dialog.discount = new BigDecimal(100);
		dialog.ygAmount = due.setScale(2);
		dialog.xjAmount = total.setScale(2);
		dialog.totalCount = count;
		// For a card sale the member-card button is clicked before OK; the checked exception is
		// wrapped because the handler cannot throw it.
		TestSupport.onShell(s -> s.getText().equals(PropertiesUtil.getString("SettlementDialog.shellText")), s -> {
			try {
				if (card != null) {
					TestSupport.click((Button) TestSupport.get(dialog, "memberCardButton"));
				}
				TestSupport.click((Button) TestSupport.get(dialog, "okButton"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// open() returns the settlement label first when the sale went through, and receiptno then
		// holds the new receipt number.
		assertEquals(PropertiesUtil.getString("SettlementDialog.settlement"), dialog.open()[0]);
		return dialog.receiptno;
	}

	/**
	 * Carries the signed-in employee's login, shop and hardware serial with a card code; it is
	 * used for both the sale and the card lookup.
	 */
	private static HessianMemberServiceBean memberBean(String card) {
		HessianMemberServiceBean bean = new HessianMemberServiceBean();
		bean.setLoginName(InformationHelperUtil.getEmployee().getLoginName());
		bean.setLoginPassword(InformationHelperUtil.getEmployee().getLoginPassword());
		bean.setShopId(InformationHelperUtil.getEmployee().getShopId());
		bean.setCardCode(card);
		bean.setHardSerial(InformationHelperUtil.getHardSerial());
		return bean;
	}

	private static MTRBMember card() throws Exception {
		// The proxy URL is the configured server URL plus the member service path, and the JSON
		// card info is mapped onto MTRBMember.
		HessianMemberService service = (HessianMemberService) new HessianProxyFactory(HessianMemberService.class,
				PropertiesUtil.getServerInfoValue("mtbp.server.url") + "mtbp/hessianMemberService.hessian").create();
		return JacksonFactory.fromJson(service.doGetCardInfo(memberBean(CARD)), MTRBMember.class);
	}

	/** A return view with the receipt number typed and Enter pressed. */
	private static ProductsReturnView search(Shell shell, String receipt) throws Exception {
		ProductsReturnView view = new ProductsReturnView(shell);
		Text text = (Text) TestSupport.get(view, "receiptNoText");
		text.setText(receipt);
		// Pressing Enter in the receipt field runs the lookup.
		key(text, SWT.CR);
		return view;
	}

	/** Double-clicks a row and enters the quantity in ProductReturnCountDialog. */
	private static void returnCount(ProductsReturnView view, int row, String count) {
		Table table = view.getTableViewer().getTable();
		// The row is selected and the dialog handler registered before DefaultSelection, the
		// double-click event that opens the count dialog.
		table.setSelection(row);
		TestSupport.onShell(s -> s.getText().equals(PropertiesUtil.getString("ProductReturnCountDialog.shellText")), s -> enterCount(s, count));
		table.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** Types the quantity (the field's digit filter is for keystrokes) and presses OK. */
	private static void enterCount(Shell shell, String count) {
		try {
			Object dialog = TestSupport.dialogOf(shell);
			Text text = (Text) TestSupport.get(dialog, "returnCountText");
			// The Verify listeners are taken off so setText is not filtered, then put back in
			// their original order.
			Listener[] filters = text.getListeners(SWT.Verify);
			for (Listener l : filters) {
				text.removeListener(SWT.Verify, l);
			}
			text.setText(count);
			for (Listener l : filters) {
				text.addListener(SWT.Verify, l);
			}
			TestSupport.click((Button) TestSupport.get(dialog, "okButton"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** F4, then OK in ConfirmSalesReturnDialog (its message box is answered OK). */
	private static void confirm(Shell shell) {
		// The handler must exist before F4 is sent, because F4 on the view's shell opens the
		// confirmation dialog.
		TestSupport.onShell(s -> s.getText().equals(PropertiesUtil.getString("ConfirmSalesReturnDialog.shellText")), s -> {
			try {
				TestSupport.click((Button) TestSupport.get(TestSupport.dialogOf(s), "okButton"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		key(shell, SWT.F4);
	}

	/**
	 * Builds a key-down event with only the key code set and sends it straight to the control's
	 * listeners.
	 */
	private static void key(Control control, int keyCode) {
		Event event = new Event();
		event.keyCode = keyCode;
		control.notifyListeners(SWT.KeyDown, event);
	}
}
