/*
 * Holds two log-type IDs and one permission-type code as static constants; the private constructor
 * prevents instances.
 */
package com.peldadex.mtbp.retail.client.common;

/**
 * 员工管理与系统设置的操作日志类型（MT_RB_CONSTANT 的常量ID）及数据权限的权限类型。
 */
public final class Constants {

	/** 操作日志类型：员工管理 */
	public static final Long MANAGE_USER = 128L;
	/** 操作日志类型：系统设置 */
	public static final Long SYSTEM = 129L;
	/** 权限类型：数据权限（其余为功能权限） */
	public static final String DATA_AUTHORITY_TYPE = "2";

	private Constants() {
	}
}
