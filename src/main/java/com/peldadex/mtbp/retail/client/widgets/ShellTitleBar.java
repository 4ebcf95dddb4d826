/*
 * Builds a colored strip across the top of a shell: a title label and, unless noClose is set, a
 * "×" label that closes the shell on mouse up. One drag listener on the strip and the title label
 * moves the shell while the left button is held. A resize listener on the shell keeps the strip
 * and its labels sized to the shell's client width.
 */
package com.peldadex.mtbp.retail.client.widgets;

import com.peldadex.mtbp.retail.client.common.ImageLoader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 无边框（NO_TRIM）窗口的标题栏：显示标题，拖动可移动窗口，右侧为关闭按钮。<br>
 * 占据窗口顶部30像素，宽度随窗口变化。
 */
public class ShellTitleBar extends Composite {

	private static final int HEIGHT = 30;

	private final CLabel titleLabel;

	/**
	 * Null when built with noClose; the layout code checks for that.
	 */
	private CLabel closeLabel;

	/** 拖动开始时鼠标相对窗口左上角的位置 */
	private Point offset;

	public ShellTitleBar(Shell shell, String title) {
		this(shell, false, title);
	}

	/**
	 * @param noClose true时不显示关闭按钮（锁屏窗口只能通过解锁关闭）
	 */
	public ShellTitleBar(Shell shell, boolean noClose, String title) {
		super(shell, SWT.NONE);
		Color bg = ImageLoader.getColor(58, 110, 165);
		Color fg = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		setBackground(bg);
		titleLabel = new CLabel(this, SWT.NONE);
		titleLabel.setBackground(bg);
		titleLabel.setForeground(fg);
		titleLabel.setText(title);
		titleLabel.setLeftMargin(10);
		if (!noClose) {
			closeLabel = new CLabel(this, SWT.CENTER);
			closeLabel.setBackground(bg);
			closeLabel.setForeground(fg);
			closeLabel.setText("\u00d7");
			closeLabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			closeLabel.addListener(SWT.MouseUp, e -> shell.close());
		}
		// Example: a shell at (100, 50) and a left press at screen point (130, 60) give offset
		// (30, 10); moving the cursor to (200, 80) moves the shell to (170, 70); after mouse up
		// clears the offset, moves are ignored.
		Listener drag = e -> {
			Point p = getDisplay().getCursorLocation();
			if (e.type == SWT.MouseDown && e.button == 1) {
				Point location = shell.getLocation();
				offset = new Point(p.x - location.x, p.y - location.y);
			} else if (e.type == SWT.MouseMove && offset != null) {
				shell.setLocation(p.x - offset.x, p.y - offset.y);
			} else if (e.type == SWT.MouseUp) {
				offset = null;
			}
		};
		// The close label gets no drag listener, so pressing it never starts a move.
		for (Control c : new Control[] { this, titleLabel }) {
			c.addListener(SWT.MouseDown, drag);
			c.addListener(SWT.MouseMove, drag);
			c.addListener(SWT.MouseUp, drag);
		}
		Listener fit = (Event e) -> {
			// The listener stays on the shell, so it can run after this bar is disposed.
			if (isDisposed()) {
				return;
			}
			int width = shell.getClientArea().width;
			setBounds(0, 0, width, HEIGHT);
			// Example: a client width of 400 gives the title 0 to 370 and the close label the last
			// 30 pixels; with no close label the title spans all 400.
			titleLabel.setBounds(0, 0, closeLabel == null ? width : width - HEIGHT, HEIGHT);
			if (closeLabel != null) {
				closeLabel.setBounds(width - HEIGHT, 0, HEIGHT, HEIGHT);
			}
		};
		shell.addListener(SWT.Resize, fit);
		// Called once with no event to lay out right away; the listener never reads its event.
		fit.handleEvent(null);
	}
}
