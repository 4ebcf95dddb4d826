/*
 * 云端服务器的替身（stand-in for the cloud server）中的 SyncService，按客户端的调用（TableSyncer、ServerSyncWriter）写成：
 * 收下客户端上传的行（按 商户|店铺|主键 保存，每次写入取新的服务器同步号），把别的电脑写入的更新行发给客户端，
 * 给新装的客户端恢复该店铺某张表的全部行。账号不对、被停用或电脑不属于该商户时上传答 2（客户端退出重新登录）。
 */
package com.peldadex.mtbp.stub;

import static com.peldadex.mtbp.stub.CloudServer.LOCK;
import static com.peldadex.mtbp.stub.CloudServer.MAPPER;
import static com.peldadex.mtbp.stub.CloudServer.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.peldadex.mtbp.hessian.model.ColumnType;
import com.peldadex.mtbp.hessian.model.RecoverConditionBean;
import com.peldadex.mtbp.hessian.model.SyncClientCondition;
import com.peldadex.mtbp.hessian.model.SyncServiceBean;
import com.peldadex.mtbp.hessian.service.SyncService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudSyncService implements SyncService {

	private static final Pattern TABLE = Pattern.compile("(?i)^\\s*(?:INSERT\\s+INTO|UPDATE)\\s+(\\w+)");
	private static final Pattern PK = Pattern.compile("(?i)AND\\s+(\\w+)\\s*=\\s*\\?\\s*$");

	/**
	 * 上传：2 = 账号异常（客户端退出），0 = 没有行，1 = 已保存；同一流水号已收过不大于它的 maxSyncId 时
	 * 答当时记下的 maxSyncId（客户端把它存为自己的最大同步号）。
	 */
	@Override
	public Long doSyncServer(SyncServiceBean bean) throws IOException {
		synchronized (LOCK) {
			if (!allowed(bean.getBusinessId(), bean.getHardToken(), bean.getUserName(), bean.getPassword())) {
				return 2L;
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			if (bean.getInsertColumnValueMapList() != null) {
				rows.addAll(bean.getInsertColumnValueMapList());
			}
			if (bean.getUpdateColumnValueMapList() != null) {
				rows.addAll(bean.getUpdateColumnValueMapList());
			}
			String sql = bean.getInsertSql() != null ? bean.getInsertSql() : bean.getUpdateSql();
			Matcher table = TABLE.matcher(sql == null ? "" : sql);
			if (rows.isEmpty() || !table.find()) {
				return 0L;
			}
			JsonNode done = data.path("syncRecords").get(bean.getSyncRecordNo());
			if (done != null && bean.getMaxSyncId() != null && bean.getMaxSyncId() <= done.asLong() && done.asLong() > 2) {
				return done.asLong();
			}
			String tableName = table.group(1).toUpperCase();
			ObjectNode columns = data.withObjectProperty("columns").withObjectProperty(tableName);
			if (bean.getColumnList() != null) {
				columns.set("list", MAPPER.valueToTree(bean.getColumnList()));
				ObjectNode types = columns.putObject("types");
				for (Map.Entry<String, ColumnType> type : bean.getColumnTypeMap().entrySet()) {
					if (type.getValue() != null) {
						types.put(type.getKey(), type.getValue().name());
					}
				}
			}
			Matcher pk = PK.matcher(bean.getUpdateSql() == null ? "" : bean.getUpdateSql().trim());
			if (pk.find()) {
				columns.put("pk", pk.group(1).toUpperCase());
			}
			for (Map<String, Object> row : rows) {
				store(data.withObjectProperty("tables").withObjectProperty(tableName), row, pkName(columns), bean);
			}
			if (bean.getMaxSyncId() != null) {
				data.withObjectProperty("syncRecords").put(bean.getSyncRecordNo(), bean.getMaxSyncId());
			}
			CloudServer.save();
			return 1L;
		}
	}

	/** 主键：上传的 UPDATE 语句里的；没有时按客户端的列顺序取最后三列中不是 BUSINESS_ID、SHOP_ID 的那一列 */
	private static String pkName(ObjectNode columns) {
		if (columns.hasNonNull("pk")) {
			return columns.path("pk").asText();
		}
		JsonNode list = columns.path("list");
		for (int i = list.size() - 1; i >= Math.max(0, list.size() - 3); i--) {
			String name = list.get(i).asText().toUpperCase();
			if (!name.equals("BUSINESS_ID") && !name.equals("SHOP_ID")) {
				return name;
			}
		}
		return "";
	}

	private static void store(ObjectNode table, Map<String, Object> row, String pk, SyncServiceBean bean) {
		ObjectNode values = MAPPER.createObjectNode();
		for (Map.Entry<String, Object> column : row.entrySet()) {
			Object value = column.getValue();
			values.set(column.getKey().toUpperCase(), value instanceof java.sql.Date ? TextNode.valueOf(value.toString())
					: value instanceof Date ? LongNode.valueOf(((Date) value).getTime()) : MAPPER.valueToTree(value));
		}
		String key = (values.hasNonNull("BUSINESS_ID") ? values.path("BUSINESS_ID").asText() : "" + bean.getBusinessId()) + "|"
				+ (values.hasNonNull("SHOP_ID") ? values.path("SHOP_ID").asText() : "" + bean.getShopeId()) + "|"
				+ values.path(pk).asText();
		long syncId = data.path("seq").asLong() + 1;
		data.put("seq", syncId);
		ObjectNode entry = table.withObjectProperty(key);
		entry.put("key", key).put("syncId", syncId).put("writer", bean.getHardToken()).set("row", values);
		hold(entry, bean.getHardToken());
	}

	/** 记下这台电脑已有这一行；返回它之前是否已有 */
	private static boolean hold(ObjectNode entry, String hardToken) {
		ArrayNode holders = entry.withArrayProperty("holders");
		for (JsonNode holder : holders) {
			if (holder.asText().equals(hardToken)) {
				return true;
			}
		}
		holders.add(hardToken);
		return false;
	}

	/**
	 * 发给客户端的行：新增行的键用小写列名（ServerSyncWriter.buildInsertParams 这样取），更新行用列表里的列名；
	 * SYNC_ID 置 0（从服务器来的行不再上传，如同 LoginDialog 对注册时收到的行所做）。
	 */
	private static ObjectNode outRow(JsonNode row, boolean lowerCase) {
		ObjectNode out = MAPPER.createObjectNode();
		for (Iterator<Map.Entry<String, JsonNode>> it = row.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> column = it.next();
			String name = lowerCase ? column.getKey().toLowerCase() : column.getKey();
			out.set(name, column.getKey().equals("SYNC_ID") ? LongNode.valueOf(0) : column.getValue());
		}
		return out;
	}

	/** SyncClientBean 的 JSON：本店该表中同步号大于客户端 maxSyncId、最后不是由这台电脑写入的行 */
	@Override
	public String doSyncClient(SyncClientCondition condition) throws IOException {
		synchronized (LOCK) {
			if (!allowed(condition.getBusinessId(), condition.getHardToken(), condition.getUserName(),
					condition.getPassword())) {
				return "";
			}
			String tableName = condition.getTableName().toUpperCase();
			JsonNode columns = data.path("columns").path(tableName);
			long max = condition.getMaxSyncId() == null ? 0 : condition.getMaxSyncId();
			ObjectNode answer = MAPPER.createObjectNode();
			if (columns.has("list")) {
				// 主键在最前：ServerSyncWriter 拼 UPDATE 的 SET 时，最后一列后面不加逗号，主键不进 SET
				ArrayNode list = answer.putArray("columnList").add(pkName((ObjectNode) columns));
				for (JsonNode column : columns.path("list")) {
					if (!column.asText().equalsIgnoreCase(list.get(0).asText())) {
						list.add(column);
					}
				}
				answer.set("columnTypeMap", columns.path("types"));
			}
			ArrayNode inserts = answer.putArray("insertColumnValueMapList");
			ArrayNode updates = answer.putArray("updateColumnValueMapList");
			long newMax = max;
			for (JsonNode entry : CloudServer.table(tableName)) {
				if (!entry.path("key").asText().startsWith(condition.getBusinessId() + "|" + condition.getShopeId() + "|")) {
					continue;
				}
				newMax = Math.max(newMax, entry.path("syncId").asLong());
				if (entry.path("syncId").asLong() > max && !condition.getHardToken().equals(entry.path("writer").asText())) {
					boolean held = hold((ObjectNode) entry, condition.getHardToken());
					(held ? updates : inserts).add(outRow(entry.path("row"), !held));
				}
			}
			answer.put("maxSyncId", newMax);
			if (inserts.size() + updates.size() > 0) {
				CloudServer.save();
			}
			return answer.toString();
		}
	}

	/** RecoverResultBean 的 JSON：本店该表的全部行（键为小写列名），requestCount 行数，maxSyncId 其中最大的同步号 */
	@Override
	public String recoverClientData(RecoverConditionBean recoverConditionBean) throws IOException {
		synchronized (LOCK) {
			RecoverConditionBean r = recoverConditionBean;
			if (!allowed(r.getBusinessId(), r.getHardToken(), r.getUserName(), r.getPassword())) {
				return "";
			}
			ObjectNode answer = MAPPER.createObjectNode();
			ArrayNode rows = MAPPER.createArrayNode();
			long max = 0;
			for (JsonNode entry : CloudServer.table(r.getTableName())) {
				if (entry.path("key").asText().startsWith(r.getBusinessId() + "|" + r.getShopeId() + "|")) {
					rows.add(outRow(entry.path("row"), true));
					hold((ObjectNode) entry, r.getHardToken());
					max = Math.max(max, entry.path("syncId").asLong());
				}
			}
			answer.put("requestCount", rows.size()).put("maxSyncId", max).set("insertColumnValueMapList", rows);
			if (rows.size() > 0) {
				CloudServer.save();
			}
			return answer.toString();
		}
	}

	private static boolean allowed(Long businessId, String hardToken, String userName, String password) {
		ObjectNode seller = CloudServer.account(userName, password);
		return seller != null && seller.path("businessId").asText().equals(String.valueOf(businessId))
				&& CloudServer.computerOf(businessId, hardToken);
	}
}
