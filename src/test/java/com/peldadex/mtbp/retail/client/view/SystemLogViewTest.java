/*
 * Checks the operation-log view's filters against direct COUNT queries on MT_RB_OPERATE_LOG. A
 * fresh login makes sure today has a login row. The view is then filtered by user, type and date
 * range, and getTotalItems is compared with each query. Finally, an inverted date range must
 * produce only the error message.
 */
package com.peldadex.mtbp.retail.client.view;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.get;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.sync.ClientRegistrar;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

/** The operation log: operator, type and date-range filter over the rows the other jobs write. */
class SystemLogViewTest {

	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	void filtersByOperatorTypeAndDateRange() throws Exception {
		TestSupport.signIn();
		assertTrue(TestSupport.login(TestSupport.USER, TestSupport.PASSWORD)); // writes a 用户登录 row now
		((Timer) TestSupport.getStatic(ClientRegistrar.class, "timer")).cancel();
		Shell shell = new Shell(Display.getDefault());
		try {
			SystemLogView view = new SystemLogView(shell);
			PagedTableComposite table = (PagedTableComposite) get(view, "tableViewer");
			((Text) get(view, "userNameText")).setText(TestSupport.USER);
			((SearchListCombo) get(view, "operateTypeCombo")).setSelectValue("用户登录");
			CDateTime begin = (CDateTime) get(view, "operateBeginTimeText");
			CDateTime end = (CDateTime) get(view, "operateEndTimeText");
			begin.setSelection(new Date());
			end.setSelection(new Date());
			TestSupport.call(view, "searchResult", 1);
			// Counts this user's login rows dated today, the same set the filter selects.
			Object today = value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.USER_LOGIN
					+ " AND USER_ID = " + InformationHelperUtil.getEmployee().getUserId() + " AND DATE(OPERATE_TIME) = CURRENT_DATE");
			assertTrue(((Number) today).intValue() > 0);
			assertEquals(((Number) today).longValue(), table.getTotalItems());
			List<String[]> rows = table.getItems();
			// The table holds at most 50 rows at a time, while getTotalItems is the full count: 73
			// logins give 50 rows and a total of 73.
			assertEquals(Math.min(50, ((Number) today).intValue()), rows.size());
			for (String[] row : rows) {
				// Column 2 is the user name and column 3 the operation type.
				assertEquals(TestSupport.USER, row[2]);
				assertEquals("用户登录", row[3]);
			}
			// another type: none of the logins
			((SearchListCombo) get(view, "operateTypeCombo")).setSelectValue("用户退出");
			TestSupport.call(view, "searchResult", 1);
			// The logout count may be 0; only equality with the query is required.
			assertEquals(((Number) value("SELECT COUNT(*) FROM MT_RB_OPERATE_LOG WHERE OPERATE_TYPE_ID = " + OperateLogType.LOGOUT
					+ " AND USER_ID = " + InformationHelperUtil.getEmployee().getUserId() + " AND DATE(OPERATE_TIME) = CURRENT_DATE"))
					.longValue(), table.getTotalItems());
			// a range that ends yesterday: nothing of today
			((SearchListCombo) get(view, "operateTypeCombo")).setSelectValue("用户登录");
			// A window from two days ago to yesterday excludes today. The expected 0 holds only
			// while this user has no login rows on those two days.
			begin.setSelection(new Date(System.currentTimeMillis() - 2 * DAY));
			end.setSelection(new Date(System.currentTimeMillis() - DAY));
			TestSupport.call(view, "searchResult", 1);
			assertEquals(0, table.getTotalItems());
			// an inverted range is refused
			begin.setSelection(new Date());
			MESSAGES.clear();
			TestSupport.call(view, "searchResult", 1);
			assertEquals(List.of("结束时间不能早于开始时间！"), MESSAGES);
		} finally {
			shell.dispose();
		}
	}
}
