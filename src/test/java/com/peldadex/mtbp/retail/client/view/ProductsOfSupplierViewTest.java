/*
 * Tests supplier upkeep from ProductsOfSupplierView and supplier picking from the stock-in form.
 * Each test opens a fresh view whose supplier filter is "H13-", so the table shows only suppliers
 * whose names carry that prefix. Dialog steps are registered with TestSupport.onDialog under the
 * dialog's title key before the button that opens the dialog is pressed. A failure inside such a
 * callback lands in TestSupport.dialogFailure and is rethrown after the press. Results are read
 * straight from MT_RB_SUPPLIER and MT_RB_OPERATE_LOG.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.actionButton;
import static com.peldadex.mtbp.retail.client.TestSupport.click;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.query;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Suppliers (jobs 38-39): kept in ProductsOfSupplierView through SupplierManageDialog, picked with SupplierDialog. */
class ProductsOfSupplierViewTest {

	/**
	 * Both fields are rebuilt before every test and the shell is disposed after it, so no widgets
	 * carry over between tests.
	 */
	private Shell shell;
	private ProductsOfSupplierView view;

	@BeforeEach
	void openView() throws Exception {
		TestSupport.signIn();
		// Messages and a dialog failure left by an earlier test are cleared so they cannot fail or
		// pass this one.
		TestSupport.MESSAGES.clear();
		TestSupport.dialogFailure = null;
		shell = new Shell(Display.getDefault());
		view = new ProductsOfSupplierView(shell);
		((Text) get(view, "supplierText")).setText("H13-");
	}

	@AfterEach
	void closeView() {
		shell.dispose();
	}

	/**
	 * Sends a mouse-down with button 1 set, which is what the action buttons react to. It then
	 * rethrows any failure recorded by a dialog callback, so an assertion made inside a dialog
	 * fails the test at this press.
	 */
	static void press(Button button) throws Throwable {
		Event event = new Event();
		event.button = 1;
		button.notifyListeners(SWT.MouseDown, event);
		if (TestSupport.dialogFailure != null) {
			throw TestSupport.dialogFailure;
		}
	}

	static void type(Object dialog, String field, String text) throws Exception {
		((Text) get(dialog, field)).setText(text);
	}

	/**
	 * Returns the first row with this exact name, or null when none exists; the invalid-input test
	 * relies on that null.
	 */
	private Map<String, Object> supplier(String name) throws Exception {
		List<Map<String, Object>> rows = query("SELECT * FROM MT_RB_SUPPLIER WHERE SUPPLIER_NAME = '" + name + "'");
		return rows.isEmpty() ? null : rows.get(0);
	}

	private Table table() throws Exception {
		return ((PagedTableComposite) get(view, "tableViewer")).getTable();
	}

	/** Ticks the listed rows of these suppliers (column 3 is the name). */
	private void tick(String... names) throws Exception {
		// Every listed row whose column 3 equals one of the names is ticked; names not in the
		// table are passed over without error.
		for (TableItem item : table().getItems()) {
			for (String name : names) {
				if (name.equals(item.getText(3))) {
					item.setChecked(true);
				}
			}
		}
	}

	/**
	 * Finds the shell's action button by its key and presses it with the failure check above.
	 */
	private void press(String button) throws Throwable {
		press(actionButton(shell, button));
	}

	/**
	 * Counts log rows of one type whose content contains the text; the LIKE pattern wraps it in %
	 * on both sides.
	 */
	private static long logs(Long type, String text) throws Exception {
		return ((Number) value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + type
				+ " AND OPERATE_CONTENT LIKE '%" + text + "%'")).longValue();
	}

	@Test
	void newCopyModifyBrowseAndDeleteFromTheView() throws Throwable {
		// The handler must be registered before the newAdd press below, since the dialog opens
		// during that press.
		TestSupport.onDialog("SupplierManageDialog.addSupply.shellText", (d, s) -> {
			type(d, "supplierNameText", "H13-甲");
			type(d, "contactPersonText", "王经理");
			// The two phone parts are stored joined with a hyphen, as "0755-12345678" checked
			// below.
			type(d, "contactyphoneText1", "0755");
			type(d, "contactyphoneText2", "12345678");
			type(d, "mobilenoText", "13800138000");
			type(d, "mailText", "h13@example.com");
			((SearchListCombo) get(d, "industryCombo")).getListCombo().select(2);
			click(actionButton(s, "confirm"));
		});
		press("newAdd");
		Map<String, Object> first = supplier("H13-甲");
		assertEquals("0755-12345678", first.get("CONTACT_PHONE"));
		assertEquals("13800138000", first.get("MOBILE_NO"));
		assertEquals(2, first.get("INDUSTRY_ID"));
		assertEquals(InformationHelperUtil.getCurrentShop().getShopId(), first.get("SHOP_ID"));
		assertEquals("0", first.get("DEL_FLAG"));
		// Exactly one log row names the new supplier, so saving writes a single entry.
		assertEquals(1, logs(OperateLogType.SUPPLIER, "H13-甲"));
		assertEquals(1, table().getItemCount());

		tick("H13-甲");
		// The copy dialog starts from the ticked supplier's values, which the handler checks
		// before giving only a new name.
		TestSupport.onDialog("SupplierManageDialog.copyandAddSupply.shellText", (d, s) -> {
			assertEquals("0755", ((Text) get(d, "contactyphoneText1")).getText());
			assertEquals("粮油副食", ((SearchListCombo) get(d, "industryCombo")).getSelectValue());
			type(d, "supplierNameText", "H13-乙");
			click(actionButton(s, "confirm"));
		});
		press("copyAndAddNew");
		Map<String, Object> copy = supplier("H13-乙");
		// A copy is a new row with its own id, while the contact and industry columns below match
		// the source.
		assertNotEquals(first.get("SUPPLIER_ID"), copy.get("SUPPLIER_ID"));
		for (String column : new String[] { "CONTACT_PERSON", "CONTACT_PHONE", "MOBILE_NO", "SUPPLIER_MAIL", "INDUSTRY_ID" }) {
			assertEquals(first.get(column), copy.get(column), column);
		}
		assertEquals(2, table().getItemCount());

		tick("H13-乙");
		// Modify keeps the row's id and changes only what was typed; the phone is checked to be
		// untouched.
		TestSupport.onDialog("SupplierManageDialog.modifySupply.shellText", (d, s) -> {
			type(d, "contactPersonText", "李经理");
			click(actionButton(s, "confirm"));
		});
		press("modify");
		Map<String, Object> changed = supplier("H13-乙");
		assertEquals(copy.get("SUPPLIER_ID"), changed.get("SUPPLIER_ID"));
		assertEquals("李经理", changed.get("CONTACT_PERSON"));
		assertEquals("0755-12345678", changed.get("CONTACT_PHONE"));
		// The change is logged as 修改供应商 followed by the name in parentheses.
		assertEquals(1, logs(OperateLogType.SUPPLIER, "修改供应商(H13-乙)"));
		// the changed supplier's row comes back ticked, and browsing it shows the change read-only
		TestSupport.onDialog("SupplierManageDialog.browseSupply.shellText", (d, s) -> {
			// The browse dialog has no OK button, and its fields are shown but disabled.
			assertNull(get(d, "okButton"));
			assertEquals("李经理", ((Text) get(d, "contactPersonText")).getText());
			assertFalse(((Text) get(d, "contactPersonText")).getEnabled());
			click(actionButton(s, "cancle"));
		});
		press("browse");

		tick("H13-甲", "H13-乙");
		// Deleting both ticked rows only sets DEL_FLAG to "1". One log row lists the names joined
		// by ", ", and the rows leave the filtered table.
		press("deleteAll");
		assertEquals("1", supplier("H13-甲").get("DEL_FLAG"));
		assertEquals("1", supplier("H13-乙").get("DEL_FLAG"));
		assertEquals(1, logs(OperateLogType.DELETE_SUPPLIER, "H13-甲, H13-乙"));
		assertEquals(0, table().getItemCount());
	}

	@Test
	void badMobileOrMissingPhoneKeepsTheDialogOpenAndStoresNothing() throws Throwable {
		TestSupport.onDialog("SupplierManageDialog.addSupply.shellText", (d, s) -> {
			type(d, "supplierNameText", "H13-坏");
			type(d, "contactPersonText", "赵");
			type(d, "contactyphoneText1", "010");
			type(d, "contactyphoneText2", "7654321");
			type(d, "mobilenoText", "12345");
			click(actionButton(s, "confirm"));
			assertFalse(s.isDisposed());
			assertEquals("手机号只能输入11位手机号码！", ((CLabel) get(d, "mobilenoCLabel")).getToolTipText());
			type(d, "mobilenoText", "");
			type(d, "contactyphoneText2", "");
			type(d, "contactyphoneText1", "");
			click(actionButton(s, "confirm"));
			assertFalse(s.isDisposed());
			assertNull(((CLabel) get(d, "mobilenoCLabel")).getToolTipText());
			assertTrue(((CLabel) get(d, "contactyphoneCLabel")).getToolTipText().startsWith("联系电话"));
			click(actionButton(s, "cancle"));
		});
		press("newAdd");
		assertNull(supplier("H13-坏"));
	}

	@Test
	void modifyIsRefusedWhenTheSupplierChangedSinceItWasListed() throws Throwable {
		// The row is inserted with a fixed old UPDATE_TIME and listed by the search. It is then
		// touched to the current time, so the time held by the listed row no longer matches the
		// database.
		TestSupport.execute("INSERT INTO MT_RB_SUPPLIER (SUPPLIER_NAME, CONTACT_PERSON, CONTACT_PHONE, SHOP_ID, UPDATE_TIME, DEL_FLAG) "
				+ "VALUES ('H13-丙', '孙', '010-7654321', " + InformationHelperUtil.getCurrentShop().getShopId()
				+ ", TIMESTAMP('2024-01-01 10:00:00'), '0')");
		press("search");
		TestSupport.execute("UPDATE MT_RB_SUPPLIER SET UPDATE_TIME = CURRENT_TIMESTAMP WHERE SUPPLIER_NAME = 'H13-丙'");
		tick("H13-丙");
		TestSupport.onDialog("SupplierManageDialog.modifySupply.shellText", (d, s) -> {
			type(d, "contactPersonText", "周");
			click(actionButton(s, "confirm"));
			// Confirm is refused on the stale row, so the dialog is still open and has to be
			// cancelled.
			assertFalse(s.isDisposed());
			click(actionButton(s, "cancle"));
		});
		press("modify");
		// The exclusive-check message is shown, and the contact person keeps its original value.
		assertTrue(TestSupport.MESSAGES.contains(PropertiesUtil.getString("mtbp.client.exclusive.check")), TestSupport.MESSAGES.toString());
		assertEquals("孙", supplier("H13-丙").get("CONTACT_PERSON"));
	}

	@Test
	void supplierPickedIntoTheStockInForm() throws Throwable {
		// The supplier to pick is inserted directly, with only the fields the picker needs.
		TestSupport.execute("INSERT INTO MT_RB_SUPPLIER (SUPPLIER_NAME, SHOP_ID, UPDATE_TIME, DEL_FLAG) VALUES ('H13-丁', "
				+ InformationHelperUtil.getCurrentShop().getShopId() + ", CURRENT_TIMESTAMP, '0')");
		Shell formShell = new Shell(Display.getDefault());
		try {
			ProductsAddView form = new ProductsAddView(formShell);
			TestSupport.onDialog("SupplierDialog.shellText", (d, s) -> {
				type(d, "supplierNameText", "H13-丁");
				// The search button inside SupplierDialog is triggered by mouse-down so the
				// filtered result can be checked before confirming.
				actionButton(s, "search").notifyListeners(SWT.MouseDown, new Event());
				Table found = ((CheckableTablePanel) get(d, "tableViewer")).getTable();
				assertEquals(1, found.getItemCount());
				found.getItem(0).setChecked(true);
				click(actionButton(s, "confirm"));
			});
			click(actionButton(formShell, "supply"));
			// This click does not go through press, so the dialog failure check is repeated here.
			if (TestSupport.dialogFailure != null) {
				throw TestSupport.dialogFailure;
			}
			assertEquals("H13-丁", ((Text) get(form, "supplierText")).getText());
			// The form keeps the picked id as a String, so the database id is converted before
			// comparing.
			assertEquals(String.valueOf(supplier("H13-丁").get("SUPPLIER_ID")), get(form, "supplierId"));
		} finally {
			formShell.dispose();
		}
	}
}
