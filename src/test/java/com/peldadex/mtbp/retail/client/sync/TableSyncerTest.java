/*
 * Runs the background sync by hand against the cloud service the client is configured for; the
 * stored rows of that service are read from test-cloud-data/cloud.json. Uploads are checked in the
 * local sync bookkeeping tables and that file. Downloads are checked by posting another till's
 * changes through the Hessian SyncService and syncing again. The sign-out path is checked by
 * handing syncClientTable account data whose password differs, while System.exit is refused. Each
 * test signs in first and cancels ClientRegistrar's timer, so only the test's own task() calls
 * sync.
 */
package com.peldadex.mtbp.retail.client.sync;

import static com.peldadex.mtbp.retail.client.TestSupport.MESSAGES;
import static com.peldadex.mtbp.retail.client.TestSupport.query;
import static com.peldadex.mtbp.retail.client.TestSupport.saveProduct;
import static com.peldadex.mtbp.retail.client.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.peldadex.mtbp.hessian.model.ColumnType;
import com.peldadex.mtbp.hessian.model.SyncServiceBean;
import com.peldadex.mtbp.hessian.service.SyncService;
import com.peldadex.mtbp.retail.client.TestSupport;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncTableDesc;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;

/** Background sync (SyncTimerTask → TableSyncer) against the cloud stand-in. */
class TableSyncerTest {

	/** The stand-in's other registered computer: a second till of the same business. */
	private static final String OTHER_TILL = "SHOP1-POS-HARD-TOKEN";

	@BeforeEach
	void signIn() throws Exception {
		TestSupport.signIn();
		// a later login in the same JVM schedules the background timer again: the tests run the sync themselves
		((Timer) TestSupport.getStatic(ClientRegistrar.class, "timer")).cancel();
	}

	/** The task as ClientRegistrar schedules it after login. */
	private static SyncTimerTask task() {
		// Built from the signed-in business, shop, hard serial and seller login, so it must be
		// called after signIn().
		return new SyncTimerTask(InformationHelperUtil.getEmployee().getBusinessId(),
				InformationHelperUtil.getCurrentShop().getShopId(), InformationHelperUtil.getHardSerial(),
				InformationHelperUtil.getSeller().getLoginName(), InformationHelperUtil.getSeller().getLoginPassword());
	}

	/** The stand-in's stored row (its data file) for business|shop|pk. */
	private static JsonNode cloudRow(String table, long id) throws Exception {
		// Looks up tables → table → "1001|2|id" → row; Jackson's path() yields a missing node
		// instead of throwing, which the sign-out test checks with isMissingNode().
		return new ObjectMapper().readTree(new File("test-cloud-data/cloud.json")).path("tables").path(table)
				.path("1001|2|" + id).path("row");
	}

	@Test
	void localChangesReachTheStandInAndTheSyncStateIsCommitted() throws Exception {
		long id = saveProduct(null, "h17-0001", "h17 本机新品");
		// The new row's SYNC_ID is above table 109's MAX_SYNC_ID, so it is still waiting for
		// upload.
		long syncId = ((Number) value("SELECT SYNC_ID FROM MT_RB_PRODUCT WHERE PRODUCT_ID = " + id)).longValue();
		assertTrue(syncId > ((Number) value("SELECT MAX_SYNC_ID FROM MT_DS_CLIENT_SYNC_TABLE_DESC WHERE SYNC_TABLE_ID = 109"))
				.longValue());
		// Runs on the test thread and returns when the sync is done.
		task().run();
		assertEquals("h17 本机新品", cloudRow("MT_RB_PRODUCT", id).path("PRODUCT_NAME").asText());
		// the upload's bookkeeping is written on connections that are never committed explicitly:
		// seen from another connection it must be there (JdbcTransaction.close resets autocommit, which commits)
		assertTrue(((Number) value("SELECT MAX_SYNC_ID FROM MT_DS_CLIENT_SYNC_TABLE_DESC WHERE SYNC_TABLE_ID = 109"))
				.longValue() >= syncId);
		// No sync record of this table is left without a state.
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM MT_DS_CLIENT_SYNC_RECORD WHERE SYNC_TABLE_ID = 109"
				+ " AND SYNC_STATE IS NULL")).intValue());
		// a change of the same row goes up as an update
		saveProduct(id, null, "h17 本机改名");
		task().run();
		assertEquals("h17 本机改名", cloudRow("MT_RB_PRODUCT", id).path("PRODUCT_NAME").asText());
		assertEquals("h17-0001", cloudRow("MT_RB_PRODUCT", id).path("BARCODE").asText());
	}

	@Test
	void rowsChangedOnAnotherTillComeDownAndAreNotSentBack() throws Exception {
		long id = saveProduct(null, "h17-0002", "h17 待改");
		// Uploaded first, so the other till's update below finds the row in the cloud.
		task().run();
		// A copy of the local row without SYNC_ID, renamed and with a new update time.
		Map<String, Object> renamed = new LinkedHashMap<String, Object>(query(
				"SELECT * FROM MT_RB_PRODUCT WHERE PRODUCT_ID = " + id).get(0));
		renamed.remove("SYNC_ID");
		renamed.put("PRODUCT_NAME", "h17 别的收银台改名");
		renamed.put("UPDATE_TIME", new Date());
		Map<String, Object> added = new HashMap<String, Object>();
		// The offset keeps the new id away from the ids the local database hands out.
		added.put("PRODUCT_ID", 917000000L + id);
		added.put("BARCODE", "h17-0003");
		added.put("PRODUCT_NAME", "h17 别的收银台新品");
		added.put("BUSINESS_ID", 1001L);
		added.put("SHOP_ID", 2L);
		added.put("DEL_FLAG", "0");
		added.put("CREATE_TIME", new Date());
		otherTillUploads("MT_RB_PRODUCT", renamed, added);

		// This run downloads both the update and the insert.
		task().run();
		assertEquals("h17 别的收银台改名", value("SELECT PRODUCT_NAME FROM MT_RB_PRODUCT WHERE PRODUCT_ID = " + id));
		Map<String, Object> row = query("SELECT * FROM MT_RB_PRODUCT WHERE PRODUCT_ID = " + (917000000L + id)).get(0);
		assertEquals("h17 别的收银台新品", row.get("PRODUCT_NAME"));
		// A downloaded row gets no SYNC_ID, so it is not treated as pending upload.
		assertNull(row.get("SYNC_ID"));
		// The server-side bookkeeping for the table has moved past zero.
		assertTrue(((Number) value("SELECT MAX_SYNC_ID FROM MT_DS_SERVER_SYNC_TABLE_DESC WHERE SYNC_TABLE_NAME = 'MT_RB_PRODUCT'"))
				.longValue() > 0);
		// rows written from the server are not uploaded again: the stand-in still has them from the other till
		task().run();
		JsonNode data = new ObjectMapper().readTree(new File("test-cloud-data/cloud.json")).path("tables").path("MT_RB_PRODUCT");
		// The writer is still the other till for both rows, so this till sent neither back.
		assertEquals(OTHER_TILL, data.path("1001|2|" + id).path("writer").asText());
		assertEquals(OTHER_TILL, data.path("1001|2|" + (917000000L + id)).path("writer").asText());
	}

	/** An upload as the other till's TableSyncer sends it (first row an update, the rest inserts). */
	@SafeVarargs
	private static void otherTillUploads(String table, Map<String, Object> update, Map<String, Object>... inserts)
			throws Exception {
		// Column names and types come from the local sync metadata in column-id order, so the bean
		// lists the same columns as the local sync description.
		List<String> columns = new ArrayList<String>();
		Map<String, ColumnType> types = new HashMap<String, ColumnType>();
		for (Map<String, Object> c : query("SELECT C.SYNC_TABLE_COLUMN_NAME, C.SYNC_TABLE_COLUMN_TYPE FROM MT_DS_CLIENT_SYNC_TABLE_COLUMN C"
				+ " JOIN MT_DS_CLIENT_SYNC_TABLE_DESC D ON D.SYNC_TABLE_ID = C.SYNC_TABLE_ID WHERE D.SYNC_TABLE_NAME = '" + table
				+ "' ORDER BY C.SYNC_TABLE_COLUMN_ID")) {
			columns.add((String) c.get("SYNC_TABLE_COLUMN_NAME"));
			types.put((String) c.get("SYNC_TABLE_COLUMN_NAME"),
					ColumnType.convertBySqlType(((Number) c.get("SYNC_TABLE_COLUMN_TYPE")).intValue()));
		}
		SyncServiceBean bean = new SyncServiceBean();
		bean.setBusinessId(1001L);
		bean.setShopeId(1L);
		bean.setHardToken(OTHER_TILL);
		bean.setUserName(TestSupport.USER);
		bean.setPassword(TestSupport.PASSWORD);
		bean.setSyncRecordNo(UUID.randomUUID().toString());
		bean.setColumnList(columns);
		bean.setColumnTypeMap(types);
		bean.setMaxSyncId(1L);
		bean.setInsertSql(" INSERT INTO " + table + "( ... ) VALUES ( ... ) ");
		bean.setUpdateSql(" UPDATE " + table + " SET ... WHERE BUSINESS_ID = ? AND SHOP_ID = ? AND "
				+ value("SELECT SYNC_TABLE_PK_NAME FROM MT_DS_CLIENT_SYNC_TABLE_DESC WHERE SYNC_TABLE_NAME = '" + table + "'") + " = ? ");
		// Hessian sends plain lists
		bean.setInsertColumnValueMapList(new ArrayList<Map<String, Object>>(List.of(inserts)));
		bean.setUpdateColumnValueMapList(new ArrayList<Map<String, Object>>(List.of(update)));
		SyncService sync = (SyncService) new HessianProxyFactory(SyncService.class,
				PropertiesUtil.getServerInfoValue("mtbp.sync.url") + "mtbpsync/syncService.hessian").create();
		// The upload is expected to report 1.
		assertEquals(1L, sync.doSyncServer(bean));
	}

	/** Refuses System.exit (recording its status) so that the sign-out path can run in the test JVM. */
	private static final class NoExit extends SecurityManager {
		/**
		 * Null until an exit is attempted, then the requested status.
		 */
		Integer status;

		@Override
		public void checkExit(int status) {
			// Records the status and throws, so the JVM keeps running.
			this.status = status;
			throw new SecurityException("exit " + status);
		}

		@Override
		public void checkPermission(Permission perm) {
		}
	}

	@Test
	@SuppressWarnings("removal")
	void signOutAnswerEndsTheSession() throws Exception {
		// This row is never uploaded, because the sign-out stops the sync first.
		long id = saveProduct(null, "h17-0004", "h17 未上传");
		// Kept so the end of the test can put table 109's bookkeeping back.
		Object maxSyncId = value("SELECT MAX_SYNC_ID FROM MT_DS_CLIENT_SYNC_TABLE_DESC WHERE SYNC_TABLE_ID = 109");
		// Set here so the test can see sign-out clear it.
		PropertiesUtil.setServerinfoValue("mtbp.login.name", TestSupport.USER);
		Map<String, Object> service = new HashMap<String, Object>();
		service.put("bussinessId", 1001L);
		service.put("shopId", 2L);
		service.put("hardToken", InformationHelperUtil.getHardSerial());
		service.put("userName", TestSupport.USER);
		// Only the password differs from the signed-in account.
		service.put("password", "password changed on the server");
		SyncTimerTask task = task();
		// Scheduled an hour out only so that cancel() later tells whether TableSyncer already
		// cancelled it: TimerTask.cancel returns false once the task is cancelled.
		new Timer(true).schedule(task, 3600000L);
		MTDSClientSyncTableDesc table = null;
		// Picks the sync description of table 109; if none matches, table stays null.
		for (MTDSClientSyncTableDesc t : InformationHelperUtil.getClientSyncTableList()) {
			if (t.getSyncTableId() == 109L) {
				table = t;
			}
		}
		MESSAGES.clear();
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			new TableSyncer().syncClientTable(table, service, task);
			// Pumps UI events for up to 10 seconds until an exit has been attempted, sleeping 20
			// ms whenever the queue is empty.
			long end = System.currentTimeMillis() + 10000;
			while (noExit.status == null && System.currentTimeMillis() < end) {
				try {
					if (!Display.getDefault().readAndDispatch()) {
						Thread.sleep(20);
					}
				} catch (RuntimeException e) {
					// the refused exit
				}
			}
		} finally {
			// Removed in finally so later tests run without the manager.
			System.setSecurityManager(null);
		}
		// The sign-out asked to exit with status 0.
		assertEquals(Integer.valueOf(0), noExit.status);
		assertTrue(MESSAGES.get(0).contains("该账户有异常"), MESSAGES.toString());
		assertFalse(task.cancel(), "TableSyncer cancels the timer task");
		// Sign-out stores user state 300 and empties the login name and token.
		assertEquals("300", PropertiesUtil.getServerInfoValue("mtbp.userstate"));
		assertEquals("", PropertiesUtil.getServerInfoValue("mtbp.login.name"));
		assertEquals("", PropertiesUtil.getServerInfoValue("mtbp.login.token"));
		assertTrue(cloudRow("MT_RB_PRODUCT", id).isMissingNode());
		// the program has ended here; the test JVM goes on as before
		PropertiesUtil.setServerinfoValue("mtbp.userstate", "200");
		// Restores table 109's MAX_SYNC_ID to the value read before the sign-out.
		TestSupport.execute("UPDATE MT_DS_CLIENT_SYNC_TABLE_DESC SET MAX_SYNC_ID = " + maxSyncId + " WHERE SYNC_TABLE_ID = 109");
	}
}
