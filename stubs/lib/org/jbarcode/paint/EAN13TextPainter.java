// Stand-in for the jbarcode library's org.jbarcode.paint.EAN13TextPainter, written from its caller
// (common/util/BarCode.java), which only passes it to JBarcode: it paints nothing.
package org.jbarcode.paint;

public class EAN13TextPainter {

	private static final EAN13TextPainter INSTANCE = new EAN13TextPainter();

	public static EAN13TextPainter getInstance() {
		return INSTANCE;
	}
}
