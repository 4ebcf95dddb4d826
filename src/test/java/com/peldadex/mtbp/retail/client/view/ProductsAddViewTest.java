/*
 * Drives ProductsAddView through its barcode field and its save method, then checks the rows it
 * writes. Each test signs in, clears MESSAGES and builds the view on a fresh shell. scan fires the
 * key event the view reacts to, and save fills the count and both prices before calling the view's
 * save method. The tests cover a barcode filled from look-up, saved and then stocked in again; a
 * barcode found only by the second look-up or by none; and two products sharing one barcode
 * through store codes, chosen from a picker.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.query;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.BarCode;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

/** Stock-in and new product by barcode (ProductsAddView): local, server and cloud look-up, save, store codes. */
class ProductsAddViewTest {

	private Shell shell;
	private ProductsAddView view;

	@BeforeEach
	void open() throws Exception {
		TestSupport.signIn();
		// Cleared for each test, so assertions on MESSAGES see only the messages raised in this
		// test.
		MESSAGES.clear();
		shell = new Shell(Display.getDefault());
		view = new ProductsAddView(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	private Text text(String name) throws Exception {
		return (Text) get(view, name);
	}

	/** Types a barcode and presses Enter in the barcode field. */
	private void scan(String barcode) throws Exception {
		text("productBarCodeText").setText(barcode);
		// setText alone starts no look-up; the view acts on a KeyUp whose keyCode is CR in this
		// field.
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		text("productBarCodeText").notifyListeners(SWT.KeyUp, enter);
	}

	private void save(String count, String purchase, String sale) throws Exception {
		text("tProductNums").setText(count);
		text("importPricesText").setText(purchase);
		text("retailPriceText").setText(sale);
		// save is reached through TestSupport.call with the method name, not through a button.
		TestSupport.call(view, "save");
	}

	@Test
	void newProductFromServerThenStockInAgain() throws Exception {
		String code = "6903012345678";
		// No local product has this barcode yet, so the fields come from the look-up; MESSAGES is
		// the failure text so that a look-up error shows in the report.
		scan(code);
		assertEquals("纯牛奶", text("tProductName").getText(), MESSAGES.toString());
		assertEquals("蒙牛", text("tProductBrand").getText());
		assertEquals("乳制品", text("categoryText").getText());
		assertEquals("250ml*24", text("specificationText").getText());
		save("12", "40.00", "52.00");
		List<Map<String, Object>> rows = query("SELECT p.*, b.BRAND_NAME, c.CATEGORY_NAME FROM MT_RB_PRODUCT p"
				+ " JOIN MT_RB_BRAND b ON b.BRAND_ID = p.BRAND_ID JOIN MT_RB_CATEGORY c ON c.CATEGORY_ID = p.CATEGORY_ID"
				+ " WHERE p.BARCODE = '" + code + "'");
		assertEquals(1, rows.size(), MESSAGES.toString());
		Object id = rows.get(0).get("PRODUCT_ID");
		// A product saved straight from a barcode gets that same barcode as its store barcode.
		assertEquals(code, rows.get(0).get("STORE_BARCODE"));
		assertEquals("蒙牛", rows.get(0).get("BRAND_NAME"));
		assertEquals("乳制品", rows.get(0).get("CATEGORY_NAME"));
		assertEquals(12, value("SELECT INVENTORY_COUNT FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + id));
		assertEquals(new BigDecimal("52.00"), value("SELECT LATEST_SALE_PRICE FROM MT_RB_PRODUCT_PRICE WHERE PRODUCT_ID = " + id));

		// Scanned again, the barcode now finds the saved product, and the purchase price field
		// comes back with the last purchase price, 40.00.
		scan(code);
		assertEquals("纯牛奶", text("tProductName").getText());
		assertEquals("40.00", text("importPricesText").getText());
		save("5", "41.00", "53.00");
		// The second stock-in adds to the first, 12 + 5 = 17, and the latest purchase price
		// becomes the newly typed 41.00.
		assertEquals(17, value("SELECT INVENTORY_COUNT FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + id));
		assertEquals(new BigDecimal("41.00"), value("SELECT LATEST_PURCHASE_PRICE FROM MT_RB_PRODUCT_PRICE WHERE PRODUCT_ID = " + id));
		// Each save books its own stock entry and its own log line, so there are two of each; the
		// log content carries the name and id in full-width brackets.
		assertEquals(2, value("SELECT COUNT(*) FROM MT_RB_ENTER_STOCK WHERE PRODUCT_ID = " + id));
		assertEquals(2, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.I
				+ " AND OPERATE_CONTENT LIKE '%纯牛奶（" + id + "）%'"));
	}

	@Test
	void barcodeUnknownToTheServerIsLookedUpInTheCloud() throws Exception {
		// Only count and purchase price are typed after this scan, so the saved sale price is the
		// 9.90 that the look-up filled in.
		scan("6938784021239");
		assertEquals("抽纸 3包装", text("tProductName").getText(), MESSAGES.toString());
		assertEquals("9.90", text("retailPriceText").getText());
		text("tProductNums").setText("3");
		text("importPricesText").setText("6.50");
		TestSupport.call(view, "save");
		assertEquals(new BigDecimal("9.90"), value("SELECT pp.LATEST_SALE_PRICE FROM MT_RB_PRODUCT p JOIN MT_RB_PRODUCT_PRICE pp"
				+ " ON pp.PRODUCT_ID = p.PRODUCT_ID WHERE p.BARCODE = '6938784021239' AND p.PRODUCT_NAME = '抽纸 3包装'"));
		// known nowhere: the form stays empty with a warning
		MESSAGES.clear();
		// MESSAGES was cleared just before, so the warning checked below can only come from this
		// scan.
		scan("6990000000013");
		assertEquals("", text("tProductName").getText());
		assertTrue(MESSAGES.contains("很遗憾，没有找到该条码的商品信息"), MESSAGES.toString());
	}

	@Test
	void storeCodesMakeSeveralProductsOnOneBarcodeToChooseFrom() throws Exception {
		String code = "6990009000018";
		// first is the store code the view should give the first product: the 12-digit number
		// after the highest 13-digit store code starting with 2 (or 200000000001 when there is
		// none), passed through BarCode.GenerateBarCodeByParam. For a highest code of
		// 2000000000057, that is the code built from 200000000006.
		String last = (String) value("SELECT MAX(STORE_BARCODE) FROM MT_RB_PRODUCT WHERE STORE_BARCODE LIKE '2%' AND LENGTH(STORE_BARCODE) = 13");
		String first = BarCode.GenerateBarCodeByParam(last == null ? "200000000001" : String.valueOf(Long.parseLong(last.substring(0, 12)) + 1));
		// Both products are keyed in without a scan; pressing the storeCode button before each
		// save gives each product its own store code while BARCODE stays the same.
		for (String name : new String[] { "九号测试甲", "九号测试乙" }) {
			text("productBarCodeText").setText(code);
			text("tProductName").setText(name);
			TestSupport.click(TestSupport.actionButton(shell, "storeCode"));
			save("1", "1.00", "2.00");
		}
		List<Map<String, Object>> rows = query("SELECT STORE_BARCODE, PRODUCT_NAME FROM MT_RB_PRODUCT WHERE BARCODE = '" + code + "' ORDER BY PRODUCT_ID");
		assertEquals(2, rows.size(), MESSAGES.toString());
		assertEquals(first, rows.get(0).get("STORE_BARCODE"));
		// The second store code counts on by one: its first 12 digits are the first code's with
		// the twelfth digit raised by one, e.g. 200000000006 followed by 200000000007.
		assertEquals(first.substring(0, 11) + (char) (first.charAt(11) + 1), ((String) rows.get(1).get("STORE_BARCODE")).substring(0, 12));
		// a scan finding both opens the picker: a double-click on the second row fills the form with it
		TestSupport.onShell(s -> s.getText().equals(PropertiesUtil.getString("SelectProductDialog.shellText")), s -> {
			CheckableTablePanel table = (CheckableTablePanel) ((Composite) s.getChildren()[1]).getChildren()[0];
			table.getTable().setSelection(1);
			table.getTable().notifyListeners(SWT.DefaultSelection, new Event());
		});
		scan(code);
		assertEquals("九号测试乙", text("tProductName").getText());
		// The store code field shows the second product's own code, not the shared barcode.
		assertEquals(rows.get(1).get("STORE_BARCODE"), text("instoreCodeText").getText());
	}
}
