/*
 * Checks one annotated field per validate call. The rule string is split into property, caption
 * and rule names. Each rule name is loaded by reflection from the validation package and run in
 * order, and the first failure message is shown on the CLabel registered for the annotation's
 * input key. Rule instances are cached in a per-thread map that exists only between createLocal
 * and clearThreadLocal.
 */
package com.peldadex.mtbp.retail.client.common.util;

import com.peldadex.mtbp.retail.client.common.util.validation.IValidator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Display;

/**
 * 按MTBPClientValidator注解校验输入项，并在登记的CLabel中显示结果。<br>
 * 用法：createLocal()，对每个带注解的属性调用validate(属性名→[值], 注解)，最后clearThreadLocal()。
 */
public class QuickValidation {

	/**
	 * 输入项名（注解的input）→ 显示校验结果的CLabel。以下各名称都是同一个Map，
	 * 最后打开的画面登记的内容有效。值为null表示该输入项暂不校验。
	 */
	public static final Map<String, CLabel> labels = new HashMap<String, CLabel>();
	/**
	 * Every map name here refers to the same HashMap, so an entry put through one name is seen
	 * through all of them.
	 */
	public static final Map<String, CLabel> validationLabels = labels;
	public static final Map<String, CLabel> labelMap = labels;
	public static final Map<String, CLabel> iconLabels = labels;
	public static final Map<String, CLabel> hintLabels = labels;
	public static final Map<String, CLabel> validationMap = labels;
	public static final Map<String, CLabel> validatorLabels = labels;
	public static final Map<String, CLabel> indicatorLabels = labels;
	public static final Map<String, CLabel> errorLabels = labels;
	public static final Map<String, CLabel> MESSAGE_LABELS = labels;
	public static final Map<String, CLabel> messageLabels = labels;

	/** 画面设置的Display（两个名称均可）；显示时使用CLabel自身的Display */
	public static Display display;
	/**
	 * A field of its own; setting display does not set this one.
	 */
	public static Display DISPLAY;

	private static final String RULE_PACKAGE = "com.peldadex.mtbp.retail.client.common.util.validation.";

	/** 一次校验中使用的规则实例，规则名→实例 */
	private static final ThreadLocal<Map<String, IValidator>> RULES = new ThreadLocal<Map<String, IValidator>>();

	public void createLocal() {
		// Starts with an empty cache, dropping instances from an earlier createLocal.
		RULES.set(new HashMap<String, IValidator>());
	}

	public void clearThreadLocal() {
		RULES.remove();
	}

	/**
	 * 依次执行注解中的规则，遇到第一个失败的规则即停止
	 * 
	 * @param params 属性名→输入值
	 * @return 全部通过时为true
	 */
	public boolean validate(Map<String, String[]> params, MTBPClientValidator rule) throws Exception {
		// Limit 3 keeps any commas inside the rule part; a value with fewer than two commas leaves
		// no third part to read.
		String[] parts = rule.value().split(",", 3);
		// A key mapped to null skips all rules and returns true; an absent key still validates but
		// has no label to update.
		if (labels.containsKey(rule.input()) && labels.get(rule.input()) == null) {
			return true;
		}
		String message = null;
		for (String name : parts[2].trim().split("\\s+")) {
			String arg = null;
			int dash = name.indexOf('-');
			// The split happens at the first dash only: "min_value--5" gives rule min_value with
			// argument "-5".
			if (dash > 0) {
				arg = name.substring(dash + 1);
				name = name.substring(0, dash);
			}
			IValidator validator = getValidator(name);
			validator.setExpression(arg);
			String[] args = arg == null ? new String[0] : new String[] { arg };
			validator.setArgs(args);
			message = validator.doValidation(parts[0].trim(), parts[1].trim(), params, args);
			if (message != null) {
				break;
			}
		}
		show(labels.get(rule.input()), message, rule.display());
		return message == null;
	}

	private IValidator getValidator(String name) throws Exception {
		Map<String, IValidator> rules = RULES.get();
		// Without createLocal, every call builds a new instance.
		IValidator validator = rules == null ? null : rules.get(name);
		if (validator == null) {
			validator = (IValidator) Class.forName(RULE_PACKAGE + name).getDeclaredConstructor().newInstance();
			if (rules != null) {
				rules.put(name, validator);
			}
		}
		return validator;
	}

	/**
	 * 失败时显示错误图标（display为icon时信息作为提示文字，否则同时显示文字），通过时清空
	 */
	private static void show(CLabel label, String message, String displayType) {
		// Skips labels of closed screens that are still left in the shared map.
		if (label == null || label.isDisposed()) {
			return;
		}
		boolean icon = "icon".equals(displayType);
		label.setImage(message == null ? null : FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		label.setText(message == null || icon ? "" : message);
		label.setToolTipText(message);
		label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_RED));
	}
}
