/*
 * Builds .xls files with Apache POI in a JUnit temp directory and feeds their paths to the product
 * import dialog, checking the messages shown and the rows written. importFile() registers a shell
 * action that fills the path, presses import and closes the dialog. It then opens the dialog,
 * which returns once that close happens. The tests cover a good row beside a bad one, a second
 * import of the same file, a numeric barcode cell, and refused paths and layouts.
 */
package com.peldadex.mtbp.retail.client.dialog;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.query;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;

/** Excel import of products (UploadFileDialog): rows saved, bad rows counted, wrong files refused. */
class UploadFileDialogTest {

	/**
	 * The title row of the template, fifteen columns; data rows give values in this column order,
	 * so index 0 is the barcode, 8 the purchase price and 9 the sale price.
	 */
	private static final String[] TITLES = { "条形码", "商品名称", "品牌", "库存", "单位", "规格", "供应商", "类别", "进价", "零售价",
			"生产日期", "保质期", "保质期单位", "到期日期", "备注" };

	@TempDir
	Path dir;

	@BeforeEach
	void signIn() throws Exception {
		TestSupport.signIn();
		MESSAGES.clear();
	}

	/** An .xls in the template layout: a title row, then the rows (text cells for strings, numeric cells for numbers). */
	private String xls(String name, Object[]... rows) throws Exception {
		// The workbook is closed by try-with-resources after it has been written to disk.
		try (HSSFWorkbook book = new HSSFWorkbook()) {
			HSSFRow title = book.createSheet().createRow(0);
			for (int i = 0; i < TITLES.length; i++) {
				title.createCell(i).setCellValue(TITLES[i]);
			}
			for (int r = 0; r < rows.length; r++) {
				HSSFRow row = book.getSheetAt(0).createRow(r + 1);
				for (int i = 0; i < rows[r].length; i++) {
					// Numbers become numeric cells holding a double, so a long barcode is stored
					// as a number; null values leave the cell absent.
					if (rows[r][i] instanceof Number) {
						row.createCell(i).setCellValue(((Number) rows[r][i]).doubleValue());
					} else if (rows[r][i] != null) {
						row.createCell(i).setCellValue((String) rows[r][i]);
					}
				}
			}
			File file = new File(dir.toFile(), name);
			try (FileOutputStream out = new FileOutputStream(file)) {
				book.write(out);
			}
			return file.getPath();
		}
	}

	/** Opens the dialog, puts the path in and presses import; returns the messages shown. */
	private List<String> importFile(final String path) {
		// Returns the shared MESSAGES list itself, so a later call clears what an earlier call
		// returned.
		MESSAGES.clear();
		final UploadFileDialog dialog = new UploadFileDialog(Display.getDefault());
		// The dialog is recognised by its title text.
		TestSupport.onShell(s -> s.getText().equals(PropertiesUtil.getString("UploadFileDialog.shellText")), s -> {
			try {
				((Text) get(dialog, "excelPath")).setText(path);
				TestSupport.click((Button) get(dialog, "importFileButton"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				// Closed in finally so open() returns even when filling the path fails.
				s.close();
			}
		});
		dialog.open();
		return MESSAGES;
	}

	@Test
	void importsRowsAndAddsStockOnASecondImport() throws Exception {
		// The second row has a 17-digit barcode and an empty name, and leaves columns 5 to 7
		// empty.
		String file = xls("products.xls",
				new Object[] { "6990009300011", "九号导入茶", "九号导入牌", 10, "九号盒", "500g", "九号茶厂", "九号导入类", 8.5, 12 },
				new Object[] { "69900093000280000", "", "九号导入牌", 3, "九号盒", null, null, null, 1, 2 });
		// the bad row fails two checks (barcode too long, no name) and counts once
		assertTrue(importFile(file).get(0).startsWith("成功导入：1条。失败导入：1条"), MESSAGES.toString());
		// The joins check that the brand, category, unit, stock and price rows were created and
		// linked to the product.
		List<Map<String, Object>> rows = query("SELECT p.PRODUCT_ID, p.STORE_BARCODE, p.SPECIFICATION, b.BRAND_NAME, c.CATEGORY_NAME,"
				+ " u.UNIT_NAME, i.INVENTORY_COUNT, pp.LATEST_PURCHASE_PRICE, pp.LATEST_SALE_PRICE FROM MT_RB_PRODUCT p"
				+ " JOIN MT_RB_BRAND b ON b.BRAND_ID = p.BRAND_ID JOIN MT_RB_CATEGORY c ON c.CATEGORY_ID = p.CATEGORY_ID"
				+ " JOIN MT_RB_UNITS u ON u.UNIT_ID = p.UNIT_ID JOIN MT_RB_INVENTORY i ON i.PRODUCT_ID = p.PRODUCT_ID"
				+ " JOIN MT_RB_PRODUCT_PRICE pp ON pp.PRODUCT_ID = p.PRODUCT_ID WHERE p.BARCODE = '6990009300011'");
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		assertEquals("6990009300011", row.get("STORE_BARCODE"));
		assertEquals("500g", row.get("SPECIFICATION"));
		assertEquals("九号导入牌", row.get("BRAND_NAME"));
		assertEquals("九号导入类", row.get("CATEGORY_NAME"));
		assertEquals("九号盒", row.get("UNIT_NAME"));
		assertEquals(10, row.get("INVENTORY_COUNT"));
		// Prices come back as BigDecimal with two places, so 8.5 reads as 8.50.
		assertEquals(new BigDecimal("8.50"), row.get("LATEST_PURCHASE_PRICE"));
		assertEquals(new BigDecimal("12.00"), row.get("LATEST_SALE_PRICE"));
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_SUPPLIER WHERE SUPPLIER_NAME = '九号茶厂'"));
		// No part of the bad row was stored.
		assertEquals(0, value("SELECT COUNT(*) FROM MT_RB_PRODUCT WHERE BARCODE LIKE '69900093000280%'"));
		String entries = "SELECT ENTER_MODE, ENTER_COUNT, ENTER_PRICE FROM MT_RB_ENTER_STOCK WHERE PRODUCT_ID = " + row.get("PRODUCT_ID");
		// One stock entry, mode 1, with the imported count and purchase price.
		assertEquals("[{ENTER_MODE=1, ENTER_COUNT=10, ENTER_PRICE=8.50}]", query(entries).toString());

		// the same file again: the product is updated, its stock added, nothing new created
		assertTrue(importFile(file).get(0).startsWith("成功导入：1条。失败导入：1条"), MESSAGES.toString());
		// The second import adds a second stock entry.
		assertEquals(2, query(entries).size());
		// Stock 10 plus 10 gives 20.
		assertEquals(20, value("SELECT INVENTORY_COUNT FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + row.get("PRODUCT_ID")));
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_PRODUCT WHERE BARCODE = '6990009300011'"));
		// Brand and category are reused by name, not created again.
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_BRAND WHERE BRAND_NAME = '九号导入牌'"));
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_CATEGORY WHERE CATEGORY_NAME = '九号导入类'"));
	}

	@Test
	void numericBarcodeCellImportsWholeAndItsRepeatedRowAddsStock() throws Exception {
		String file = xls("numeric.xls",
				new Object[] { 6990009300042L, "九号数字码", "九号导入牌", 4, "九号盒", null, null, null, 1, 2 },
				new Object[] { 6990009300042L, "九号数字码", "九号导入牌", 6, "九号盒", null, null, null, 1, 2 });
		// Both rows succeed: the second row of the same barcode adds its stock, 4 + 6 = 10, and
		// the numeric cell matches the barcode written as whole digits.
		assertEquals(List.of("成功导入：2条。"), importFile(file));
		assertEquals(10, value("SELECT i.INVENTORY_COUNT FROM MT_RB_INVENTORY i JOIN MT_RB_PRODUCT p ON p.PRODUCT_ID = i.PRODUCT_ID"
				+ " WHERE p.BARCODE = '6990009300042'"));
	}

	@Test
	void wrongFileOrLayoutIsRefused() throws Exception {
		// An empty path is refused first. Next comes a .xlsx path, which is never created. Last is
		// a file holding only the title row.
		assertEquals(List.of(PropertiesUtil.getString("UploadFileDialog.selectImportFile")), importFile(""));
		assertEquals(List.of(PropertiesUtil.getString("UploadFileDialog.fileFormatError")), importFile(dir + "/products.xlsx"));
		assertEquals(List.of(PropertiesUtil.getString("UploadFileDialog.modelFormatError")), importFile(xls("empty.xls")));
	}
}
