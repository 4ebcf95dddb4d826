/*
 * Push button whose image is loaded by name through ImageLoader and which draws a two-pixel red
 * frame over its own painting while its selected flag is set; setSelected changes the flag and
 * requests a repaint.
 */
package com.peldadex.mtbp.retail.client.widgets;

import com.peldadex.mtbp.retail.client.common.ImageLoader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * 图片按钮：按名称显示icon目录下的&lt;名称&gt;.png。<br>
 * setSelected/isSelected是付款方式按钮的选中状态，选中时画出红色边框。
 */
public class ActionButton extends Button {

	private boolean selected;

	public ActionButton(Composite parent, String name) {
		super(parent, SWT.PUSH);
		setImage(ImageLoader.load(ActionButton.class, "/com/peldadex/mtbp/retail/client/icon/" + name + ".png"));
		addPaintListener(e -> {
			if (selected) {
				Point size = getSize();
				e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
				e.gc.setLineWidth(2);
				// Example: an 80 by 40 button gets a frame starting at (1, 1) sized 78 by 38.
				e.gc.drawRectangle(1, 1, size.x - 2, size.y - 2);
			}
		});
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		// Without redraw the frame would change only at the next unrelated repaint.
		redraw();
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void checkSubclass() {
		// Button的子类需要跳过SWT的子类检查
	}
}
