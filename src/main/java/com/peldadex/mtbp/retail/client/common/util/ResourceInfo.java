package com.peldadex.mtbp.retail.client.common.util;

import java.util.ResourceBundle;

/**
 * 资源信息类
 * 
 */
public class ResourceInfo {
	/**
	 * 系统设定
	 */
	public static ResourceBundle serverInfoBundle = ResourceBundle
			.getBundle("serverinfo");
}
