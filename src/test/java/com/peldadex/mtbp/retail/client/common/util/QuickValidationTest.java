package com.peldadex.mtbp.retail.client.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldadex.mtbp.retail.client.dialog.AddItemsDiglog;
import com.peldadex.mtbp.retail.client.dialog.ManageUserDialog;
import com.peldadex.mtbp.retail.client.dialog.RemindConfigDialog;
import com.peldadex.mtbp.retail.client.dialog.SupplierManageDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The check the dialogs run before saving: CommonUtil.validate(dialog, null) reads the dialog's
 * MTBPClientValidator fields, QuickValidation runs the named rule classes and marks the input's
 * CLabel. The dialogs are built as the program builds them; their annotated Texts are put in the
 * fields as open() would (open() itself needs the database).
 */
class QuickValidationTest {

	private static Shell shell;

	@BeforeAll
	static void createShell() {
		shell = new Shell(Display.getDefault());
	}

	@AfterAll
	static void disposeShell() {
		shell.dispose();
	}

	/**
	 * Fills the annotated Texts from good, except field, which gets bad, runs the dialog's check
	 * and returns the inputs whose labels show an error.
	 */
	private static Set<String> failing(Object dialog, Map<String, String> good, String field, String bad)
			throws Exception {
		QuickValidation.labels.clear();
		Map<String, CLabel> labels = new HashMap<String, CLabel>();
		for (Field f : dialog.getClass().getDeclaredFields()) {
			MTBPClientValidator v = f.getAnnotation(MTBPClientValidator.class);
			if (v != null) {
				Text text = new Text(shell, SWT.BORDER);
				text.setText(f.getName().equals(field) ? bad : good.getOrDefault(f.getName(), ""));
				f.setAccessible(true);
				f.set(dialog, text);
				labels.put(v.input(), new CLabel(shell, SWT.NONE));
			}
		}
		QuickValidation.labels.putAll(labels);
		boolean passed = CommonUtil.validate(dialog, null);
		Set<String> failing = new TreeSet<String>();
		labels.forEach((input, label) -> {
			if (label.getImage() != null) {
				failing.add(input + ": " + label.getToolTipText());
			}
		});
		assertEquals(failing.isEmpty(), passed);
		return failing;
	}

	private static void assertRule(Object dialog, Map<String, String> good, String field, String bad,
			String message) throws Exception {
		assertEquals(Set.of(), failing(dialog, good, null, null), "all good values pass");
		assertEquals(Set.of(field + ": " + message), failing(dialog, good, field, bad), field + " = " + bad);
	}

	@Test
	void textRules() throws Exception {
		ManageUserDialog dialog = new ManageUserDialog(shell);
		Map<String, String> good = Map.of("loginNameText", "admin", "loginPasswordText", "secret",
				"loginPasswordForCheckText", "secret", "userNameText", "王五");
		assertRule(dialog, good, "loginNameText", " ", "登录名不能为空！");
		assertRule(dialog, good, "userNameText", "x".repeat(51), "姓名的最大长度为50, 当前长度为51！");
		assertRule(dialog, good, "commentText", "x".repeat(257), "备注的最大长度为256, 当前长度为257！");
	}

	@Test
	void numberRules() throws Exception {
		AddItemsDiglog item = new AddItemsDiglog(shell);
		Map<String, String> goodItem = Map.of("tProductName", "矿泉水", "retailPriceText", "2.50");
		assertRule(item, goodItem, "retailPriceText", "2.505", "零售价只能输入有效金额（最多两位小数）！");
		assertRule(item, goodItem, "retailPriceText", "0.00", "零售价不能小于0.01！");

		RemindConfigDialog remind = new RemindConfigDialog(shell);
		Map<String, String> goodRemind = Map.of("textStock", "1", "textShelfLife", "99");
		assertRule(remind, goodRemind, "textStock", "0", "库存数量只能输入大于0的整数！");
		assertRule(remind, goodRemind, "textShelfLife", "100", "保质期天数不能大于99！");
		// A field whose label is set to null (its checkbox is off) is not checked.
		failing(remind, goodRemind, "textStock", "0");
		QuickValidation.validationMap.put("textStock", null);
		assertTrue(CommonUtil.validate(remind, null));

		// The quantity of ProductsAddView and the discount of ProductsSpecialView, views that need
		// the database to be built, with their annotations as they are there.
		Object viewFields = new Object() {
			@MTBPClientValidator(value = "tProductNums,数量,required validate_integer ", input = "tProductNums", display = "icon")
			Text tProductNums;
			@MTBPClientValidator(value="productDiscount,商品折扣率,required validate_number",input="productDiscount")
			private Text productDiscount;
		};
		Map<String, String> goodView = Map.of("tProductNums", "-2", "productDiscount", "0.85");
		assertRule(viewFields, goodView, "tProductNums", "1.5", "数量只能输入整数！");
		assertRule(viewFields, goodView, "productDiscount", "八五折", "商品折扣率只能输入数字！");
	}

	@Test
	void contactRules() throws Exception {
		SupplierManageDialog dialog = new SupplierManageDialog(shell, 1);
		Map<String, String> good = new HashMap<String, String>();
		good.put("supplierNameText", "华联超市");
		good.put("contactPersonText", "张三");
		good.put("contactyphoneText", "010-12345678");
		good.put("mobilenoText", "13800138000");
		good.put("faxnoText", "0571-87654321");
		good.put("qqnoText", "12345678");
		good.put("mailText", "shop@example.com");
		good.put("websiteText", "http://www.example.com");
		good.put("accountIdText", "AB12345678");
		assertRule(dialog, good, "contactyphoneText", "12-34", "联系电话只能输入有效的电话号码！");
		assertRule(dialog, good, "mobilenoText", "2380013800", "手机号只能输入11位手机号码！");
		assertRule(dialog, good, "faxnoText", "fax", "传真号只能输入有效的传真号码！");
		assertRule(dialog, good, "qqnoText", "0123", "QQ号只能输入有效的QQ号码！");
		assertRule(dialog, good, "mailText", "shop.example.com", "邮箱只能输入有效的邮箱地址！");
		assertRule(dialog, good, "websiteText", "www example", "网址只能输入有效的网址！");
		assertRule(dialog, good, "accountIdText", "AB-123", "帐户号只能输入英文字母或数字！");
	}
}
