/*
 * Drives the program's start path against the Derby server and local CloudServer that TestSupport
 * starts. Methods run in @Order sequence because each relies on what earlier ones left: the
 * database created by the first, the user state and binding from sign-in, the remembered token and
 * the product counter. Dialogs are opened for real and operated by display timers that fill fields
 * and press buttons through reflection. Message boxes are answered automatically, and their texts
 * are collected in MESSAGES, which several assertions print on failure.
 */
package com.peldadex.mtbp.retail.client;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.PASSWORD;
import static com.peldadex.mtbp.retail.client.TestSupport.USER;
import static com.peldadex.mtbp.retail.client.TestSupport.login;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.apache.derby.drda.NetworkServerControl;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dialog.InitialDialog;
import com.peldadex.mtbp.retail.client.dialog.LoginDialog;
import com.peldadex.mtbp.retail.client.sync.ClientRegistrar;
import com.peldadex.mtbp.retail.client.sync.SyncTimerTask;

/** Program start: database, first-run dialog, first sign-in with binding and recovery, everyday login. */
@TestMethodOrder(OrderAnnotation.class)
class StartSequenceTest {

	@Test
	@Order(1)
	void newDatabaseGetsSchemaAndSeedAndIsReused() throws Exception {
		TestSupport.start();
		// Pinging on the configured port fails early if the Derby network server is not listening.
		new NetworkServerControl(InetAddress.getByName("localhost"), Integer.getInteger("derby.drda.portNumber")).ping();
		// Opening one session forces the factory build, which creates the tables and loads the
		// seed data on this new database.
		SessionFactoryHolder.getSessionFactory().openSession().close();
		Object constants = value("SELECT COUNT(*) FROM MT_RB_CONSTANT");
		assertTrue(((Number) constants).intValue() > 0);
		assertNotNull(value("SELECT CONSTANT_ID FROM MT_RB_CONSTANT WHERE CONSTANT_ID = " + OperateLogType.USER_LOGIN));
		// The count is read once more and must not have changed.
		assertEquals(constants, value("SELECT COUNT(*) FROM MT_RB_CONSTANT"));
	}

	@Test
	@Order(2)
	void firstRunDialogGoesOnToLogin() throws Exception {
		TestSupport.start();
		final InitialDialog dialog = new InitialDialog();
		// open() does not return while the dialog is up, so the button press is scheduled on the
		// display before opening.
		Display.getDefault().timerExec(300, () -> {
			try {
				TestSupport.click((Button) TestSupport.get(dialog, "loginButton"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(dialog.open());
	}

	@Test
	@Order(3)
	void firstSignInRefusesWrongPasswordThenBindsAndRecovers() throws Exception {
		TestSupport.start();
		// A refused first sign-in must leave the state at "100".
		assertFalse(login(USER, "wrong"));
		assertEquals("100", PropertiesUtil.getServerInfoValue("mtbp.userstate"));
		TestSupport.signIn();
		// "200" after a successful first sign-in; the collected message texts show why if it is
		// not.
		assertEquals("200", PropertiesUtil.getServerInfoValue("mtbp.userstate"), MESSAGES.toString());
		// this computer is bound to the shop it got, and the seller's graph is local
		assertEquals(InformationHelperUtil.getHardSerial(),
				value("SELECT HARD_TOKEN FROM MT_RB_COMPUTE_INFO C JOIN MT_RB_SHOP S ON S.COMPUTE_ID = C.COMPUTE_ID"));
		assertEquals(USER, value("SELECT LOGIN_NAME FROM MT_RB_SELLER"));
		assertTrue(((Number) value("SELECT COUNT(*) FROM MT_RB_RESOURCE")).intValue() > 2);
		assertNotNull(InformationHelperUtil.getCurrentShop());
	}

	@Test
	@Order(4)
	void everydayLoginChecksPasswordLocallyAndRemembersToken() throws Exception {
		TestSupport.signIn();
		// Logged logins before the checks; exactly one more is expected, from the single
		// successful login below, so the refused attempt must not add one.
		int logs = ((Number) value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = "
				+ OperateLogType.USER_LOGIN)).intValue();
		// Cleared so message texts from earlier tests do not mix into this one's.
		MESSAGES.clear();
		assertFalse(login(USER, "wrong"));
		assertTrue(login(USER, PASSWORD));
		assertEquals(logs + 1, ((Number) value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = "
				+ OperateLogType.USER_LOGIN)).intValue());
		// "remember me": a token made from the stored hash, not the hash itself, is kept and logs in without the password
		final LoginDialog dialog = new LoginDialog();
		Display.getDefault().timerExec(300, () -> {
			try {
				((Button) TestSupport.get(dialog, "chkRememberButton")).setSelection(true);
				((org.eclipse.swt.widgets.Text) TestSupport.get(dialog, "userNameText")).setText(USER);
				((org.eclipse.swt.widgets.Text) TestSupport.get(dialog, "passwordText")).setText(PASSWORD);
				TestSupport.click((Button) TestSupport.get(dialog, "okButton"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(dialog.open(null, null));
		String token = PropertiesUtil.getServerInfoValue("mtbp.login.token");
		// The kept token must differ from the stored password hash.
		assertFalse(token.equals(value("SELECT LOGIN_PASSWORD FROM MT_RB_SELLER")));
		final LoginDialog remembered = new LoginDialog();
		Display.getDefault().timerExec(300, () -> {
			try {
				TestSupport.click((Button) TestSupport.get(remembered, "okButton"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Passing the user and token as remembered values and only pressing OK must log in without
		// a typed password.
		assertTrue(remembered.open(USER, token));
		// a token remembered before the password was changed gives way to the password typed over it
		final LoginDialog stale = new LoginDialog();
		typeOverRemembered(stale, null, PASSWORD);
		// Example: the remembered value is the hash of "oldpw" while the seller's password is
		// PASSWORD, so only the typed one can succeed.
		assertTrue(stale.open(USER, MD5Salt.getEncryptedPwd("oldpw")));
		// another account typed over the remembered one logs in with its own password
		TestSupport.execute("INSERT INTO MT_RB_EMPLOYEE (LOGIN_NAME, LOGIN_PASSWORD, USER_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES"
				+ " ('ssclerk', '" + MD5Salt.getEncryptedPwd("clerkpw") + "', 'ss', " + InformationHelperUtil.getEmployee().getBusinessId()
				+ ", " + InformationHelperUtil.getCurrentShop().getShopId() + ", '0')");
		// The clerk row above is inserted with the current business and shop ids and a salted hash
		// of its password.
		final LoginDialog other = new LoginDialog();
		typeOverRemembered(other, "ssclerk", "clerkpw");
		assertTrue(other.open(USER, token));
		// The logged-in employee is now the clerk, not the remembered user.
		assertEquals("ssclerk", InformationHelperUtil.getEmployee().getLoginName());
		// Logging the demo user back in restores the session state later tests read.
		assertTrue(login(USER, PASSWORD));
	}

	/**
	 * Once the dialog is open, types the password (and the user name unless null) over what was remembered, presses
	 * OK, and closes the dialog if the login was refused.
	 */
	private static void typeOverRemembered(LoginDialog dialog, String userName, String password) {
		// The delay lets open() start before the fields are filled; closing the shell after a
		// refused login makes open() return instead of waiting.
		Display.getDefault().timerExec(300, () -> {
			try {
				if (userName != null) {
					((org.eclipse.swt.widgets.Text) TestSupport.get(dialog, "userNameText")).setText(userName);
				}
				((org.eclipse.swt.widgets.Text) TestSupport.get(dialog, "passwordText")).setText(password);
				TestSupport.click((Button) TestSupport.get(dialog, "okButton"));
				Shell loginShell = (Shell) TestSupport.get(dialog, "loginShell");
				if (!loginShell.isDisposed()) {
					loginShell.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	@Order(5)
	void signInAgainWipesAndRecoversTheShopsDataAndNumberingGoesOn() throws Exception {
		TestSupport.signIn();
		// Saved before the sync run; its id is what recovery must bring back.
		long id = TestSupport.saveProduct(null, "ss-recovered", "ss-recovered");
		// Run once on this thread instead of waiting a timer period, so the new product is synced
		// before the reset.
		new SyncTimerTask(InformationHelperUtil.getEmployee().getBusinessId(), InformationHelperUtil.getCurrentShop()
				.getShopId(), InformationHelperUtil.getHardSerial(), USER, InformationHelperUtil.getSeller().getLoginPassword())
				.run();
		// state 300 ("sign in again"), on a database that numbers its products from 1 again
		PropertiesUtil.setServerinfoValue("mtbp.userstate", "300");
		// Restarting the counter at 1 makes the next local id collide with recovered ones unless
		// recovery moves it on.
		TestSupport.execute("ALTER TABLE MT_RB_PRODUCT ALTER COLUMN PRODUCT_ID RESTART WITH 1");
		assertTrue(login(USER, PASSWORD), MESSAGES.toString());
		((java.util.Timer) TestSupport.getStatic(ClientRegistrar.class, "timer")).cancel();
		// Signing in again ends back in state "200".
		assertEquals("200", PropertiesUtil.getServerInfoValue("mtbp.userstate"));
		assertEquals("ss-recovered", value("SELECT PRODUCT_NAME FROM MT_RB_PRODUCT WHERE PRODUCT_ID = " + id));
		// A new product must get an id above the recovered one, which shows the identity was
		// continued after recovery.
		assertTrue(TestSupport.saveProduct(null, "ss-new", "ss-new") > id);
	}
}
