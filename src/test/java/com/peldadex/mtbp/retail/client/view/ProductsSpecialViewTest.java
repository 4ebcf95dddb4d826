/*
 * Tests batch specials in ProductsSpecialView. It creates a unique category with two products and
 * one product outside it, using the helpers of ProductSpecialDialogTest, and sets shop settings
 * for the run. A non-numeric rate is refused, and a rate of 80 applied to all checked rows prices
 * each at 80% of its sale price. The specials filter then lists those products, and after the
 * settings are reset the till price of each is checked.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.execute;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.code;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.product;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.settings;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.tillPrice;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Batch specials (the part ProductsSpecialView): search by category, check rows, a discount rate, "setSpecial". */
class ProductsSpecialViewTest {

	@Test
	void checkedProductsOfTheCategoryGetThePercentageOfTheirPriceAtTheTill() throws Exception {
		TestSupport.signIn();
		// code() makes the category name unique, so the category search lists only this test's
		// products.
		String category = "H10类" + code();
		execute("INSERT INTO MT_RB_CATEGORY (CATEGORY_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('" + category + "', 1001, 2, '0')");
		Long categoryId = ((Number) value("SELECT CATEGORY_ID FROM MT_RB_CATEGORY WHERE CATEGORY_NAME = '" + category + "'")).longValue();
		String a = code(), b = code();
		long idA = product(a, "H10批量甲", "12.35", "5.00", categoryId);
		long idB = product(b, "H10批量乙", "20.00", "9.00", categoryId);
		// Created with no category, so the category search leaves it out and it stays without a
		// special.
		long other = product(code(), "H10批量外", "8.00", "3.00", null);
		// These settings apply only during the test; finally resets them with nulls.
		settings("1", "0", "0");
		Shell shell = new Shell(Display.getDefault());
		try {
			ProductsSpecialView view = new ProductsSpecialView(shell);
			((SearchListCombo) get(view, "categoryCombo")).setSelectValue(category);
			TestSupport.actionButton(shell, "search").notifyListeners(SWT.MouseDown, new Event());
			// Before setting, both rows show 否 with a special price of 0.00.
			assertEquals(List.of("H10批量甲|否|0.00", "H10批量乙|否|0.00"), rows(view));

			// not a number: the rate is refused and nothing changes
			((Text) get(view, "productDiscount")).setText("8折");
			((PagedTableComposite) get(view, "tableViewer")).allCheck();
			// The rate "8折" is refused: the error label shows the discount error and
			// ENABLE_SPECIALS stays "0".
			TestSupport.actionButton(shell, "setSpecial").notifyListeners(SWT.MouseDown, new Event());
			assertEquals(PropertiesUtil.getString("ProductsSpecialView.discountPriceError"),
					((ErrorMessageLabel) get(view, "errorMsgLable")).getLabel().getText());
			assertEquals("0", value("SELECT ENABLE_SPECIALS FROM MT_RB_PRODUCT_PRICE WHERE PRODUCT_ID = " + idA));

			((Text) get(view, "productDiscount")).setText("80");
			((PagedTableComposite) get(view, "tableViewer")).allCheck();
			// Rows are checked again before applying rate 80.
			TestSupport.actionButton(shell, "setSpecial").notifyListeners(SWT.MouseDown, new Event());
			// 12.35 × 80% = 9.88 and 16.00, at the shop's one decimal place
			assertEquals(List.of("H10批量甲|是|9.90", "H10批量乙|是|16.00"), rows(view), MESSAGES.toString());
			// The product outside the category was never listed or checked, so it stays without a
			// special.
			assertEquals("0", value("SELECT ENABLE_SPECIALS FROM MT_RB_PRODUCT_PRICE WHERE PRODUCT_ID = " + other));
			// The log states the special price without the trailing zero, as 9.9元.
			assertEquals("通过批量设置商品【H10批量甲】(商品ID:" + idA + ") 9.9元出售",
					value("SELECT OPERATE_CONTENT FROM MT_RB_OPERATE_LOG WHERE OPERATE_CONTENT LIKE '%(商品ID:" + idA + ")%'"));
			// the "special goods" filter lists them
			((SearchListCombo) get(view, "categoryCombo")).setSelectValue("");
			((org.eclipse.swt.widgets.Button) get(view, "specials")).setSelection(true);
			((Text) get(view, "productNameText")).setText("H10批量");
			// With the category cleared, the specials box ticked and the name prefix typed, only
			// the two specials are listed.
			TestSupport.actionButton(shell, "search").notifyListeners(SWT.MouseDown, new Event());
			assertEquals(List.of("H10批量甲|是|9.90", "H10批量乙|是|16.00"), rows(view));
		} finally {
			// The shell is disposed and the settings reset even if an assertion fails, so other
			// tests start from the defaults.
			shell.dispose();
			settings(null, null, null);
		}
		// The till price is read after the settings are reset and still shows the special prices.
		assertEquals("1|9.90", tillPrice(a));
		assertEquals("1|16.00", tillPrice(b));
	}

	/** name|是否启用|特价 of the listed rows. */
	private static List<String> rows(ProductsSpecialView view) throws Exception {
		// Joins columns 2, 6 and 7 of each row, in table order.
		List<String> rows = new ArrayList<String>();
		for (TableItem item : ((PagedTableComposite) get(view, "tableViewer")).getTable().getItems()) {
			rows.add(item.getText(2) + "|" + item.getText(6) + "|" + item.getText(7));
		}
		return rows;
	}
}
