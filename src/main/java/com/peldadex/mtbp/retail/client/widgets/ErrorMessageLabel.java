/*
 * Shows one line of text in a CLabel created beside this invisible composite, which passes its
 * control, label and layout data on to that label. Every message setter ends in setMessage. An
 * error is shown in red with the error decoration; otherwise the default text appears in the
 * label's original color. Each error schedules a display timer that puts the default text back,
 * and the shownCount counter ties each timer to the error it was scheduled for.
 */
package com.peldadex.mtbp.retail.client.widgets;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 一行提示/错误信息。<br>
 * 信息显示在与本Composite同级的CLabel中（调用方直接对getLabel()/getControl()设置位置），
 * 布局数据也转交给该CLabel；本Composite自身不可见。<br>
 * 没有错误时显示默认信息（标题、提示）；错误信息带错误图标、红字显示，经过构造时指定的秒数后恢复默认信息。
 */
public class ErrorMessageLabel extends DelegatingComposite {

	private final CLabel label;

	private final Color normalColor;

	/** 错误信息显示的秒数 */
	private final int seconds;

	private String defaultMessage = "";

	/** 每显示一次错误信息加1，只有最后一次的计时恢复默认信息 */
	private int shownCount;

	public ErrorMessageLabel(Composite parent, int style, int seconds) {
		super(parent, SWT.NONE, null);
		setVisible(false);
		this.seconds = seconds;
		label = new CLabel(parent, style);
		// Captured before any red is set, so clearing an error restores the label's original
		// foreground.
		normalColor = label.getForeground();
	}

	@Override
	public Control getControl() {
		return label;
	}

	public CLabel getLabel() {
		return label;
	}

	/**
	 * 布局数据交给CLabel；本Composite在父FormLayout中只留一个空白的FormData，以免布局把它的数据再交给CLabel
	 */
	@Override
	public void setLayoutData(Object layoutData) {
		super.setLayoutData(new FormData());
		label.setLayoutData(layoutData);
	}

	public void setFormData(FormData formData) {
		setLayoutData(formData);
	}

	public void setTitle(String title) {
		setDefaultMessage(title);
	}

	public void setHintMessage(String message) {
		setDefaultMessage(message);
	}

	public void setDefaultMessage(String message) {
		defaultMessage = message == null ? "" : message;
		// Shows the new default at once, replacing any error on screen; an error timer still
		// pending later just shows the default again.
		setMessage(null);
	}

	public void setErrorMessage(String message) {
		setMessage(message);
	}

	public void showMessage(String message) {
		setMessage(message);
	}

	/**
	 * 显示错误信息；null或空字符串时显示默认信息
	 */
	public void setMessage(String message) {
		boolean error = message != null && message.length() > 0;
		label.setText(error ? message : defaultMessage);
		label.setImage(error ? FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage() : null);
		label.setForeground(error ? getDisplay().getSystemColor(SWT.COLOR_RED) : normalColor);
		if (error) {
			final int count = ++shownCount;
			// Example with seconds 3: errors at 0 s and 2 s take counts 1 and 2; at 3 s the first
			// timer sees 1 against 2 and does nothing, and at 5 s the second restores the default.
			getDisplay().timerExec(seconds * 1000, () -> {
				// The disposed check keeps a timer that fires after the label is gone from
				// touching it.
				if (!label.isDisposed() && count == shownCount) {
					setMessage(null);
				}
			});
		}
	}
}
