/*
 * Drives EmployeeConfigView without a person at the screen. Each test schedules edits on the
 * ManageUserDialog that the view opens, then calls the view's private add, edit, delete and search
 * methods through TestSupport. It then checks the table rows, the database and the login that
 * follows. Setup signs in as the default user before building the view on a fresh shell. Teardown
 * disposes the shell, signs the default user back in if a test left another employee signed in,
 * and cancels ClientRegistrar's static timer. Logins and names carry an h16 prefix, and the
 * database checks filter on exactly these names.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.call;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.Constants;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.dao.model.MTRBResource;
import com.peldadex.mtbp.retail.client.sync.ClientRegistrar;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;
import com.peldadex.mtbp.retail.client.widgets.ResourceLabel;

/** Employees and roles: EmployeeConfigView with ManageUserDialog, and the new employee's login. */
class EmployeeConfigViewTest {

	private Shell shell;
	private EmployeeConfigView view;

	@BeforeEach
	void open() throws Exception {
		// The default user is signed in before the view is built, so the view is constructed under
		// that session.
		TestSupport.signIn();
		shell = new Shell(Display.getDefault());
		view = new EmployeeConfigView(shell);
	}

	@AfterEach
	void close() throws Exception {
		shell.dispose();
		// A test that logs in as its new employee leaves that employee as the session, so the
		// default user is restored here for the next test.
		if (!TestSupport.USER.equals(InformationHelperUtil.getEmployee().getLoginName())) {
			assertTrue(TestSupport.login(TestSupport.USER, TestSupport.PASSWORD));
		}
		((Timer) TestSupport.getStatic(ClientRegistrar.class, "timer")).cancel();
	}

	/**
	 * Searches the whole widget tree below parent depth first, adding a match before its own
	 * descendants, in child order. The index positions used below (the Text list, Combo 1,
	 * ActionButton 0) rely on this order.
	 */
	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			// A matching Composite is searched as well, so matches nested inside it are also
			// collected.
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/**
	 * Fills the ManageUserDialog the view opens (null leaves a field as it is) and presses OK; a refused
	 * dialog is closed afterwards.
	 */
	private void fillUserDialog(final String login, final String name, final String password, final String check,
			final String role, final String... authorities) {
		// acts a moment after the dialog shows: its open() still reads the shell after showing it
		TestSupport.onShell(s -> s.getParent() == shell, s -> Display.getDefault().timerExec(300, () -> {
			// The first four Text widgets in tree order are taken as login, name, password and
			// password check, matching the order of values.
			List<Text> texts = find(s, Text.class);
			String[] values = { login, name, password, check };
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					texts.get(i).setText(values[i]);
				}
			}
			if (role != null) {
				// The second Combo found holds the role; the first is left unchanged.
				find(s, Combo.class).get(1).setText(role);
			}
			for (Button b : find(s, Button.class)) {
				// With no authorities given, every checkbox keeps its state. Otherwise each check
				// button is selected only if its label is listed, so unlisted ones are cleared.
				if ((b.getStyle() & SWT.CHECK) != 0 && authorities.length > 0) {
					b.setSelection(List.of(authorities).contains(b.getText()));
				}
			}
			// The first ActionButton is pressed as OK.
			TestSupport.click(find(s, ActionButton.class).get(0));
			// A dialog still open after OK refused the input; closing it lets the view call that
			// opened it go on.
			if (!s.isDisposed()) {
				s.close();
			}
		}));
	}

	/**
	 * Sets the login-name filter, runs searchResult for page 1 and returns the table rows, or an
	 * empty list when getItems gives null.
	 */
	private List<String[]> search(String loginName) throws Exception {
		((Text) TestSupport.get(view, "LonginNameText")).setText(loginName);
		call(view, "searchResult", 1);
		List<String[]> rows = ((PagedTableComposite) TestSupport.get(view, "tabView")).getItems();
		return rows == null ? new ArrayList<String[]>() : rows;
	}

	@Test
	void addedEmployeeWithLimitedRoleLogsInToOnlyTheGrantedParts() throws Exception {
		// The new role is granted only the '进销存' authority.
		fillUserDialog("h16clerk", "h16收银员", "h16pw", "h16pw", "h16收银", "进销存");
		assertEquals(true, call(view, "addUser"), MESSAGES.toString());
		List<String[]> rows = search("h16clerk");
		assertEquals(1, rows.size());
		// Row columns read here: 3 is the name, 5 the authorities, 6 the role.
		assertEquals("h16收银员", rows.get(0)[3]);
		assertEquals("进销存", rows.get(0)[5]);
		assertEquals("h16收银", rows.get(0)[6]);
		String stored = (String) value("SELECT LOGIN_PASSWORD FROM MT_RB_EMPLOYEE WHERE LOGIN_NAME = 'h16clerk'");
		// The stored password must differ from the plain text yet still validate against it
		// through MD5Salt.
		assertNotEquals("h16pw", stored);
		assertTrue(MD5Salt.validPassword("h16pw", stored));
		Object userId = value("SELECT USER_ID FROM MT_RB_EMPLOYEE WHERE LOGIN_NAME = 'h16clerk'");
		// Exactly one MANAGE_USER operation-log entry mentions the new login.
		assertEquals(1, ((Number) value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + Constants.MANAGE_USER
				+ " AND OPERATE_CONTENT LIKE '%h16clerk%'")).intValue());

		// A wrong password is refused; the right one signs in, and the session then holds the new
		// employee's USER_ID.
		assertFalse(TestSupport.login("h16clerk", "wrong"));
		assertTrue(TestSupport.login("h16clerk", "h16pw"));
		assertEquals(userId, InformationHelperUtil.getEmployee().getUserId());
		List<String> groups = new ArrayList<String>();
		// Collects each granted group's description and checks that no sub-resource's client URL
		// ends in employeeconfigview.
		for (MTRBResource group : InformationHelperUtil.getResourceList()) {
			groups.add(group.getResourceDesc());
			for (MTRBResource part : group.getSubResourceList()) {
				assertFalse(part.getResourceClientUrl().endsWith("employeeconfigview"));
			}
		}
		// The login yields exactly these two groups in this order, though only '进销存' was ticked.
		assertEquals(List.of("进销存", "收银"), groups);
		// The successful login writes one USER_LOGIN entry for this user id; the refused attempt
		// before it adds none.
		assertEquals(1, ((Number) value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE USER_ID = " + userId
				+ " AND OPERATE_TYPE_ID = " + OperateLogType.USER_LOGIN)).intValue());
		// the dashboard menu offers only the granted group
		Shell home = new Shell(Display.getDefault());
		try {
			// HomeView gets no part service here; only its menu labels are read.
			new HomeView(home, null);
			List<String> entries = new ArrayList<String>();
			for (ResourceLabel entry : find(home, ResourceLabel.class)) {
				entries.add(entry.getText());
			}
			assertTrue(entries.contains("商品入库"), entries.toString());
			assertFalse(entries.contains("收银台"), entries.toString());
			assertFalse(entries.contains("员工管理"), entries.toString());
		} finally {
			// Disposed in finally so a failed assertion leaves no extra shell open.
			home.dispose();
		}
	}

	@Test
	void loginNameIsUniqueAndPasswordsMustMatch() throws Exception {
		// The first add with a fresh login must succeed.
		fillUserDialog("h16dup", "h16甲", "pw1", "pw1", "h16甲角色", "系统设置");
		assertEquals(true, call(view, "addUser"), MESSAGES.toString());
		MESSAGES.clear();
		fillUserDialog("h16dup", "h16乙", "pw2", "pw2", "h16乙角色", "系统设置");
		// The same login with another name and role is refused with the duplicate-login message.
		assertEquals(false, call(view, "addUser"));
		assertEquals(List.of("该登录名已存在！"), MESSAGES);
		assertEquals(1, ((Number) value("SELECT COUNT(*) FROM MT_RB_EMPLOYEE WHERE LOGIN_NAME = 'h16dup'")).intValue());
		// the refused save leaves no half of it behind
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM MT_RB_ROLE WHERE ROLE_NAME = 'h16乙角色'")).intValue());
		MESSAGES.clear();
		// The password and check differ ('pw3' and 'pw4'). No authorities are given, so the
		// checkboxes keep the dialog's state.
		fillUserDialog("h16other", "h16丙", "pw3", "pw4", "h16甲角色");
		assertEquals(false, call(view, "addUser"));
		assertEquals(List.of("两次输入的密码不一致！"), MESSAGES);
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM MT_RB_EMPLOYEE WHERE LOGIN_NAME = 'h16other'")).intValue());
	}

	@Test
	void emptyNameAndPasswordsAndABadPhoneAreMarked() throws Exception {
		List<String> marks = new ArrayList<String>();
		// Fills only the login and a three-digit mobile number and presses OK. It then reads,
		// through the dialog object, the tooltip on the CLabel of each field that should be
		// marked.
		TestSupport.onShell(s -> s.getParent() == shell, s -> Display.getDefault().timerExec(300, () -> {
			try {
				Object dialog = TestSupport.dialogOf(s);
				((Text) TestSupport.get(dialog, "loginNameText")).setText("h16mark");
				((Text) TestSupport.get(dialog, "mobileNoText")).setText("123");
				TestSupport.click(find(s, ActionButton.class).get(0));
				for (String mark : new String[] { "userNameCLabel", "loginPasswordCLabel", "loginPasswordForCheckCLabel", "mobileNoCLabel" }) {
					CLabel label = (CLabel) TestSupport.get(dialog, mark);
					// A missing label and a label without a tooltip both record null, which the
					// check after addUser rejects.
					marks.add(label == null ? null : label.getToolTipText());
				}
			} catch (Exception e) {
				// Wrapped as unchecked because the Runnable cannot throw the reflection
				// exceptions.
				throw new IllegalStateException(e);
			} finally {
				// Closed in finally, so addUser returns even when a lookup inside fails.
				s.close();
			}
		}));
		assertEquals(false, call(view, "addUser"));
		// Four marks show the scheduled callback ran fully before addUser returned.
		assertEquals(4, marks.size());
		assertFalse(marks.contains(null), marks.toString());
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM MT_RB_EMPLOYEE WHERE LOGIN_NAME = 'h16mark'")).intValue());
	}

	@Test
	void modifyChangesRoleAndPasswordAndDeleteEndsTheLogin() throws Exception {
		fillUserDialog("h16edit", "h16丁", "pw1", "pw1", "h16丁角色", "系统设置");
		assertEquals(true, call(view, "addUser"), MESSAGES.toString());
		search("h16edit");
		((PagedTableComposite) TestSupport.get(view, "tabView")).allCheck();
		// Nulls keep the login and name; the password and role change, and two authorities are
		// ticked.
		fillUserDialog(null, null, "pw2", "pw2", "h16丁新角色", "进销存", "系统设置");
		assertEquals(true, call(view, "editUser", 1), MESSAGES.toString());
		String[] row = search("h16edit").get(0);
		// Several authorities appear in one cell joined by ';'.
		assertEquals("进销存;系统设置", row[5]);
		assertEquals("h16丁新角色", row[6]);
		// Logging in as the edited employee proves the new password; the default user is then
		// restored for the delete below.
		assertTrue(TestSupport.login("h16edit", "pw2"));
		assertTrue(TestSupport.login(TestSupport.USER, TestSupport.PASSWORD));

		search("h16edit");
		((PagedTableComposite) TestSupport.get(view, "tabView")).allCheck();
		MESSAGES.clear();
		// deleteUser acts on the rows that allCheck ticked just above.
		assertEquals(true, call(view, "deleteUser"), MESSAGES.toString());
		assertTrue(search("h16edit").isEmpty());
		// After deletion the same credentials no longer sign in.
		assertFalse(TestSupport.login("h16edit", "pw2"));
	}
}
