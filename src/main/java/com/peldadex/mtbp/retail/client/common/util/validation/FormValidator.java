/*
 * Annotation placed on methods to ask for Java-side form field validation. Runtime retention lets
 * reflection read it, and enabled switches the check on or off.
 */
package com.peldadex.mtbp.retail.client.common.util.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于对表单字段进行Java效验。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FormValidator {

	String value() default "";

	String input() default "";

	/**
	 * 效验是否有效，默认为有效
	 * 
	 */
	boolean enabled() default true;
}
