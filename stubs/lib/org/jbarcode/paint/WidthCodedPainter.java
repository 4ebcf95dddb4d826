// Stand-in for the jbarcode library's org.jbarcode.paint.WidthCodedPainter, written from its caller
// (common/util/BarCode.java), which only passes it to JBarcode: it paints nothing.
package org.jbarcode.paint;

public class WidthCodedPainter {

	private static final WidthCodedPainter INSTANCE = new WidthCodedPainter();

	public static WidthCodedPainter getInstance() {
		return INSTANCE;
	}
}
