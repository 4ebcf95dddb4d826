/*
 * Builds each settings view on a fresh shell and works it through widgets looked up by field name.
 * Saves and test prints are fired as MouseDown events, and results are checked in the messages
 * shown, the lines the test printer collected, and the rows in the hardware, receipt style, system
 * setting and operate log tables. Sign-in and the test printer are set up once for the class.
 * Afterwards the hardware row is set back to nothing in use and business 1001's receipt style is
 * removed. Each test clears or writes the rows it depends on before opening a view, because the
 * tables are shared.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.PRINTED;
import static com.peldadex.mtbp.retail.client.TestSupport.PRINTER;
import static com.peldadex.mtbp.retail.client.TestSupport.execute;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.query;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;


import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.Constants;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.PrintReceipt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.model.ReceiotItemsBean;
import com.peldadex.mtbp.retail.client.dao.model.ReceiptStyleBean;

/**
 * Settings parts: hardware (saved row, test print on a "USB" printer), receipt layout (preview, saved style that
 * PrintReceipt follows at the till) and system parameters (read back, change detection).
 */
class SettingsViewsTest {

	/** The seed's hardware row (nothing in use), with the receipt printer's flag, port and name to format in. */
	private static final String HARDWARE = "UPDATE MT_RB_HARDWARE_SETTING SET RECEIPT_PRINT_USE = '%s', "
			+ "RECEIPT_PRINT_PORT = '%s', RECEIPT_PRINT_NAME = '%s', MANUAL_PRINT = '0', CUSTOMER_DISPLAY_USE = '0', "
			+ "CUSTOMER_DISPLAY_PORT = '-请选择-', CUSTOMER_DISPLAY_TYPE = '0', MONEY_BOX_USE = '0', "
			+ "MONEY_BOX_PORT = '-请选择-', BAR_CODE_USE = '0'";

	private Shell shell;

	@BeforeAll
	static void printer() throws Exception {
		TestSupport.signIn();
		TestSupport.printer();
	}

	@AfterAll
	static void reset() throws Exception {
		execute(String.format(HARDWARE, "0", "-请选择-", ""));
		execute("DELETE FROM MT_RB_RECEIPT_STYLE WHERE BUSINESS_ID = 1001");
	}

	@BeforeEach
	void open() {
		// Cleared for each test so that assertions on messages and printed lines see only this
		// test's output.
		MESSAGES.clear();
		PRINTED.clear();
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * The views' buttons act on MouseDown here, so this fires that event rather than Selection.
	 */
	private static void press(Object view, String button) throws Exception {
		((Widget) get(view, button)).notifyListeners(SWT.MouseDown, new Event());
	}

	private static Combo combo(Object view, String name) throws Exception {
		return (Combo) get(view, name);
	}

	private static Button check(Object view, String name) throws Exception {
		return (Button) get(view, name);
	}

	/**
	 * The confirmation text shown after each successful save.
	 */
	private static String ok() {
		return PropertiesUtil.getString("mtbp.client.syssetting.opOK");
	}

	/**
	 * With every hardware row deleted, the first save must insert; saving a second time in the
	 * same view must update that one row.
	 */
	@Test
	void hardwareSettingIsInsertedThenUpdatedAndTheTestPrintGoesToTheChosenPrinter() throws Exception {
		execute("DELETE FROM MT_RB_HARDWARE_SETTING");
		HardwareConfigView view = new HardwareConfigView(shell);
		assertFalse(check(view, "buttonPrint").getSelection());
		// The port combo is disabled while the receipt printer box is unchecked.
		assertFalse(combo(view, "comboPrintPort").isEnabled());
		check(view, "buttonPrint").setSelection(true);
		combo(view, "comboPrintName").setText(PRINTER);
		combo(view, "comboPrintPort").setText("USB");
		check(view, "buttonBarCode").setSelection(true);
		press(view, "saveButton");
		assertEquals(List.of(ok()), MESSAGES);
		assertEquals("新增硬件设置信息", value("SELECT OPERATE_CONTENT FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = "
				+ OperateLogType.R + " ORDER BY OPERATE_LOG_ID DESC FETCH FIRST 1 ROW ONLY"));
		// saved again in the same view: the row just inserted is updated
		press(view, "saveButton");
		assertEquals(List.of(ok(), ok()), MESSAGES);
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_HARDWARE_SETTING"));

		// A new view reads the saved row back, so the printer box is checked and the port combo is
		// enabled.
		view = new HardwareConfigView(shell);
		assertTrue(check(view, "buttonPrint").getSelection());
		assertEquals(PRINTER, combo(view, "comboPrintName").getText());
		assertEquals("USB", combo(view, "comboPrintPort").getText());
		assertTrue(combo(view, "comboPrintPort").isEnabled());
		// The test print goes to the saved printer name and is collected in PRINTED.
		press(view, "buttonPrintTest");
		assertTrue(PRINTED.contains("-----------以下为测试内容-----------"), PRINTED.toString());

		check(view, "buttonCustomerDisp").setSelection(true);
		combo(view, "comboCustomerDispType").select(1);
		press(view, "saveButton");
		List<Map<String, Object>> rows = query("SELECT * FROM MT_RB_HARDWARE_SETTING");
		assertEquals(1, rows.size());
		assertEquals("1", rows.get(0).get("RECEIPT_PRINT_USE"));
		assertEquals("USB", rows.get(0).get("RECEIPT_PRINT_PORT"));
		assertEquals(PRINTER, rows.get(0).get("RECEIPT_PRINT_NAME"));
		assertEquals("1", rows.get(0).get("CUSTOMER_DISPLAY_USE"));
		assertEquals("1", rows.get(0).get("CUSTOMER_DISPLAY_TYPE"));
		assertEquals("1", rows.get(0).get("BAR_CODE_USE"));
		assertEquals("0", rows.get(0).get("MONEY_BOX_USE"));
		assertEquals("修改硬件设置信息", value("SELECT OPERATE_CONTENT FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = "
				+ OperateLogType.R + " ORDER BY OPERATE_LOG_ID DESC FETCH FIRST 1 ROW ONLY"));

		// Return resets the form to its defaults: printer box unchecked, port back to index 0 and
		// disabled. It does not change the saved row.
		press(view, "returnButton");
		assertFalse(check(view, "buttonPrint").getSelection());
		assertEquals(0, combo(view, "comboPrintPort").getSelectionIndex());
		assertFalse(combo(view, "comboPrintPort").isEnabled());
	}

	@Test
	void savedReceiptStyleIsPreviewedAndPrintedForASale() throws Exception {
		// Starts with no saved style, so the view shows the default title, and turns on printing
		// to the test printer for printSale.
		execute("DELETE FROM MT_RB_RECEIPT_STYLE WHERE BUSINESS_ID = 1001");
		execute(String.format(HARDWARE, "1", "USB", PRINTER));
		ReceiptStyleView view = new ReceiptStyleView(shell);
		Text title = (Text) get(view, "txtAreaTitle");
		assertEquals(PropertiesUtil.getString("ReceiptStyleView.txtAreaTitle"), title.getText());
		title.setText("H15标题");
		((Text) get(view, "txtAreaWelcomeWords")).setText("H15欢迎再来");
		combo(view, "textTemplate").select(2);
		// select() does not fire listeners, so the Selection event is sent by hand to refresh the
		// preview for template index 2.
		combo(view, "textTemplate").notifyListeners(SWT.Selection, new Event());
		String preview = page((Browser) get(view, "browser"), "H15标题");
		assertTrue(preview.contains("H15标题") && preview.contains("H15欢迎再来") && preview.contains("优惠名"), preview);
		press(view, "saveButton");
		assertEquals(List.of(ok()), MESSAGES);
		Map<String, Object> row = query("SELECT * FROM MT_RB_RECEIPT_STYLE WHERE BUSINESS_ID = 1001").get(0);
		// Template index 2 is saved as TEMPLATE_ID 3, along with the default font flag and a font
		// size of 12.
		assertEquals(3, row.get("TEMPLATE_ID"));
		assertEquals("1", row.get("DEFALUT_FONT_USE"));
		assertEquals(12, row.get("DEFALUT_FONT_SIZE"));
		assertEquals("小票样式信息修改/添加", value("SELECT OPERATE_CONTENT FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = "
				+ OperateLogType.RECEIPT_STYLE + " ORDER BY OPERATE_LOG_ID DESC FETCH FIRST 1 ROW ONLY"));

		printSale();
		// Title and welcome lines are printed indented by seven spaces. The saved template prints
		// the discount name and the past points from printSale's sale.
		assertTrue(PRINTED.contains("       H15标题") && PRINTED.contains("       H15欢迎再来"), PRINTED.toString());
		assertTrue(PRINTED.contains("优惠名: 满减 优惠: 1.00") && PRINTED.contains("往日积分: 40"), PRINTED.toString());

		// reopened, the view shows the saved style; a second save updates the one row
		view = new ReceiptStyleView(shell);
		assertEquals("H15标题", ((Text) get(view, "txtAreaTitle")).getText());
		assertEquals(2, combo(view, "textTemplate").getSelectionIndex());
		((Text) get(view, "txtAreaTitle")).setText("H15新标题");
		// Template index 0 is saved over the same row and prints no discount line, as checked
		// further down.
		combo(view, "textTemplate").select(0);
		press(view, "saveButton");
		assertEquals(1, ((Number) value("SELECT COUNT(*) FROM MT_RB_RECEIPT_STYLE WHERE BUSINESS_ID = 1001")).intValue());
		PRINTED.clear();
		printSale();
		assertTrue(PRINTED.contains("       H15新标题"), PRINTED.toString());
		assertTrue(PRINTED.contains("单号:H15-0001 收银员:" + TestSupport.USER), PRINTED.toString());
		assertFalse(PRINTED.toString().contains("优惠名"), PRINTED.toString());
		assertEquals(List.of(ok(), ok()), MESSAGES);
	}

	@Test
	void receiptStyleWithoutTitleIsNotSaved() throws Exception {
		ReceiptStyleView view = new ReceiptStyleView(shell);
		((Text) get(view, "txtAreaTitle")).setText("");
		Object before = value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG");
		press(view, "saveButton");
		assertEquals(before, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG"));
		assertTrue(MESSAGES.isEmpty(), MESSAGES.toString());
	}

	/** The browser's page once it shows the text (WebKit loads setText asynchronously), or after 10 s. */
	private static String page(Browser browser, String text) {
		// Polls for up to 10 s, pumping events or sleeping the display until the page contains the
		// text; it returns whatever page there is at the timeout.
		long end = System.currentTimeMillis() + 10000;
		String page = browser.getText();
		while (!page.contains(text) && System.currentTimeMillis() < end) {
			if (!browser.getDisplay().readAndDispatch()) {
				browser.getDisplay().sleep();
			}
			page = browser.getText();
		}
		return page;
	}

	/** What the settlement hands to PrintReceipt for a sale. */
	private static void printSale() throws Exception {
		// A fixed sale with a serial number, card, points, discount, amounts and one item line, so
		// the printed lines can be checked against known values.
		ReceiptStyleBean sale = new ReceiptStyleBean();
		sale.setSerialNumber("H15-0001");
		sale.setDate(new Date());
		sale.setCardno("8800001");
		sale.setCredits(50);
		sale.setTheIntegeral(10);
		sale.setPointHistory(40);
		sale.setPrefernetialName("满减");
		sale.setPrefernetialPrice(new BigDecimal("1.00"));
		sale.setXiaoReceived(new BigDecimal("8.50"));
		sale.setAmountReceived(new BigDecimal("7.50"));
		sale.setReceived(new BigDecimal("10.00"));
		sale.setChange(new BigDecimal("2.50"));
		sale.setTotlePackage(3);
		ArrayList<ReceiotItemsBean> items = new ArrayList<ReceiotItemsBean>();
		ReceiotItemsBean item = new ReceiotItemsBean();
		item.setProductName("H15矿泉水");
		item.setBarCode("1500000000001");
		item.setNumber(2);
		item.setUnitPrice(1.5);
		item.setSubtotal(3.0);
		items.add(item);
		sale.setItems(items);
		new PrintReceipt().PrintReceipt(sale);
	}

	@Test
	void systemParametersAreSavedShownFromTheShopRowAndAChangedRowIsNotOverwritten() throws Exception {
		// Shop 2 has no row at first, so this first save must insert one; decimal index 1 is
		// stored as "1".
		execute("DELETE FROM MT_RB_SYS_SETTING WHERE SHOP_ID = 2");
		// no row yet: the save inserts the shop's row
		SystemConfigView first = new SystemConfigView(shell);
		combo(first, "comboDecimal").select(1);
		press(first, "saveButton");
		assertEquals(List.of(ok()), MESSAGES);
		assertEquals("1", value("SELECT DECIMAL_PLACE FROM MT_RB_SYS_SETTING WHERE SHOP_ID = 2"));
		execute("DELETE FROM MT_RB_SYS_SETTING WHERE SHOP_ID = 2");
		MESSAGES.clear();
		// Inserts a row with known values and a fixed UPDATE_TIME; the next view must show each of
		// them in its own widget.
		execute("INSERT INTO MT_RB_SYS_SETTING (SHOP_ID, BUSINESS_ID, PROFIT_TYPE, DECIMAL_PLACE, WIPE_ZERO_WAY_MONEY, "
				+ "WIPE_ZERO_WAY_GOODS, AUTO_BOOT, UPDATE_TIME, DEL_FLAG) VALUES (2, 1001, '1', '2', '1', '2', '1', "
				+ "TIMESTAMP('2024-01-01 08:00:00'), '0')");
		try {
			SystemConfigView view = new SystemConfigView(shell);
			assertTrue(check(view, "costProfitRateButton").getSelection());
			assertFalse(check(view, "saleRateButton").getSelection());
			assertEquals("2位", combo(view, "comboDecimal").getText());
			assertEquals("全舍弃", combo(view, "comboZeroMoney").getText());
			assertEquals("全进位", combo(view, "comboZeroGoods").getText());
			assertTrue(check(view, "buttonNo").getSelection());

			String logs = "SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + Constants.SYSTEM;
			int before = ((Number) value(logs)).intValue();
			// Choosing index 0 and saving updates the row, adds one system log row, and a new view
			// then reads back the new rounding choice.
			combo(view, "comboZeroMoney").select(0);
			press(view, "saveButton");
			assertEquals(List.of(ok()), MESSAGES);
			assertEquals(before + 1, ((Number) value(logs)).intValue(), MESSAGES.toString());
			assertEquals("四舍五入", combo(new SystemConfigView(shell), "comboZeroMoney").getText());
			assertEquals("修改系统配置信息", value("SELECT OPERATE_CONTENT FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = "
					+ Constants.SYSTEM + " ORDER BY OPERATE_LOG_ID DESC FETCH FIRST 1 ROW ONLY"));

			// another user changed the row since the view read it
			execute("UPDATE MT_RB_SYS_SETTING SET UPDATE_TIME = TIMESTAMP('2024-02-02 09:00:00') WHERE SHOP_ID = 2");
			// UPDATE_TIME no longer matches the one the view read, so the save is refused with the
			// exclusive-check message and no log row is added.
			MESSAGES.clear();
			press(view, "saveButton");
			assertEquals(List.of(PropertiesUtil.getString("mtbp.client.exclusive.systemCheck")), MESSAGES);
			assertEquals(before + 1, ((Number) value(logs)).intValue());
		} finally {
			// Removes shop 2's row so other tests and later runs start without it.
			execute("DELETE FROM MT_RB_SYS_SETTING WHERE SHOP_ID = 2");
		}
	}
}
