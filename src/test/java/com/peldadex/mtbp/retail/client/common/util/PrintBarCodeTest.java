/*
 * Checks the EAN-13 code on two paths. PrintBarCode.modules and paintLabel must turn 6901234567892
 * into the same 95-module pattern, once as a string and once as pixels.
 * BarCode.GenerateBarCodeByParam must add the check digit to a 12-digit store code and refuse a
 * shorter one with a single length message.
 */
package com.peldadex.mtbp.retail.client.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.peldadex.mtbp.retail.client.TestSupport;

/** EAN-13 of the barcode labels and store codes. */
class PrintBarCodeTest {

	/** 6901234567892 from the standard tables: first digit 6 = LGGGLL, then six R codes. */
	private static final String BARS = "101" + "0001011" + "0100111" + "0110011" + "0011011" + "0111101" + "0100011"
			+ "01010" + "1001110" + "1010000" + "1000100" + "1001000" + "1110100" + "1101100" + "101";

	@Test
	void labelDrawsTheEan13BarsOfTheCode() throws Exception {
		assertEquals(BARS, PrintBarCode.modules("6901234567892"));
		BufferedImage image = new BufferedImage(130, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 130, 90);
		// paintLabel draws at 0,0 on a white canvas, and the loop then expects one pixel per
		// module from x 11 along row 30, with black for 1.
		TestSupport.call(new PrintBarCode(), "paintLabel", g, "6901234567892", 0.0, 0.0);
		StringBuilder drawn = new StringBuilder();
		for (int x = 11; x < 11 + 95; x++) {
			drawn.append(image.getRGB(x, 30) == Color.BLACK.getRGB() ? '1' : '0');
		}
		assertEquals(BARS, drawn.toString());
	}

	@Test
	void storeCodeGetsItsCheckDigitAndNeedsTwelveDigits() throws Exception {
		TestSupport.start();
		TestSupport.MESSAGES.clear();
		// Check digit: 6+0+2+4+6+8 = 26, plus 3×(9+1+3+5+7+9) = 102, gives 128, and 10 − 8 = 2.
		assertEquals("6901234567892", BarCode.GenerateBarCodeByParam("690123456789"));
		assertNull(BarCode.GenerateBarCodeByParam("69012345678"));
		assertEquals(List.of(PropertiesUtil.getString("BarCode.barCodeLength")), TestSupport.MESSAGES);
	}
}
