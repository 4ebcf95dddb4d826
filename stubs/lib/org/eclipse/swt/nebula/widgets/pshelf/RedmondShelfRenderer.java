// Stand-in for Nebula's RedmondShelfRenderer (old package org.eclipse.swt.nebula.widgets.pshelf), written
// from its caller (widgets/HomeDashboard): paints a PShelf item header as a vertical gradient (its own
// colours when open or under the mouse) with the text in the shelf's foreground colour.
package org.eclipse.swt.nebula.widgets.pshelf;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class RedmondShelfRenderer {

	private Font font;
	private Font selectedFont;
	private Color gradient1;
	private Color gradient2;
	private Color hoverGradient1;
	private Color hoverGradient2;
	private Color selectedGradient1;
	private Color selectedGradient2;

	public void setFont(Font font) {
		this.font = font;
	}

	public void setSelectedFont(Font selectedFont) {
		this.selectedFont = selectedFont;
	}

	public void setGradient1(Color gradient1) {
		this.gradient1 = gradient1;
	}

	public void setGradient2(Color gradient2) {
		this.gradient2 = gradient2;
	}

	public void setHoverGradient1(Color hoverGradient1) {
		this.hoverGradient1 = hoverGradient1;
	}

	public void setHoverGradient2(Color hoverGradient2) {
		this.hoverGradient2 = hoverGradient2;
	}

	public void setSelectedGradient1(Color selectedGradient1) {
		this.selectedGradient1 = selectedGradient1;
	}

	public void setSelectedGradient2(Color selectedGradient2) {
		this.selectedGradient2 = selectedGradient2;
	}

	Font getFont(boolean open, Font fallback) {
		Font f = open && selectedFont != null ? selectedFont : font;
		return f != null ? f : fallback;
	}

	/**
	 * With either colour for the current state unset, this stub fills no background, and it never
	 * draws an item image; Nebula's renderer picks default colours when initialised and draws
	 * images.
	 */
	void paint(GC gc, Rectangle r, String text, boolean open, boolean hover, PShelf shelf) {
		Color top = open ? selectedGradient1 : hover ? hoverGradient1 : gradient1;
		Color bottom = open ? selectedGradient2 : hover ? hoverGradient2 : gradient2;
		if (top != null && bottom != null) {
			gc.setForeground(top);
			gc.setBackground(bottom);
			gc.fillGradientRectangle(r.x, r.y, r.width, r.height, true);
		}
		gc.setFont(getFont(open, shelf.getFont()));
		gc.setForeground(shelf.getForeground());
		gc.drawText(text, r.x + 8, r.y + (r.height - gc.getFontMetrics().getHeight()) / 2, true);
	}
}
