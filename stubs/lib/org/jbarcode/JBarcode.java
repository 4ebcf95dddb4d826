// Stand-in for the jbarcode library's org.jbarcode.JBarcode, written from its caller
// (common/util/BarCode.java): only the EAN-13 check digit.
package org.jbarcode;

import org.jbarcode.encode.EAN13Encoder;
import org.jbarcode.encode.InvalidAtributeException;
import org.jbarcode.paint.EAN13TextPainter;
import org.jbarcode.paint.WidthCodedPainter;

public class JBarcode {

	private final EAN13Encoder encoder;

	public JBarcode(EAN13Encoder encoder, WidthCodedPainter painter, EAN13TextPainter textPainter) {
		this.encoder = encoder;
	}

	/** The check digit of a 12-digit code; any other input is refused. */
	public String calcCheckSum(String code) throws InvalidAtributeException {
		return encoder.computeCheckSum(code);
	}
}
