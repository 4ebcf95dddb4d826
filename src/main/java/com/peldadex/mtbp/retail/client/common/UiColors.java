/*
 * Shared color constants created once when the class loads. Each alternative name points at the
 * same Color object as its uppercase counterpart, so the two names are interchangeable.
 */
package com.peldadex.mtbp.retail.client.common;

import org.eclipse.swt.graphics.Color;

/**
 * 界面共用的颜色
 */
public final class UiColors {

	/** 窗口、面板的背景色 */
	public static final Color BACKGROUND = new Color(224, 238, 224);

	public static final Color background = BACKGROUND;

	/** 标题栏下方对话框内容的背景色 */
	public static final Color DIALOG_BACKGROUND = new Color(234, 246, 253);

	public static final Color dialogBackground = DIALOG_BACKGROUND;

	/** 大字标签的前景色 */
	public static final Color FOREGROUND = new Color(51, 51, 51);

	public static final Color LABEL_FOREGROUND = FOREGROUND;

	/** 提醒文字的前景色 */
	public static final Color WARNING_FOREGROUND = new Color(250, 0, 0);

	private UiColors() {
	}
}
