/*
 * Drives PointExchangeView end to end. A member card is read by typing its number and firing
 * Enter, gifts are picked through SelectGiftDialog, and a MouseDown on the exchange button runs
 * the exchange. The tests then check the points shown, local inventory and the operation log. Each
 * dialog step is registered with TestSupport.onDialog before the click that opens the dialog. A
 * failure inside that callback is stored in TestSupport.dialogFailure and rethrown by the test
 * afterwards. A one-time setup makes sure products 1 to 3 exist locally with at least 50 in stock.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.actionButton;
import static com.peldadex.mtbp.retail.client.TestSupport.click;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

/** Member points exchanged for gifts (job 40) in PointExchangeView, against the stand-in's cards and gifts. */
class PointExchangeViewTest {

	private Shell shell;
	private PointExchangeView view;

	/**
	 * The stand-in's gifts are products 1-3, which SelectGiftDialog lists only while they are local products with
	 * stock. A user's install gets the business's products (with the server's ids) by recovery and sync; here they are
	 * written with the program's mappers, the missing ones under those ids, and the identity moved past them.
	 */
	@BeforeAll
	static void giftProducts() throws Exception {
		TestSupport.signIn();
		// openSession(true) auto-commits each mapper call, so no explicit commit follows.
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession(true);
		try {
			for (long id = 1; id <= 3; id++) {
				MTRBProduct product = new MTRBProduct();
				// The id, business and shop are set even for an existing product, since the
				// inventory lookup below is given this same object.
				product.setProductId(id);
				product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
				product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
				// Only a missing product is inserted; an existing one keeps its own name and
				// barcode.
				if (((Number) value("SELECT COUNT(*) FROM MT_RB_PRODUCT WHERE PRODUCT_ID = " + id)).intValue() == 0) {
					product.setProductName("H13礼品" + id);
					product.setBarcode("h13gift" + id);
					product.setInsertData();
					session.getMapper(MTRBProductMapper.class).insert(product);
				}
				MTRBInventoryMapper inventories = session.getMapper(MTRBInventoryMapper.class);
				MTRBInventory inventory = inventories.selectInventoryInfo(product);
				// With no inventory row, one is created with 50. A count below 50 is raised to 50,
				// and a larger count is left as it is.
				if (inventory == null) {
					inventory = new MTRBInventory();
					inventory.setProductId(id);
					inventory.setBusinessId(product.getBusinessId());
					inventory.setShopId(product.getShopId());
					inventory.setInventoryCount(50);
					inventory.setInsertData();
					inventories.insert(inventory);
				} else if (inventory.getInventoryCount() < 50) {
					inventory.setInventoryCount(50);
					inventories.updateByPrimaryKeySelective(inventory);
				}
			}
		} finally {
			session.close();
		}
		// Restarts the identity just past the current maximum id, so later generated product ids
		// skip the ones written explicitly; a maximum of 3 gives 4.
		TestSupport.execute("ALTER TABLE MT_RB_PRODUCT ALTER COLUMN PRODUCT_ID RESTART WITH "
				+ (((Number) value("SELECT MAX(PRODUCT_ID) FROM MT_RB_PRODUCT")).longValue() + 1));
	}

	@BeforeEach
	void openView() throws Exception {
		TestSupport.MESSAGES.clear();
		// Cleared so a failure left by an earlier test is not rethrown in this one.
		TestSupport.dialogFailure = null;
		shell = new Shell(Display.getDefault());
		view = new PointExchangeView(shell);
	}

	@AfterEach
	void closeView() {
		shell.dispose();
	}

	private String text(String field) throws Exception {
		Object widget = get(view, field);
		// The field must be a Text or a Label; anything else fails the cast.
		return widget instanceof Text ? ((Text) widget).getText() : ((Label) widget).getText();
	}

	/** Card number and Enter, as the card reader types it; returns the points shown. */
	private String card(String code) throws Exception {
		Text cardText = (Text) get(view, "memberCodeText");
		cardText.setText(code);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		// The view reacts to KeyUp with keyCode CR, which is what a reader's Enter sends.
		cardText.notifyListeners(SWT.KeyUp, enter);
		return text("cardPointText");
	}

	/** "search" → SelectGiftDialog: ticks the gifts of these names and confirms. */
	private void pickGifts(final String... names) throws Throwable {
		// Registered before the click below that opens the dialog. A row is ticked when its column
		// 2 equals any given name, and rows already ticked stay ticked.
		TestSupport.onDialog("SelectGiftDialog.shellText", (d, s) -> {
			for (TableItem item : ((CheckableTablePanel) get(d, "tableViewer")).getTable().getItems()) {
				for (String name : names) {
					item.setChecked(item.getChecked() || name.equals(item.getText(2)));
				}
			}
			click(actionButton(s, "confirm"));
		});
		click((Button) get(view, "giftSearchBtn"));
		// A failure inside the dialog callback is rethrown here so the test fails on it.
		if (TestSupport.dialogFailure != null) {
			throw TestSupport.dialogFailure;
		}
	}

	private void exchange() throws Throwable {
		Event event = new Event();
		event.button = 1;
		// A MouseDown with button 1 on the quickReturnProduct button starts the exchange.
		actionButton(shell, "quickReturnProduct").notifyListeners(SWT.MouseDown, event);
	}

	private static int stock(long productId) throws Exception {
		// Reads the product's first inventory row by INVENTORY_ID in the current shop.
		return ((Number) value("SELECT INVENTORY_COUNT FROM MT_RB_INVENTORY WHERE PRODUCT_ID = " + productId
				+ " AND SHOP_ID = " + InformationHelperUtil.getCurrentShop().getShopId() + " ORDER BY INVENTORY_ID FETCH FIRST 1 ROW ONLY")).intValue();
	}

	@Test
	void twoGiftsTakeThePointsOnTheServerAndLowerLocalStock() throws Throwable {
		// Card 8800001's starting points, kept to compare after the exchange.
		int points = Integer.parseInt(card("8800001"));
		assertEquals("张三", text("memberNameText"));
		int cups = stock(1);
		int bags = stock(3);
		pickGifts("保温杯", "环保购物袋");
		// popup "modify count" on the bag line: 2 bags
		Table lines = ((CheckableTablePanel) get(view, "tableViewer")).getTable();
		// Selects the bag line, matched on column 1 of the view's table.
		for (int i = 0; i < lines.getItemCount(); i++) {
			if ("环保购物袋".equals(lines.getItem(i).getText(1))) {
				lines.setSelection(i);
			}
		}
		// Sets the count to 2, fires KeyUp so the dialog takes the typed value, then confirms with
		// define.
		TestSupport.onDialog("ModifyCountDialog.shellText", (d, s) -> {
			Text count = (Text) get(d, "countText");
			count.setText("2");
			count.notifyListeners(SWT.KeyUp, new Event());
			click(actionButton(s, "define"));
		});
		// The first popup menu item opens ModifyCountDialog for the selected line.
		lines.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		if (TestSupport.dialogFailure != null) {
			throw TestSupport.dialogFailure;
		}
		// One cup and two bags make 3 items, costing 400 points together.
		assertEquals("3", text("totalCountText"));
		assertEquals("400", text("totalPointText"));

		exchange();
		assertTrue(TestSupport.MESSAGES.contains(PropertiesUtil.getString("PointExchangeView.opOK")), TestSupport.MESSAGES.toString());
		// A successful exchange empties the gift table.
		assertEquals(0, lines.getItemCount());
		assertEquals(cups - 1, stock(1));
		assertEquals(bags - 2, stock(3));
		// The log entry names the member and lists each gift with its count in line order.
		assertEquals(1, ((Number) value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.GIFT_EXCHANGE
				+ " AND OPERATE_CONTENT = '会员(张三)成功兑换礼品(保温杯: 1, 环保购物袋: 2)'")).intValue());
		// Re-reading the card must show exactly 400 fewer points than at the start.
		assertEquals(String.valueOf(points - 400), card("8800001"));
	}

	@Test
	void giftPickedByDoubleClickLowersItsStockToo() throws Throwable {
		card("8800001");
		int bags = stock(3);
		// Instead of ticking and confirming, selects the bag row and fires DefaultSelection, the
		// double-click event, which is enough to pick it.
		TestSupport.onDialog("SelectGiftDialog.shellText", (d, s) -> {
			Table gifts = ((CheckableTablePanel) get(d, "tableViewer")).getTable();
			for (int i = 0; i < gifts.getItemCount(); i++) {
				if ("环保购物袋".equals(gifts.getItem(i).getText(2))) {
					gifts.setSelection(i);
				}
			}
			gifts.notifyListeners(SWT.DefaultSelection, new Event());
		});
		click((Button) get(view, "giftSearchBtn"));
		if (TestSupport.dialogFailure != null) {
			throw TestSupport.dialogFailure;
		}
		exchange();
		// The last message must be the success text.
		assertEquals(PropertiesUtil.getString("PointExchangeView.opOK"), TestSupport.MESSAGES.get(TestSupport.MESSAGES.size() - 1));
		assertEquals(bags - 1, stock(3));
	}

	@Test
	void tooFewPointsRefuseTheExchange() throws Throwable {
		// Card 8800002 is expected to hold too few points for one cup.
		String points = card("8800002");
		int cups = stock(1);
		pickGifts("保温杯");
		exchange();
		// The refusal leaves the cup's stock and the card's points as they were.
		assertEquals(PropertiesUtil.getString("PointExchangeView.msg2"), TestSupport.MESSAGES.get(TestSupport.MESSAGES.size() - 1));
		assertEquals(cups, stock(1));
		assertEquals(points, card("8800002"));
	}

	@Test
	void lostCardIsRefusedAtEnterAndAtTheExchange() throws Throwable {
		// The message for this card state, read from the same properties the view uses.
		String lost = PropertiesUtil.getString("ProductsTellerView.states_13");
		// Card 8800003 shows no points and no member name, and the first message is that state.
		assertEquals("", card("8800003"));
		assertEquals(lost, TestSupport.MESSAGES.get(0));
		assertEquals("", text("memberNameText"));
		int bags = stock(3);
		// Gift-exchange log count before the attempt, which must be unchanged after it.
		Object exchanges = value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.GIFT_EXCHANGE);
		pickGifts("环保购物袋");
		// Gifts can still be picked, but the exchange is refused with the same message and stock
		// stays unchanged.
		exchange();
		assertEquals(lost, TestSupport.MESSAGES.get(TestSupport.MESSAGES.size() - 1));
		assertEquals(bags, stock(3));
		assertEquals(exchanges, value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.GIFT_EXCHANGE));
	}
}
