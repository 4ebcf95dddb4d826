/*
 * Looks up a product by bar code over HTTP. A query string carrying the app key, bar code and a
 * signature derived from the secret is sent, and a 200 answer is parsed as JSON into
 * CloudProductResponse. Every failure reaches the caller as CloudLookupException.
 */
package com.peldadex.mtbp.retail.client.common;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.peldadex.mtbp.retail.client.common.business.CloudProductRequest;
import com.peldadex.mtbp.retail.client.common.business.CloudProductResponse;
import com.peldadex.mtbp.retail.client.common.exception.CloudLookupException;
import com.peldadex.mtbp.retail.client.common.util.MD5;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;

/**
 * 云端条码商品查询：GET 地址?appKey=&barcode=&sign=，sign 为 secret+条码 的 MD5（小写十六进制）。
 */
public class CloudProductClient {

	/** 查询地址，取自 serverinfo.properties 的 mtbp.cloud.product.url */
	public static final String SERVICE_URL = PropertiesUtil.getServerInfoValue("mtbp.cloud.product.url");

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * 按条码查询商品；非 200 应答（404 条码未知，403 key 或签名错误）与通信错误都抛出 CloudLookupException。
	 */
	public CloudProductResponse queryProduct(String url, CloudProductRequest request) throws CloudLookupException {
		// A new client is created and closed on every call, so no connection is reused between
		// lookups; the url argument is used rather than SERVICE_URL.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpGet get = new HttpGet(new URIBuilder(url).addParameter("appKey", request.getAppKey())
					.addParameter("barcode", request.getBarcode())
					.addParameter("sign", new MD5().MD5Encode(request.getAppSecret() + request.getBarcode())).build());
			try (CloseableHttpResponse response = client.execute(get)) {
				int status = response.getStatusLine().getStatusCode();
				if (status != 200) {
					// Thrown inside the try but not an IOException, so it passes the catch below
					// unchanged.
					throw new CloudLookupException("云端商品查询失败：" + response.getStatusLine());
				}
				return MAPPER.readValue(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8),
						CloudProductResponse.class);
			}
		} catch (IOException | URISyntaxException e) {
			throw new CloudLookupException("云端商品查询失败：" + e.getMessage(), e);
		}
	}
}
