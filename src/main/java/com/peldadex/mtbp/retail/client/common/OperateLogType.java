/*
 * Groups IDs used elsewhere: constant type IDs (1 to 3), sale codes (32, 33), operation log type
 * IDs (100 to 127), and index-paired app keys and secrets for the cloud product lookup. The type
 * IDs are the keys of InformationHelperUtil.getConstant. The log type IDs are what
 * CommonService.insertOperateLog takes as operateTypeId.
 */
package com.peldadex.mtbp.retail.client.common;

/**
 * 操作日志类型（MT_RB_CONSTANT 的常量ID，见 sql/seed.sql）、常量类型ID、销售代码及云端商品查询的应用密钥。
 */
public final class OperateLogType {

	/** 常量类型：操作日志类型 */
	public static final Long DEFAULT = 1L;
	/** 常量类型：入库方式 */
	public static final Long CONSTANT_ENTER_STOCK_TYPE = 2L;
	/** 常量类型：出库方式 */
	public static final Long INVENTORY_REDUCE_TYPE = 3L;

	/** 销售代码：销售 */
	public static final Long CONSTANT_ID = 32L;
	/** 销售代码：退货 */
	public static final Long SALE_CD_RETURN = 33L;

	/** 用户登录 */
	public static final Long USER_LOGIN = 100L;
	/**
	 * Same value as USER_LOGIN, so either name records the same log type.
	 */
	public static final Long LOGIN = 100L;
	/** 用户退出 */
	public static final Long LOGOUT = 101L;
	/** 新增品牌、类目 */
	public static final Long INSERT = 102L;
	/** 删除品牌、类目 */
	public static final Long DELETE = 103L;
	/** 商品入库 */
	public static final Long I = 104L;
	/** 硬件设置 */
	public static final Long R = 105L;
	/** 删除商品 */
	public static final Long PRODUCT = 106L;
	/** 修改商品 */
	public static final Long MODIFY_PRODUCT = 107L;
	/** 商品特价 */
	public static final Long PRODUCT_SPECIAL = 108L;
	/** 批量特价 */
	public static final Long OPERATE = 109L;
	/** 商品拆分 */
	public static final Long SPLIT_PRODUCT = 110L;
	/** 商品组装 */
	public static final Long ASSEMBLE_PRODUCT = 111L;
	/** 批量删除 */
	public static final Long BATCH_DELETE = 112L;
	/** 增加库存 */
	public static final Long ENTER_STOCK = 113L;
	/** 收银新增商品 */
	public static final Long STOCK_IN = 114L;
	/** 减少库存 */
	public static final Long STOCK_OUT = 115L;
	/** 库存盘点 */
	public static final Long STOCK_INVENTORY = 116L;
	/** 供应商维护 */
	public static final Long SUPPLIER = 117L;
	/** 删除供应商 */
	public static final Long DELETE_SUPPLIER = 118L;
	/** 计量单位维护 */
	public static final Long UNITS = 119L;
	/** 删除计量单位 */
	public static final Long DELETE_UNIT = 120L;
	/** 删除员工 */
	public static final Long DELETE_USER = 121L;
	/** 修改密码 */
	public static final Long CHANGE_PASSWORD = 122L;
	/** 提醒设置 */
	public static final Long REMIND_SETTING = 123L;
	/** 小票样式 */
	public static final Long RECEIPT_STYLE = 124L;
	/** 挂单、取单 */
	public static final Long SALE_REST = 125L;
	/** 礼品兑换 */
	public static final Long GIFT_EXCHANGE = 126L;
	/** 商品退货 */
	public static final Long LOG_TYPE_RETURN = 127L;

	/** 云端商品查询的应用键与密钥，下标相同的一对一起使用（至少 9 对） */
	public static final String[] APP_KEYS = { "mtbp-app-0", "mtbp-app-1", "mtbp-app-2", "mtbp-app-3", "mtbp-app-4",
			"mtbp-app-5", "mtbp-app-6", "mtbp-app-7", "mtbp-app-8" };
	/**
	 * Must keep the same length and order as APP_KEYS, since a key and its secret are paired only
	 * by sharing one index.
	 */
	public static final String[] APP_SECRETS = { "mtbp-secret-0", "mtbp-secret-1", "mtbp-secret-2", "mtbp-secret-3",
			"mtbp-secret-4", "mtbp-secret-5", "mtbp-secret-6", "mtbp-secret-7", "mtbp-secret-8" };

	/**
	 * Private so the class only serves as a holder of constants.
	 */
	private OperateLogType() {
	}
}
