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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.view.ProductsDetailView;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Brands, categories and units: the managers opened from a product's edit dialog (search, add, pick, delete). */
class PickerDialogsTest {

	private Shell shell;

	@BeforeEach
	void open() throws Exception {
		TestSupport.signIn();
		TestSupport.answer = SWT.YES;
		MESSAGES.clear();
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/** Runs action on the next dialog of that class to open, then closes it if still open. */
	private static void when(Class<?> type, Consumer<Object> action) {
		onDialog(s -> {
			try {
				return type.isInstance(TestSupport.dialogOf(s));
			} catch (Exception e) {
				return false;
			}
		}, s -> {
			try {
				action.accept(TestSupport.dialogOf(s));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static Object field(Object dialog, String name) {
		try {
			return get(dialog, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void press(Object dialog, String name, int type) {
		((Button) field(dialog, name)).notifyListeners(type, new Event());
	}

	/** The manager's table: the rows' names (column 2). */
	private static List<String> names(Object manager) {
		List<String> names = new ArrayList<String>();
		for (TableItem item : ((CheckableTablePanel) field(manager, "tableViewer")).getTable().getItems()) {
			names.add(item.getText(2));
		}
		return names;
	}

	private static TableItem row(Object manager, String name) {
		Table table = ((CheckableTablePanel) field(manager, "tableViewer")).getTable();
		for (TableItem item : table.getItems()) {
			if (item.getText(2).equals(name)) {
				return item;
			}
		}
		throw new IllegalStateException(name + " not listed");
	}

	/**
	 * In an open manager: adds name with the add dialog (first refused as a duplicate of taken), searches by filter
	 * and double-clicks name to pick it.
	 */
	private static void addAndPick(Object manager, String addButton, Class<?> addType, String nameText, String taken,
			String name, String filter, List<String> seen) {
		when(addType, add -> {
			((Text) field(add, nameText)).setText(taken);
			TestSupport.click((Button) field(add, "okButton"));
			((Text) field(add, nameText)).setText(name);
			TestSupport.click((Button) field(add, "okButton"));
		});
		TestSupport.click((Button) field(manager, addButton));
		((Text) field(manager, nameText)).setText(filter);
		press(manager, "btnSearchButton", SWT.MouseDown);
		seen.addAll(names(manager));
		Table table = ((CheckableTablePanel) field(manager, "tableViewer")).getTable();
		table.setSelection(row(manager, name));
		table.notifyListeners(SWT.DefaultSelection, new Event());
	}

	@Test
	void brandCategoryAndUnitAddedInTheManagersArePickedForAProduct() throws Exception {
		String code = code(), n = code.substring(3);
		long id = product(code, "H10挑选", "3.00", "1.00", null);
		execute("INSERT INTO MT_RB_BRAND (BRAND_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('H10旧牌" + n + "', 1001, 2, '0')");
		execute("INSERT INTO MT_RB_CATEGORY (CATEGORY_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('H10旧类" + n + "', 1001, 2, '0')");
		execute("INSERT INTO MT_RB_UNITS (UNIT_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('H10旧位" + n + "', 1001, 2, '0')");
		ProductsDetailView view = new ProductsDetailView(shell);
		((Text) get(view, "productBarCodeText")).setText(code);
		TestSupport.call(view, "searchResult", 1);
		Table products = ((PagedTableComposite) get(view, "tableViewer")).getTable();
		List<String> seen = new ArrayList<String>();
		List<String> shown = new ArrayList<String>();
		when(ModifyProductDialog.class, modify -> {
			when(BrandDialog.class, brands -> addAndPick(brands, "btnNewButton", AddBrandDialog.class, "brandNameText",
					"H10旧牌" + n, "H10新牌" + n + "x", n, seen));
			TestSupport.click((Button) field(modify, "brandButton"));
			when(CategoryDialog.class, categories -> addAndPick(categories, "addButton", AddCategoryDialog.class,
					"categoryNameText", "H10旧类" + n, "H10新类" + n + "x", n, seen));
			TestSupport.click((Button) field(modify, "categoryButton"));
			when(UnitsDialog.class, units -> addAndPick(units, "addNewButton", AddUnitsDialog.class, "unitsNameText",
					"H10旧位" + n, "H10新位" + n + "x", n, seen));
			TestSupport.click((Button) field(modify, "unitsButton"));
			for (String text : new String[] { "brandText", "categoryText", "unitsText" }) {
				shown.add(((Text) field(modify, text)).getText());
			}
			TestSupport.click((Button) field(modify, "okButton"));
		});
		products.setSelection(0);
		products.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(List.of("H10新牌" + n + "x", "H10新类" + n + "x", "H10新位" + n + "x"), shown, MESSAGES.toString());
		// each manager lists the new name next to the older one it was searched with
		assertEquals(List.of("H10旧牌" + n, "H10新牌" + n + "x", "H10旧类" + n, "H10新类" + n + "x", "H10旧位" + n,
				"H10新位" + n + "x"), seen);
		assertEquals(List.of(PropertiesUtil.getString("BrandDialog.brandAlreadyExist"),
				PropertiesUtil.getString("CategoryDialog.categoryAlreadyExist"),
				PropertiesUtil.getString("UnitsDialog.unit.alreadyExist")), MESSAGES.subList(0, 3));
		assertEquals("H10新牌" + n + "x|H10新类" + n + "x|H10新位" + n + "x", value("SELECT b.BRAND_NAME || '|' || c.CATEGORY_NAME"
				+ " || '|' || u.UNIT_NAME FROM MT_RB_PRODUCT p JOIN MT_RB_BRAND b ON b.BRAND_ID = p.BRAND_ID JOIN MT_RB_CATEGORY c"
				+ " ON c.CATEGORY_ID = p.CATEGORY_ID JOIN MT_RB_UNITS u ON u.UNIT_ID = p.UNIT_ID WHERE p.PRODUCT_ID = " + id));
		assertEquals(2, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.INSERT
				+ " AND (OPERATE_CONTENT = '新增品牌（H10新牌" + n + "x）信息' OR OPERATE_CONTENT = '新增商品类别（H10新类" + n + "x）信息')"));
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.UNITS
				+ " AND OPERATE_CONTENT = '新增设计单位（H10新位" + n + "x）信息'"));
		// the product list shows the new brand and category
		TestSupport.call(view, "searchResult", 1);
		String listed = "";
		for (int i = 0; i < products.getColumnCount(); i++) {
			listed += products.getItem(0).getText(i) + "|";
		}
		assertTrue(listed.contains("|H10新牌" + n + "x|") && listed.contains("|H10新类" + n + "x|"), listed);
	}

	@Test
	void deleteIsNotRefusedForNamesInUseBrandsAndUnitsAreKeptCategoriesRemoved() throws Exception {
		String code = code(), n = code.substring(3);
		long id = product(code, "H10删除", "3.00", "1.00", null);
		String brand = "H10删牌" + n, category = "H10删类" + n, unit = "H10删位" + n;
		execute("INSERT INTO MT_RB_BRAND (BRAND_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('" + brand + "', 1001, 2, '0')");
		execute("INSERT INTO MT_RB_CATEGORY (CATEGORY_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('" + category + "', 1001, 2, '0')");
		execute("INSERT INTO MT_RB_UNITS (UNIT_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('" + unit + "', 1001, 2, '0')");
		execute("UPDATE MT_RB_PRODUCT SET BRAND_ID = (SELECT BRAND_ID FROM MT_RB_BRAND WHERE BRAND_NAME = '" + brand + "'),"
				+ " CATEGORY_ID = (SELECT CATEGORY_ID FROM MT_RB_CATEGORY WHERE CATEGORY_NAME = '" + category + "'),"
				+ " UNIT_ID = (SELECT UNIT_ID FROM MT_RB_UNITS WHERE UNIT_NAME = '" + unit + "') WHERE PRODUCT_ID = " + id);
		List<String> after = new ArrayList<String>();
		Consumer<Object> delete = manager -> {
			String name = names(manager).get(0);
			row(manager, name).setChecked(true);
			press(manager, "deleteButton", SWT.MouseDown);
			after.addAll(names(manager));
		};
		when(BrandDialog.class, m -> {
			((Text) field(m, "brandNameText")).setText(brand);
			press(m, "btnSearchButton", SWT.MouseDown);
			delete.accept(m);
		});
		assertEquals(1, new BrandDialog(shell).open().length);
		when(CategoryDialog.class, m -> {
			((Text) field(m, "categoryNameText")).setText(category);
			press(m, "btnSearchButton", SWT.MouseDown);
			delete.accept(m);
		});
		new CategoryDialog(shell).open();
		when(UnitsDialog.class, m -> {
			((Text) field(m, "unitsNameText")).setText(unit);
			press(m, "btnSearchButton", SWT.MouseDown);
			delete.accept(m);
		});
		new UnitsDialog(shell).open();
		assertEquals(List.of(), after, MESSAGES.toString());
		assertEquals("1", value("SELECT DEL_FLAG FROM MT_RB_BRAND WHERE BRAND_NAME = '" + brand + "'"));
		assertEquals(0, value("SELECT COUNT(*) FROM MT_RB_CATEGORY WHERE CATEGORY_NAME = '" + category + "'"));
		assertEquals("1", value("SELECT DEL_FLAG FROM MT_RB_UNITS WHERE UNIT_NAME = '" + unit + "'"));
		assertEquals(1, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.DELETE_UNIT
				+ " AND OPERATE_CONTENT = '删除设计单位(" + unit + ")'"));
		assertEquals(2, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.DELETE
				+ " AND (OPERATE_CONTENT = '删除 品牌(" + brand + ")' OR OPERATE_CONTENT = '删除商品类别 (" + category + ")')"));
		// the product keeps its ids: the deleted brand's name still shows with it, the category's is gone
		assertEquals(brand + "|", value("SELECT COALESCE(b.BRAND_NAME, '') || '|' || COALESCE(c.CATEGORY_NAME, '') FROM MT_RB_PRODUCT p"
				+ " LEFT JOIN MT_RB_BRAND b ON b.BRAND_ID = p.BRAND_ID LEFT JOIN MT_RB_CATEGORY c ON c.CATEGORY_ID = p.CATEGORY_ID"
				+ " WHERE p.PRODUCT_ID = " + id));
	}
}
