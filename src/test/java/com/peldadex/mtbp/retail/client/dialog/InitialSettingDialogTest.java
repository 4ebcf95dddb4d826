/*
 * Drives the wipe of business data from end to end. A manager of a test business is inserted and
 * signed in, the view's resume button opens the password dialog, and a shell handler types the
 * password and presses OK. A wrong password must show one error and leave every listed table's
 * row. The right one must show one success message and clear that business's rows while a second
 * business keeps its own. The finally block restores the signed-in employee and deletes the rows
 * of both businesses and the manager.
 */
package com.peldadex.mtbp.retail.client.dialog;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.execute;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.view.InitialSettingView;

/**
 * Wiping the business data (InitialSettingView "resume" → InitialSettingDialog), signed in as a manager of a
 * business of its own so that no other test's rows are touched.
 */
class InitialSettingDialogTest {

	/**
	 * The business that gets wiped. OTHER gets a row in every table too, so a wipe that ignored
	 * BUSINESS_ID would show up as a missing OTHER row.
	 */
	private static final long BUSINESS = 91015L;
	private static final long OTHER = 91016L;

	@Test
	void wipeIsRefusedWithAWrongPasswordAndClearsTheListedTablesOfTheBusinessWithTheRightOne() throws Exception {
		TestSupport.signIn();
		List<String> tables = new ArrayList<String>();
		// Table names come from the mapper names in the property: the first four and last six
		// characters are dropped and camel case becomes upper snake case, so a middle part
		// SaleDetail gives MT_RB_SALE_DETAIL.
		for (String mapper : PropertiesUtil.getString("InitialSettingDialog.delete").split("#")) {
			tables.add("MT_RB_" + mapper.substring(4, mapper.length() - 6).replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase());
		}
		assertEquals(List.of("MT_RB_SALE_DETAIL", "MT_RB_SALE", "MT_RB_SALE_REST_DETAIL", "MT_RB_SALE_REST", "MT_RB_ENTER_STOCK",
				"MT_RB_LEAVE_STOCK", "MT_RB_REMIND_SETTING", "MT_RB_STOCK_INVENTORY_DETAIL", "MT_RB_GROUPED_DETAIL",
				"MT_RB_PRODUCT_PRICE", "MT_RB_INVENTORY", "MT_RB_PRODUCT", "MT_RB_BRAND", "MT_RB_CATEGORY", "MT_RB_UNITS",
				"MT_RB_SUPPLIER", "MT_RB_OPERATE_LOG"), tables);
		for (String table : tables) {
			execute("INSERT INTO " + table + " (BUSINESS_ID) VALUES (" + BUSINESS + ")");
			execute("INSERT INTO " + table + " (BUSINESS_ID) VALUES (" + OTHER + ")");
		}
		// The password is stored through MD5Salt.getEncryptedPwd so that the dialog's check of
		// h15pass against it can pass; the row is flagged as a manager and not deleted.
		execute("INSERT INTO MT_RB_EMPLOYEE (USER_ID, BUSINESS_ID, SHOP_ID, LOGIN_NAME, LOGIN_PASSWORD, MANAGER_FLAG, DEL_FLAG) "
				+ "VALUES (9101501, " + BUSINESS + ", 2, 'h15admin', '" + MD5Salt.getEncryptedPwd("h15pass") + "', '1', '0')");
		// Kept so the finally block can sign the original employee back in.
		MTRBEmployee seller = InformationHelperUtil.getEmployee();
		MTRBEmployee manager = new MTRBEmployee();
		manager.setUserId(9101501L);
		manager.setBusinessId(BUSINESS);
		manager.setShopId(2L);
		manager.setLoginName("h15admin");
		InformationHelperUtil.setEmployee(manager, null, null);
		Shell shell = new Shell(Display.getDefault());
		try {
			InitialSettingView view = new InitialSettingView(shell);
			MESSAGES.clear();
			wipe(view, "wrong");
			assertEquals(List.of(PropertiesUtil.getString("InitialSettingDialog.adminPasswordError")), MESSAGES);
			for (String table : tables) {
				assertEquals(1, count(table, BUSINESS), table);
			}

			MESSAGES.clear();
			wipe(view, "h15pass");
			assertEquals(List.of(PropertiesUtil.getString("mtbp.client.syssetting.opOK")), MESSAGES);
			for (String table : tables) {
				assertEquals(0, count(table, BUSINESS), table);
				assertEquals(1, count(table, OTHER), table);
			}
		} finally {
			shell.dispose();
			InformationHelperUtil.setEmployee(seller, null, null);
			for (String table : tables) {
				execute("DELETE FROM " + table + " WHERE BUSINESS_ID IN (" + BUSINESS + ", " + OTHER + ")");
			}
			execute("DELETE FROM MT_RB_EMPLOYEE WHERE USER_ID = 9101501");
		}
	}

	/** Presses "resume", types the password in the dialog and presses its OK button; closes it if it stays open. */
	private static void wipe(InitialSettingView view, final String password) throws Exception {
		TestSupport.onShell(s -> s.getText().equals(PropertiesUtil.getString("InitialSettingDialog.shellText")), s -> {
			Text text = null;
			Button ok = null;
			// The Text is the first one found among the children of the shell's composites, and OK
			// is the first Button after it, so this depends on the order of the dialog's widgets.
			for (Control c : s.getChildren()) {
				for (Control w : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0]) {
					text = text == null && w instanceof Text ? (Text) w : text;
					ok = ok == null && text != null && w instanceof Button ? (Button) w : ok;
				}
			}
			text.setText(password);
			TestSupport.click(ok);
			// A refused password can leave the dialog open; it is closed here so the next wipe
			// call starts with no dialog left over from this one.
			if (!s.isDisposed()) {
				s.close();
			}
		});
		((Widget) TestSupport.get(view, "resumeButton")).notifyListeners(SWT.MouseDown, new Event());
	}

	private static int count(String table, long business) throws Exception {
		return ((Number) value("SELECT COUNT(*) FROM " + table + " WHERE BUSINESS_ID = " + business)).intValue();
	}
}
