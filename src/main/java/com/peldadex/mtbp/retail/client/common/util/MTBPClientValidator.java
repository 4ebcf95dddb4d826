/*
 * Runtime-retained field annotation whose strings QuickValidation reads to pick the rules, the
 * label and the display mode.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 输入项（Text属性）的校验规则，由QuickValidation执行。
 * 
 * <pre>
 * value:   "属性名,显示名,规则1 规则2-参数 ..."，规则名即validation包中的类名，"-"后为参数
 * input:   提示信息CLabel在QuickValidation.labels中的key
 * display: 提示方式，icon为显示图标，信息作为提示文字
 * </pre>
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MTBPClientValidator {

	/**
	 * Example: "price,价格,validate_number max_value-99" checks property price as a number, then
	 * checks that it is not above 99.
	 */
	String value();

	String input();

	String display() default "icon";
}
