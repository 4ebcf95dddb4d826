/*
 * Checks EnterStockView's listing of stock entries. Entries are written straight to the database
 * with the MyBatis mapper, the view's date filters are set through its fields, and searchResult is
 * run. The table's count and type columns are then compared as one string. Each test signs in and
 * opens the view on a new shell, with MESSAGES cleared so a failing assertion can print only what
 * the view reported.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.call;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.view.ProductsGroupedViewTest.stocked;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** Stock-entry history (EnterStockView): name and date-range filters, entry types by name. */
class EnterStockViewTest {

	/**
	 * Milliseconds in one day, used to shift entry times by whole days.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private Shell shell;
	private EnterStockView view;

	@BeforeEach
	void open() throws Exception {
		TestSupport.signIn();
		MESSAGES.clear();
		shell = new Shell(Display.getDefault());
		view = new EnterStockView(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/** An entry of the product made at the given time, as EnterStockDialog writes one. */
	private static void entry(long productId, int mode, int count, Date time) {
		// The session is opened without auto-commit, so the insert is committed explicitly before
		// try-with-resources closes it.
		try (SqlSession session = SessionFactoryHolder.getSessionFactory().openSession()) {
			MTRBEnterStock entry = new MTRBEnterStock();
			entry.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			entry.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			entry.setProductId(productId);
			entry.setEnterMode(mode);
			entry.setEnterCount(count);
			entry.setEnterPrice(new BigDecimal("3.50"));
			entry.setInsertData();
			// Set after setInsertData, so the given time is the one stored.
			entry.setCreateTime(time);
			session.getMapper(MTRBEnterStockMapper.class).insert(entry);
			session.commit();
		}
	}

	/** Rows listed for the date range (null = open end): "count type" each. */
	private String search(Date from, Date to) throws Exception {
		((CDateTime) get(view, "startDateTimeText")).setSelection(from);
		((CDateTime) get(view, "endDateTimeText")).setSelection(to);
		// searchResult for page 1 reads the filters just set.
		call(view, "searchResult", 1);
		Table table = ((PagedTableComposite) get(view, "tableViewer")).getTable();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < table.getItemCount(); i++) {
			// Columns 3 and 4 hold count and type, and each row ends with ';', so a search with no
			// rows gives the empty string.
			rows.append(table.getItem(i).getText(3)).append(' ').append(table.getItem(i).getText(4)).append(';');
		}
		return rows.toString();
	}

	@Test
	void filtersByNameAndDateRange() throws Exception {
		// stocked comes from ProductsGroupedViewTest and returns the new product's id.
		long id = stocked("H11EA1", "H11历史米", 0, "3.00", "4.00");
		Date now = new Date();
		// Three entries with modes 1, 2 and 61: one ten days old, two made now.
		entry(id, 1, 8, new Date(now.getTime() - 10 * DAY));
		entry(id, 2, 3, now);
		entry(id, 61, 1, now);
		((Text) get(view, "productNameText")).setText("H11历史");
		// The name filter matches by prefix 'H11历史', and the older entry lists last.
		assertEquals("1 盘点入库;3 赠品入库;8 采购入库;", search(null, null), MESSAGES.toString());
		// A range from eleven to ten days back holds only the old entry.
		assertEquals("8 采购入库;", search(new Date(now.getTime() - 11 * DAY), new Date(now.getTime() - 10 * DAY)));
		// the end day counts whole
		assertEquals("1 盘点入库;3 赠品入库;", search(now, now));
		// A start one day after now leaves nothing to list.
		assertEquals("", search(new Date(now.getTime() + DAY), null));
	}
}
