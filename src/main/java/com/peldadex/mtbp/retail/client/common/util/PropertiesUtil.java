/*
 * Reads key-value settings from two kinds of source: properties resources on the classpath, and a
 * serverinfo.properties file in the config folder under the setup path, which the class can also
 * rewrite. getString tries three classpath resources in turn, and getReplaceString fills numbered
 * placeholders in the value it finds. getServerInfoValue and setServerinfoValue both go through
 * getServerInfo, which loads the file again on each call, so nothing is cached between calls.
 * Failures are printed and come back as a null or empty result instead of being thrown.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 获取properties配置信息
 */
public class PropertiesUtil {
	/**
	 * 
	 * 获取properties的相关信息
	 * 
	 * @param FileUtil
	 *            指定读取的properties文档
	 * @param key
	 *            properties文档的属性值
	 * @return
	 */
	private static String getPropertiesValue(String FileUtil, String key) {
		// Any failure, including a resource that is not on the classpath, is caught and gives
		// null, the same result as a key that is absent.
		String value = null;
		String file = FileUtil;
		Properties prop = new Properties();
		InputStream in;
		try {
			/*
			 * Get the ClassLoader for the given class which reflect
			 * java.lang.Class
			 */
			in = new BufferedInputStream(PropertiesUtil.class.getClassLoader()
					.getResourceAsStream(file));
			prop.load(in);
			value = prop.getProperty(key);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			value = null;
		}
		return value;

	}

	/**
	 * 获取serverinfo.properties文件属性值
	 * 
	 * @param key
	 *            属性值对应的key
	 * @return 属性key对应的value值
	 */
	public static String getServerInfoValue(String key) {
		String str = null;
		Properties prop = null;
		try {
			prop = getServerInfo();
			// If getServerInfo failed it returns null, so this line throws and the catch leaves
			// str as null.
			str = prop.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 获取serverinfo.properties文件内容
	 * 
	 * @return 属性文件流
	 */
	private static Properties getServerInfo() {
		InputStream in = null;
		Properties prop = new Properties();
		try {
			File f = new File(CommonUtil.getSetUpPath() + "/config"
					+ "/serverinfo.properties");
			in = new BufferedInputStream(new FileInputStream(f));
			// The reader decodes with the platform default charset, not the ISO-8859-1 that
			// Properties.load(InputStream) would use.
			prop.load(new BufferedReader(new InputStreamReader(in)));
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null when the file cannot be read, and the finally block below still
			// closes the stream.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return prop;
	}

	/**
	 * 获取Properties中对应的值
	 * 
	 * @param key
	 *            key
	 * @return value
	 */
	public static String getString(String key) {
		String str = "";
		// Example: a key that is missing from the widget resource and blank in the message
		// resource, but set in installpath.properties, returns the installpath value. If no
		// resource has it, the last lookup's null or blank result is returned.
		str = PropertiesUtil.getPropertiesValue("MTBPClientWidget.properties", key);
		// 如果MTBPClientWidget.properties不能读取到，则依次从MTBPClientMessage.properties、installpath.properties获取对应值
		if (StringUtils.isBlank(str)) {
			str = PropertiesUtil.getPropertiesValue("MTBPClientMessage.properties", key);
			if(StringUtils.isBlank(str)){
			 str = PropertiesUtil
				.getPropertiesValue("installpath.properties", key);
			}
		}
		return str;
	}

	/**
	 * 获取Properties中内容
	 * 
	 * @param key
	 *            key
	 * @param params
	 *            params
	 * @return
	 */
	public static String getReplaceString(String key, String... params) {

		// 从Properties文件中获取key对应的value
		String state = getString(key);

		// 输入参数非法时返回空
		if (StringUtils.isBlank(state)) {
			return "";
		}

		// Each "{i}" is replaced by params[i] wherever it appears, so "Order {0} of {1}" with
		// ("3", "5") gives "Order 3 of 5". Placeholders that have no matching parameter stay as
		// written.
		for (int i = 0; i < params.length; i++) {
			// 替换
			state = state.replace("{" + i + "}", params[i]);
		}

		return state;
	}

	/**
	 * 修改Properties中对应的值并更新文件
	 * 
	 * @param key
	 *            key值
	 * @param value
	 *            value值
	 */

	public static void setServerinfoValue(String key, String value) {

		try {
			Properties prop = new Properties();
			// The file is read first, then written whole to a temporary file that replaces it only
			// once stored, so a failed store leaves the old settings in place.
			prop = getServerInfo();
			// If getServerInfo returned null, this call throws and the catch leaves the file as it
			// was.
			Enumeration<?> en = prop.propertyNames();
			Properties prop1 = new Properties();
			String keyp = "";
			String valuep = "";
			File f = new File(CommonUtil.getSetUpPath() + "/config"
					+ "/serverinfo.properties");
			File tmp = new File(f.getPath() + ".tmp");
			FileOutputStream fos = null;
			fos = new FileOutputStream(tmp);
			while (en.hasMoreElements()) {
				keyp = (String) en.nextElement();
				valuep = prop.getProperty(keyp);
				if (StringUtils.isBlank(valuep)) {
					valuep = "";
				}
				// Only names already in the file are copied, so the new value is stored only when
				// key is already present; otherwise the file is rewritten with its old entries.
				if (keyp.equals(key)) {
					prop1.setProperty(key, value);
				} else {
					prop1.setProperty(keyp, valuep);
				}
			}
			try {
				// store writes the comment "set" and a timestamp header, and the old file's
				// comments and layout are not kept.
				prop1.store(fos, "set");
			} finally {
				fos.close();
			}
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes mtbp.userstate as 200 and reads it back, which changes the real config file under the
	 * setup path.
	 */
	public static void main(String[] args) {// 测试代码
		setServerinfoValue("mtbp.userstate", "200");
		System.out.println("-----------" + getServerInfoValue("mtbp.userstate"));
	}

}
