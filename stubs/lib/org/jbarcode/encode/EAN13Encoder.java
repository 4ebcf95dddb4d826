// Stand-in for the jbarcode library's org.jbarcode.encode.EAN13Encoder, written from its caller
// (common/util/BarCode.java): only the EAN-13 check digit.
package org.jbarcode.encode;

public class EAN13Encoder {

	private static final EAN13Encoder INSTANCE = new EAN13Encoder();

	public static EAN13Encoder getInstance() {
		return INSTANCE;
	}

	/** Digits weighted 1, 3, 1, 3 ... from the left; the check digit makes the sum a multiple of 10. */
	public String computeCheckSum(String code) throws InvalidAtributeException {
		if (code == null || !code.matches("[0-9]{12}")) {
			throw new InvalidAtributeException("EAN-13 needs 12 digits: " + code);
		}
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		}
		return String.valueOf((10 - sum % 10) % 10);
	}
}
