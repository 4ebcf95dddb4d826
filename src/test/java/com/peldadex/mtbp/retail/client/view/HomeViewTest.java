/*
 * Builds HomeView on a fresh shell with a dynamic-proxy EPartService that creates plain parts and
 * records each one shown. The first test checks the dashboard's expiry reminders; the second
 * checks that a menu label opens the right part with the right title. The expiry test seeds its
 * products, reminder settings and stock entries with raw SQL. The menu test finds the label by its
 * text and fires a MouseUp at it.
 */
package com.peldadex.mtbp.retail.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRemindSetting;
import com.peldadex.mtbp.retail.client.widgets.ResourceLabel;

/** The home part: the dashboard's daily reminders and its menu opening parts. */
class HomeViewTest {

	/**
	 * Parts passed to showPart, in call order; JUnit makes a new instance, and so a new list, for
	 * each test.
	 */
	private final List<MPart> shown = new ArrayList<MPart>();

	/**
	 * createPart returns a new MPart whose element id is the first argument, and showPart records
	 * its part and returns it. Every other method returns null.
	 */
	private EPartService partService() {
		return (EPartService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EPartService.class },
				(proxy, method, args) -> {
					if (method.getName().equals("createPart")) {
						MPart part = MBasicFactory.INSTANCE.createPart();
						part.setElementId((String) args[0]);
						return part;
					}
					if (method.getName().equals("showPart")) {
						shown.add((MPart) args[0]);
						return args[0];
					}
					return null;
				});
	}

	@Test
	void expiryReminderShowsOnlyWithinTheAlertDays() throws Exception {
		TestSupport.signIn();
		// Both products get a 7-day alert; one expires in 3 days, inside it, and the other in 30,
		// outside it.
		long soon = product("HV-soon", 3, 7);
		long late = product("HV-late", 30, 7);
		Shell shell = new Shell(Display.getDefault());
		new HomeView(shell, partService());
		// The dashboard is taken to be the shell's first child.
		Object dashboard = shell.getChildren()[0];
		@SuppressWarnings("unchecked")
		List<MTRBRemindSetting> reminders = (List<MTRBRemindSetting>) TestSupport.get(dashboard, "allExpiredRemind");
		List<Long> products = new ArrayList<Long>();
		for (MTRBRemindSetting reminder : reminders) {
			products.add(reminder.getProductId());
		}
		assertTrue(products.contains(soon));
		assertTrue(!products.contains(late));
		shell.dispose();
	}

	@Test
	void menuEntryOpensItsPartWithItsTitle() throws Exception {
		TestSupport.signIn();
		Shell shell = new Shell(Display.getDefault());
		new HomeView(shell, partService());
		ResourceLabel entry = find(shell, "商品浏览");
		// A bare MouseUp event is enough to trigger the entry.
		entry.notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event());
		assertEquals(1, shown.size());
		// The shown part must carry this descriptor id and the entry's own text as its label.
		assertEquals("mtbp.client.e4.partdescriptor.productsdetailview", shown.get(0).getElementId());
		assertEquals("商品浏览", shown.get(0).getLabel());
		shell.dispose();
	}

	/**
	 * Depth-first search returning the first ResourceLabel whose text equals the given one
	 * exactly, or null if none does.
	 */
	private static ResourceLabel find(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof ResourceLabel && text.equals(((ResourceLabel) c).getText())) {
				return (ResourceLabel) c;
			}
			if (c instanceof Composite) {
				ResourceLabel found = find((Composite) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A product with a shelf-life reminder and a stock entry expiring in the given days. */
	private static long product(String name, int expiresInDays, int alertDays) throws Exception {
		// The name serves as both barcode and product name, so the new id is then found by
		// barcode.
		TestSupport.execute("INSERT INTO MT_RB_PRODUCT (BARCODE, PRODUCT_NAME, BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES ('"
				+ name + "', '" + name + "', 1001, 2, '0')");
		long id = ((Number) TestSupport.value("SELECT PRODUCT_ID FROM MT_RB_PRODUCT WHERE BARCODE = '" + name + "'")).longValue();
		// Sets the shelf-life alert flag to '1' and its day count to alertDays for the new
		// product.
		TestSupport.execute("INSERT INTO MT_RB_REMIND_SETTING (PRODUCT_ID, STOCK_ALERT, SHELF_LIFE_ALERT, SHELF_LIFE_ALERT_DAY,"
				+ " BUSINESS_ID, SHOP_ID, DEL_FLAG) VALUES (" + id + ", '0', '1', " + alertDays + ", 1001, 2, '0')");
		// EXPIRED_DATE is expiresInDays days after the database's current time, computed with the
		// JDBC TIMESTAMPADD escape.
		TestSupport.execute("INSERT INTO MT_RB_ENTER_STOCK (PRODUCT_ID, ENTER_MODE, ENTER_COUNT, EXPIRED_DATE, BUSINESS_ID,"
				+ " SHOP_ID, DEL_FLAG) VALUES (" + id + ", 1, 5, {fn TIMESTAMPADD(SQL_TSI_DAY, " + expiresInDays
				+ ", CURRENT_TIMESTAMP)}, 1001, 2, '0')");
		return id;
	}
}
