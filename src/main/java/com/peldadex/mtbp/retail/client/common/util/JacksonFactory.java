/*
 * Wraps one shared ObjectMapper, configured once at class load, for JSON reading and writing;
 * unlike the mapper in CloudProductClient, it skips unknown properties for every target type.
 */
package com.peldadex.mtbp.retail.client.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON与对象的转换。未知的属性忽略，日期为毫秒数。
 */
public final class JacksonFactory {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private JacksonFactory() {
	}

	public static <T> T fromJson(String json, Class<T> type) throws Exception {
		return MAPPER.readValue(json, type);
	}

	public static String toJson(Object value) throws Exception {
		return MAPPER.writeValueAsString(value);
	}
}
