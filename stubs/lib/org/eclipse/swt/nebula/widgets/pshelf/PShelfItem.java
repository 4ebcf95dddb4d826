// Stand-in for Nebula's PShelfItem (old package org.eclipse.swt.nebula.widgets.pshelf), written from its
// caller (widgets/HomeDashboard): one item of a PShelf, a header with its text and a body composite.
package org.eclipse.swt.nebula.widgets.pshelf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;

public class PShelfItem extends Item {

	final Canvas header;
	final Composite body;
	private boolean hover;

	public PShelfItem(final PShelf parent, int style) {
		super(parent, style);
		header = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		body = new Composite(parent, SWT.NONE);
		header.addListener(SWT.Paint, e -> {
			if (parent.getRenderer() != null) {
				parent.getRenderer().paint(e.gc, header.getClientArea(), getText(), parent.isOpen(this), hover, parent);
			}
		});
		header.addListener(SWT.MouseUp, e -> parent.open(this));
		header.addListener(SWT.MouseEnter, e -> {
			hover = true;
			header.redraw();
		});
		header.addListener(SWT.MouseExit, e -> {
			hover = false;
			header.redraw();
		});
		parent.add(this);
	}

	/** The composite under the header, shown while the item is open. */
	public Composite getBody() {
		return body;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		header.redraw();
	}
}
