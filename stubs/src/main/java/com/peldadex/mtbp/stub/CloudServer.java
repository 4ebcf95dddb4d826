/*
 * 云端服务器的替身（stand-in for the cloud server），按客户端的调用写成：本机 HTTP 上的 Hessian 服务
 * （HessianService、HessianMemberService、SyncService）、云端商品查询 /cloud/product 和两个网页的简单应答。
 * 数据来自 stubs/data/cloud.json，运行时在工作目录里的副本上读写。
 */
package com.peldadex.mtbp.stub;

import com.caucho.hessian.server.HessianSkeleton;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.peldadex.mtbp.hessian.service.HessianMemberService;
import com.peldadex.mtbp.hessian.service.HessianService;
import com.peldadex.mtbp.hessian.service.SyncService;
import com.peldadex.mtbp.retail.client.common.util.MD5;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CloudServer {

	/** 所有服务调用都在这把锁里读写数据 */
	static final Object LOCK = new Object();
	static final JsonMapper MAPPER = JsonMapper.builder().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
			.disable(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES).enable(SerializationFeature.INDENT_OUTPUT).build();
	static ObjectNode data;
	private static File dataFile;
	private static HttpServer server;

	/** 命令行启动：端口取自数据目录的 cloudserver.properties；可选参数为工作目录 */
	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(dataDir(), "cloudserver.properties"))) {
			settings.load(in);
		}
		int port = Integer.parseInt(settings.getProperty("port", "8090").trim());
		start(port, args.length > 0 ? new File(args[0]) : defaultWorkDir());
		System.out.println("云端服务替身已启动：http://localhost:" + port + "/ ，数据 " + dataFile);
	}

	public static void start(int port) throws IOException {
		start(port, defaultWorkDir());
	}

	/** 工作目录里没有 cloud.json 时先从数据目录复制一份（测试给一个新目录即得新数据） */
	public static synchronized void start(int port, File workDir) throws IOException {
		workDir.mkdirs();
		dataFile = new File(workDir, "cloud.json");
		if (!dataFile.exists()) {
			Files.copy(new File(dataDir(), "cloud.json").toPath(), dataFile.toPath());
		}
		data = (ObjectNode) MAPPER.readTree(dataFile);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/mtbp/hessianService.hessian", hessian(new CloudHessianService(), HessianService.class));
		server.createContext("/mtbp/hessianMemberService.hessian",
				hessian(new CloudMemberService(), HessianMemberService.class));
		server.createContext("/mtbpsync/syncService.hessian", hessian(new CloudSyncService(), SyncService.class));
		server.createContext("/cloud/product", CloudServer::cloudProduct);
		server.createContext("/", CloudServer::webPage);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static File dataDir() {
		String dir = System.getProperty("mtbp.stub.data");
		if (dir != null) {
			return new File(dir);
		}
		File local = new File("stubs/data");
		return local.isDirectory() ? local : new File("../stubs/data");
	}

	private static File defaultWorkDir() {
		return new File(dataDir().getParentFile(), "target/cloud-data");
	}

	static void save() {
		try {
			MAPPER.writeValue(dataFile, data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static HttpHandler hessian(Object service, Class<?> api) {
		HessianSkeleton skeleton = new HessianSkeleton(service, api);
		return exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain; charset=UTF-8", "Hessian Requires POST");
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				skeleton.invoke(exchange.getRequestBody(), out);
			} catch (Exception e) {
				throw new IOException(e);
			}
			send(exchange, 200, "x-application/hessian", out.toByteArray());
		};
	}

	/** 云端商品查询：appKey、barcode、sign=md5(secret+barcode)；200 商品，403 key 或签名错，404 条码未知 */
	private static void cloudProduct(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		String barcode = query.getOrDefault("barcode", "");
		String answer;
		int status;
		synchronized (LOCK) {
			JsonNode secret = data.path("appKeys").get(query.getOrDefault("appKey", ""));
			JsonNode product = find(data.path("cloudProducts"), "barcode", barcode);
			if (secret == null || !new MD5().MD5Encode(secret.asText() + barcode).equals(query.get("sign"))) {
				status = 403;
				answer = "{\"error\":\"bad appKey or sign\"}";
			} else if (product == null) {
				status = 404;
				answer = "{\"error\":\"unknown barcode\"}";
			} else {
				ObjectNode guess = MAPPER.createObjectNode();
				guess.put("productName", product.path("productName").asText());
				guess.set("sellPrice", product.path("sellPrice"));
				status = 200;
				answer = MAPPER.createObjectNode().set("sdkProductGuess", guess).toString();
			}
		}
		send(exchange, status, "application/json; charset=UTF-8", answer);
	}

	/** 客户端在浏览器里打开的网页（注册页、店铺页）：只给出简单的说明 */
	private static void webPage(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		StringBuilder body = new StringBuilder();
		if (path.startsWith("/mtbp/seller_register")) {
			body.append("<h1>商户注册</h1><p>云端服务替身不开放在线注册，商户账号在替身的数据文件 cloud.json 中。</p>");
		} else if (path.startsWith("/mtbp/seller_shop")) {
			body.append("<h1>店铺管理</h1><ul>");
			synchronized (LOCK) {
				for (JsonNode shop : data.path("shops")) {
					body.append("<li>").append(shop.path("shopName").asText())
							.append(shop.path("computeId").isNumber() ? "：已绑定电脑 " + shop.path("computeId").asLong() : "：未绑定")
							.append("</li>");
				}
			}
			body.append("</ul>");
		} else {
			body.append("<h1>云端服务替身</h1><p><a href=\"/mtbp/seller_register/index.jsf\">商户注册</a> | ")
					.append("<a href=\"/mtbp/seller_shop/shop.jsf\">店铺管理</a></p>");
		}
		send(exchange, 200, "text/html; charset=UTF-8",
				"<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>mtbp</title></head><body>" + body + "</body></html>");
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** 数组里 field 等于 value 的第一个元素（按文本比较），没有则 null */
	static ObjectNode find(JsonNode array, String field, Object value) {
		for (JsonNode node : array) {
			if (node.path(field).asText().equals(String.valueOf(value))) {
				return (ObjectNode) node;
			}
		}
		return null;
	}

	/**
	 * 按登录名和密码找到商户（未被停用）：商户本人，或同步上来的员工（MT_RB_EMPLOYEE）所属的商户。
	 * 密码可以是明文，也可以是客户端保存的那份散列（记住密码、同步和会员卡调用送来的都是散列）。
	 */
	static ObjectNode account(String loginName, String password) {
		ObjectNode seller = find(data.path("sellers"), "loginName", loginName);
		if (seller == null) {
			for (JsonNode entry : data.path("tables").path("MT_RB_EMPLOYEE")) {
				JsonNode row = entry.path("row");
				if (row.path("LOGIN_NAME").asText().equals(loginName)
						&& passwordMatches(password, row.path("LOGIN_PASSWORD").asText(null))) {
					seller = find(data.path("sellers"), "businessId", row.path("BUSINESS_ID").asText());
					return seller == null || seller.path("blocked").asBoolean() ? null : seller;
				}
			}
			return null;
		}
		return !seller.path("blocked").asBoolean() && passwordMatches(password, seller.path("loginPassword").asText(null))
				? seller : null;
	}

	/** hardToken 是不是该商户登记过的电脑 */
	static boolean computerOf(Long businessId, String hardToken) {
		for (JsonNode computer : data.path("computers")) {
			if (computer.path("businessId").asText().equals(String.valueOf(businessId))
					&& computer.path("hardToken").asText().equals(hardToken)) {
				return true;
			}
		}
		return false;
	}

	/** 按客户端 MD5Salt 的存法散列密码 */
	static String hashPassword(String plain) {
		try {
			return MD5Salt.getEncryptedPwd(plain);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean passwordMatches(String given, String stored) {
		if (given == null || stored == null) {
			return false;
		}
		if (given.equals(stored)) {
			return true;
		}
		try {
			return stored.length() == 56 && MD5Salt.validPassword(given, stored);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 同步表存储：data.tables.<表名>.<商户|店铺|主键> = {row, syncId, writer, holders} */
	static JsonNode table(String tableName) {
		return data.path("tables").path(tableName.toUpperCase());
	}
}
