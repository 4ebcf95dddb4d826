/*
 * Exercises the brand, category and unit managers that ModifyProductDialog opens, driving all
 * three with the same steps from the MANAGERS rows. Dialog handlers are set up with when for the
 * matching dialog class. The first test sets up a nested chain (edit dialog, manager, add dialog)
 * and only then opens the edit dialog by double-clicking the product row. The second test deletes
 * a name that a product uses and checks which rows are left in the database.
 */
package com.peldadex.mtbp.retail.client.dialog;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.execute;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.code;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.onDialog;
import static com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialogTest.product;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.view.ProductsDetailView;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Brands, categories and units: the managers opened from a product's edit dialog (search, add, pick, delete). */
class PickerDialogsTest {

	/** manager, add dialog, its add button, name field, table, column prefix, edit dialog's button and text, word */
	private static final Object[][] MANAGERS = {
			{ BrandDialog.class, AddBrandDialog.class, "btnNewButton", "brandNameText", "MT_RB_BRAND", "BRAND", "brandButton",
					"brandText", "牌" },
			{ CategoryDialog.class, AddCategoryDialog.class, "addButton", "categoryNameText", "MT_RB_CATEGORY", "CATEGORY",
					"categoryButton", "categoryText", "类" },
			{ UnitsDialog.class, AddUnitsDialog.class, "addNewButton", "unitsNameText", "MT_RB_UNITS", "UNIT", "unitsButton",
					"unitsText", "位" } };

	/**
	 * Casts a MANAGERS cell to its dialog class and hands it to onDialog together with the action.
	 */
	private static void when(Object type, Consumer<Object> action) {
		onDialog((Class<?>) type, action);
	}

	private static Object field(Object dialog, Object name) {
		return ProductSpecialDialogTest.field(dialog, (String) name);
	}

	private static Table table(Object manager) {
		return ((CheckableTablePanel) field(manager, "tableViewer")).getTable();
	}

	/** Searches by the name field's text; returns the names listed. */
	private static List<String> search(Object manager, Object nameText, String text) {
		((Text) field(manager, nameText)).setText(text);
		((Button) field(manager, "btnSearchButton")).notifyListeners(SWT.MouseDown, new Event());
		// Names are read from column 2 of each listed row.
		List<String> names = new ArrayList<String>();
		for (TableItem item : table(manager).getItems()) {
			names.add(item.getText(2));
		}
		return names;
	}

	/**
	 * Returns the first row whose column 2 equals name and throws if there is none, so a step on a
	 * missing name fails at once.
	 */
	private static TableItem row(Object manager, String name) {
		for (TableItem item : table(manager).getItems()) {
			if (item.getText(2).equals(name)) {
				return item;
			}
		}
		throw new IllegalStateException(name + " not listed");
	}

	/**
	 * The column comes from the prefix, so BRAND gives BRAND_NAME in MT_RB_BRAND, with business
	 * 1001, shop 2 and DEL_FLAG '0'.
	 */
	private static void insert(Object[] m, String name) throws Exception {
		execute("INSERT INTO " + m[4] + " (" + m[5] + "_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('" + name + "', 1001, 2, '0')");
	}

	@Test
	void namesAddedInTheManagersOfTheEditDialogArePickedForTheProduct() throws Exception {
		TestSupport.signIn();
		MESSAGES.clear();
		// n is the code without its first four characters; it ends every name made here, so a
		// search by n finds them.
		String code = code(), n = code.substring(4);
		long id = product(code, "H10挑选", "3.00", "1.00", null);
		Shell shell = new Shell(Display.getDefault());
		ProductsDetailView view = new ProductsDetailView(shell);
		((Text) get(view, "productBarCodeText")).setText(code);
		TestSupport.call(view, "searchResult", 1);
		List<String> seen = new ArrayList<String>(), shown = new ArrayList<String>(), expected = new ArrayList<String>();
		when(ModifyProductDialog.class, modify -> {
			for (Object[] m : MANAGERS) {
				when(m[0], manager -> {
					// a name taken is refused, a new one is added, found and double-clicked
					when(m[1], add -> {
						// The 旧 name is inserted before the edit dialog opens, so its OK is
						// refused with the manager's already-exist message; the 新 name is then
						// added.
						for (String name : new String[] { "H10旧" + m[8] + n, "H10新" + m[8] + n }) {
							((Text) field(add, m[3])).setText(name);
							TestSupport.click((Button) field(add, "okButton"));
						}
					});
					TestSupport.click((Button) field(manager, m[2]));
					seen.addAll(search(manager, m[3], n));
					table(manager).setSelection(row(manager, "H10新" + m[8] + n));
					// Double-clicking the 新 row picks it for the edit dialog, whose text field is
					// then read into shown.
					table(manager).notifyListeners(SWT.DefaultSelection, new Event());
				});
				TestSupport.click((Button) field(modify, m[6]));
				shown.add(((Text) field(modify, m[7])).getText());
			}
			TestSupport.click((Button) field(modify, "okButton"));
		});
		// These inserts run after the handlers are set up but before the double-click below opens
		// the edit dialog, so the 旧 names already exist when the add dialogs try them.
		for (Object[] m : MANAGERS) {
			insert(m, "H10旧" + m[8] + n);
			expected.add("H10新" + m[8] + n);
		}
		Table products = ((PagedTableComposite) get(view, "tableViewer")).getTable();
		products.setSelection(0);
		products.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(expected, shown, MESSAGES.toString());
		// search returns the listed names in table order, old before new, for each manager in
		// MANAGERS order.
		assertEquals(List.of("H10旧牌" + n, "H10新牌" + n, "H10旧类" + n, "H10新类" + n, "H10旧位" + n, "H10新位" + n), seen);
		// The first three messages must be the refusals, in manager order; any later messages are
		// not checked.
		assertEquals(List.of(PropertiesUtil.getString("BrandDialog.brandAlreadyExist"),
				PropertiesUtil.getString("CategoryDialog.categoryAlreadyExist"),
				PropertiesUtil.getString("UnitsDialog.unit.alreadyExist")), MESSAGES.subList(0, 3));
		// Joins the product to its brand, category and unit rows, so each id must now point at the
		// 新 name.
		assertEquals(String.join("|", expected), value("SELECT b.BRAND_NAME || '|' || c.CATEGORY_NAME || '|' || u.UNIT_NAME"
				+ " FROM MT_RB_PRODUCT p JOIN MT_RB_BRAND b ON b.BRAND_ID = p.BRAND_ID JOIN MT_RB_CATEGORY c"
				+ " ON c.CATEGORY_ID = p.CATEGORY_ID JOIN MT_RB_UNITS u ON u.UNIT_ID = p.UNIT_ID WHERE p.PRODUCT_ID = " + id));
		// the product list shows the category
		TestSupport.call(view, "searchResult", 1);
		// After a fresh search, column 4 of the product list holds the category name.
		assertEquals("H10新类" + n, products.getItem(0).getText(4));
		shell.dispose();
	}

	@Test
	void deleteIsNotRefusedForNamesInUseBrandsAndUnitsAreFlaggedCategoriesRemoved() throws Exception {
		TestSupport.signIn();
		String code = code(), n = code.substring(4);
		long id = product(code, "H10删除", "3.00", "1.00", null);
		Shell shell = new Shell(Display.getDefault());
		List<String> after = new ArrayList<String>();
		for (Object[] m : MANAGERS) {
			String name = "H10删" + m[8] + n;
			insert(m, name);
			// Points the product's id column at the inserted row, so the name about to be deleted
			// is in use.
			execute("UPDATE MT_RB_PRODUCT SET " + m[5] + "_ID = (SELECT " + m[5] + "_ID FROM " + m[4] + " WHERE " + m[5]
					+ "_NAME = '" + name + "') WHERE PRODUCT_ID = " + id);
			when(m[0], manager -> {
				search(manager, m[3], name);
				row(manager, name).setChecked(true);
				((Button) field(manager, "deleteButton")).notifyListeners(SWT.MouseDown, new Event());
				// A search after the delete must list nothing, so after stays empty.
				after.addAll(search(manager, m[3], name));
			});
			// Each manager is built by reflection through its Shell constructor and then opened;
			// open must return an array of one element.
			Object dialog = ((Class<?>) m[0]).getConstructor(Shell.class).newInstance(shell);
			assertEquals(1, ((String[]) TestSupport.call(dialog, "open")).length);
		}
		shell.dispose();
		assertEquals(List.of(), after, MESSAGES.toString());
		// The brand and unit rows stay with DEL_FLAG '1', while the category row is gone, so the
		// left join below yields null.
		assertEquals("1|1", value("SELECT b.DEL_FLAG || '|' || u.DEL_FLAG FROM MT_RB_PRODUCT p JOIN MT_RB_BRAND b ON b.BRAND_ID"
				+ " = p.BRAND_ID JOIN MT_RB_UNITS u ON u.UNIT_ID = p.UNIT_ID WHERE p.PRODUCT_ID = " + id));
		assertTrue(value("SELECT c.CATEGORY_ID FROM MT_RB_PRODUCT p LEFT JOIN MT_RB_CATEGORY c ON c.CATEGORY_ID = p.CATEGORY_ID"
				+ " WHERE p.PRODUCT_ID = " + id) == null);
	}
}
