// Stand-in for Nebula's PShelf (old package org.eclipse.swt.nebula.widgets.pshelf), written from its caller
// (widgets/HomeDashboard): a shelf of collapsible items. One item is open at a time; its body fills the
// height the headers leave, and a click on a header opens that item.
package org.eclipse.swt.nebula.widgets.pshelf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class PShelf extends Composite {

	private final List<PShelfItem> items = new ArrayList<PShelfItem>();
	private RedmondShelfRenderer renderer;
	private PShelfItem open;

	public PShelf(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Resize, e -> layoutItems());
	}

	/** Paints the item headers. */
	public void setRenderer(RedmondShelfRenderer renderer) {
		this.renderer = renderer;
		layoutItems();
	}

	RedmondShelfRenderer getRenderer() {
		return renderer;
	}

	void add(PShelfItem item) {
		items.add(item);
		if (open == null) {
			open = item;
		}
		layoutItems();
	}

	boolean isOpen(PShelfItem item) {
		return item == open;
	}

	void open(PShelfItem item) {
		open = item;
		layoutItems();
	}

	private void layoutItems() {
		Rectangle area = getClientArea();
		GC gc = new GC(this);
		gc.setFont(renderer != null ? renderer.getFont(true, getFont()) : getFont());
		int headerHeight = gc.getFontMetrics().getHeight() + 12;
		gc.dispose();
		int y = area.y;
		int bodyHeight = Math.max(0, area.height - items.size() * headerHeight);
		for (PShelfItem item : items) {
			item.header.setBounds(area.x, y, area.width, headerHeight);
			item.header.redraw();
			y += headerHeight;
			item.body.setVisible(item == open);
			if (item == open) {
				item.body.setBounds(area.x, y, area.width, bodyHeight);
				y += bodyHeight;
			}
		}
	}
}
