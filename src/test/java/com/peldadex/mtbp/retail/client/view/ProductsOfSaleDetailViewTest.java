/*
 * Checks what ProductsOfSaleDetailView lists under each data rule and quick period, and the lines
 * it shows for a clicked sale. It inserts two sales that share a unique receipt prefix: one under
 * the signed-in user and one under another user id. Only the own sale gets a detail line. The test
 * then drives the view's search text, period combo and sales table through their fields. The rule
 * list is swapped on the shared signed-in employee and put back in finally, so later tests see the
 * user's real rules.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.execute;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRule;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Sales history: the data rule, the quick periods and a sale's lines. */
class ProductsOfSaleDetailViewTest {

	@Test
	void showsAllOrOwnSalesByRuleAndTheLinesOfAClickedSale() throws Exception {
		TestSupport.signIn();
		MTRBEmployee user = InformationHelperUtil.getEmployee();
		// The nanoTime suffix keeps the prefix unique across runs, so the search text matches just
		// the two sales made here.
		String receipt = "H7S" + System.nanoTime();
		long own = sale(receipt + "1", user.getUserId());
		// This sale is stored under user id 99999 rather than the signed-in user's id, so the
		// own-sales rule has something to leave out.
		sale(receipt + "2", 99999L);
		// The one detail line belongs to the own sale; its name, count 2, price 2.50 and amount
		// 5.00 are what the detail table must show at the end.
		execute("INSERT INTO MT_RB_SALE_DETAIL (SALE_ID, PRODUCT_ID, PRODUCT_NAME, BARCODE, STORE_BARCODE, UNIT_ID, DISCOUNT, SALE_PRICE,"
				+ " SALE_COUNT, SALE_AMOUNT, SALE_POINTS, SALE_CD, SALE_TIME, BUSINESS_ID, SHOP_ID, CREATE_USER_ID, DEL_FLAG) VALUES (" + own
				+ ", 1, 'h7史记', 'H7S', 'H7S', 0, 100, 2.50, 2, 5.00, 0, 32, CURRENT_TIMESTAMP, " + user.getBusinessId() + ", "
				+ user.getShopList().get(0).getShopId() + ", " + user.getUserId() + ", '0')");
		// Keep the user's own rules so finally can restore them on the shared employee object.
		List<MTRBRule> rules = user.getRuleList();
		Shell shell = new Shell(Display.getDefault());
		try {
			Object view = new ProductsOfSaleDetailView(shell);
			((Text) get(view, "conditionalSearchText")).setText(receipt);
			user.setRuleList(List.of(rule("RULE_SALE_ALL")));
			// Expected order puts the later-inserted sale first.
			assertEquals(List.of(receipt + "2", receipt + "1"), receipts(view, 1));
			// Period 2 is yesterday; both sales were stamped CURRENT_TIMESTAMP, so nothing is
			// listed.
			assertEquals(List.of(), receipts(view, 2));
			user.setRuleList(List.of(rule("RULE_SALE_SELF")));
			// With only the self rule, the sale under user 99999 drops out even over the wider
			// month period.
			assertEquals(List.of(receipt + "1"), receipts(view, 3));
			Table sales = ((PagedTableComposite) get(view, "salesTableViewer")).getTable();
			// setSelection fires no event, so the mouse-down the view listens for is sent by hand
			// after picking row 0.
			sales.setSelection(0);
			sales.notifyListeners(SWT.MouseDown, new Event());
			TableItem line = ((CheckableTablePanel) get(view, "salesDetailTableViewer")).getTable().getItem(0);
			// Columns 2, 5, 7 and 8 of the detail row hold name, count, price and amount, joined
			// so one assertion covers all four.
			assertEquals("h7史记|2|2.50|5.00", line.getText(2) + "|" + line.getText(5) + "|" + line.getText(7) + "|" + line.getText(8));
		} finally {
			user.setRuleList(rules);
			shell.dispose();
		}
	}

	/**
	 * Inserts a sale header with count 2 and amount 5.00 in the signed-in user's business and
	 * first shop, with userId as both seller and creator. It returns the generated SALE_ID read
	 * back by the receipt number.
	 */
	private static long sale(String receipt, long userId) throws Exception {
		MTRBEmployee user = InformationHelperUtil.getEmployee();
		execute("INSERT INTO MT_RB_SALE (RECEIPT_NO, SALE_TIME, SALE_COUNT, SALE_AMOUNT, CARD_ID, SALE_POINTS, SALE_USER_ID, TOTAL_DISCOUNT,"
				+ " PAYMENT_MODE, BUSINESS_ID, SHOP_ID, CREATE_USER_ID, DEL_FLAG) VALUES ('" + receipt + "', CURRENT_TIMESTAMP, 2, 5.00, '0', 0, "
				+ userId + ", 100, 10, " + user.getBusinessId() + ", " + user.getShopList().get(0).getShopId() + ", " + userId + ", '0')");
		return ((Number) value("SELECT SALE_ID FROM MT_RB_SALE WHERE RECEIPT_NO = '" + receipt + "'")).longValue();
	}

	/**
	 * Builds a rule that has only its name set; the name is what the rule swaps in the test vary.
	 */
	private static MTRBRule rule(String name) {
		MTRBRule rule = new MTRBRule();
		rule.setRuleName(name);
		return rule;
	}

	/** Picks a quick period (1 today, 2 yesterday, 3 this month) and returns the receipt numbers listed. */
	private static List<String> receipts(Object view, int period) throws Exception {
		Combo combo = (Combo) get(view, "simpleSelectCombo");
		// Combo.select changes the index without notifying listeners, so the Selection event is
		// raised explicitly to run the search.
		combo.select(period);
		combo.notifyListeners(SWT.Selection, new Event());
		List<String> found = new ArrayList<String>();
		for (TableItem item : ((PagedTableComposite) get(view, "salesTableViewer")).getTable().getItems()) {
			// Column 1 of the sales table holds the receipt number.
			found.add(item.getText(1));
		}
		return found;
	}
}
