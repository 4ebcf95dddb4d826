/*
 * Prints EAN-13 labels on the default print service, one code per page. Each 12-digit input first
 * gets its check digit from JBarcode. The finished codes go into a list that the anonymous
 * Printable reads by page index. Each page is drawn by paintLabel, which turns the code into 95
 * bar modules through modules and fills those modules itself.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobSheets;

import org.jbarcode.JBarcode;
import org.jbarcode.encode.EAN13Encoder;
import org.jbarcode.encode.InvalidAtributeException;
import org.jbarcode.paint.EAN13TextPainter;
import org.jbarcode.paint.WidthCodedPainter;

/**
 * 商品条码标签：每个 12 位编码补上 EAN-13 校验位，画出条纹和数字，每张标签一页，送默认打印机。
 */
public class PrintBarCode {

	/** 左半部 A 组编码；C 组（右半部）为 A 组取反，B 组为 C 组倒序 */
	private static final String[] A_CODES = { "0001101", "0011001", "0010011", "0111101", "0100011",
			"0110001", "0101111", "0111011", "0110111", "0001011" };
	/** 首位数字决定左半部六位各用 A 组还是 B 组 */
	private static final String[] PARITY = { "AAAAAA", "AABABB", "AABBAB", "AABBBA", "ABAABB",
			"ABBAAB", "ABBBAA", "ABABAB", "ABABBA", "ABBABA" };
	/** 模块宽（点，1/72 英寸） */
	private static final double MODULE = 1;
	/**
	 * Bar height in points; guard bars are drawn 5 points longer.
	 */
	private static final double BAR_HEIGHT = 60;

	public void printByCode(List<String> barCodes) throws InvalidAtributeException, PrinterException {
		JBarcode jBarcode = new JBarcode(EAN13Encoder.getInstance(), WidthCodedPainter.getInstance(),
				EAN13TextPainter.getInstance());
		final List<String> codes = new ArrayList<String>();
		for (String code : barCodes) {
			// All check digits are computed before the job exists, so a bad code stops the call
			// with nothing printed.
			codes.add(code + jBarcode.calcCheckSum(code));
		}
		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		if (service == null) {
			throw new PrinterException("没有默认打印机");
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(service);
		job.setPrintable(new Printable() {
			@Override
			public int print(Graphics g, PageFormat pf, int page) {
				// The page index is zero-based; an empty list gives no pages.
				if (page >= codes.size()) {
					return NO_SUCH_PAGE;
				}
				paintLabel((Graphics2D) g, codes.get(page), pf.getImageableX(), pf.getImageableY());
				return PAGE_EXISTS;
			}
		});
		// 不要打印机的封面页（标签打印机上白费一张标签）
		HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(JobSheets.NONE);
		job.print(attributes);
	}

	/** 13 位条码的 95 个模块，"1" 为黑条：起始符、左六位、中间分隔符、右六位、终止符 */
	static String modules(String code) {
		StringBuilder sb = new StringBuilder("101");
		// The first digit has no bars of its own; it picks the A/B pattern, so a leading 6 gives
		// ABBBAA.
		String parity = PARITY[code.charAt(0) - '0'];
		for (int i = 1; i <= 6; i++) {
			String a = A_CODES[code.charAt(i) - '0'];
			// The B pattern is A inverted then reversed: for digit 0, 0001101 becomes 1110010,
			// then 0100111.
			sb.append(parity.charAt(i - 1) == 'A' ? a : new StringBuilder(invert(a)).reverse());
		}
		sb.append("01010");
		for (int i = 7; i <= 12; i++) {
			sb.append(invert(A_CODES[code.charAt(i) - '0']));
		}
		return sb.append("101").toString();
	}

	private static String invert(String bits) {
		// A placeholder keeps the second swap from undoing the first: "0011" becomes "xx11", then
		// "xx00", then "1100".
		return bits.replace('0', 'x').replace('1', '0').replace('x', '1');
	}

	/** 左留 11 个模块的空白区；起始、分隔、终止符的条加长；数字写在各自的 7 个模块下 */
	private static void paintLabel(Graphics2D g, String code, double x, double y) {
		String bits = modules(code);
		// 11 modules of blank quiet zone come before the start guard.
		double left = x + 11 * MODULE;
		g.setColor(Color.BLACK);
		for (int i = 0; i < bits.length(); i++) {
			if (bits.charAt(i) == '1') {
				// Module indices of the start guard (0 to 2), the centre guard (45 to 49) and the
				// end guard (92 to 94).
				boolean guard = i < 3 || (i >= 45 && i < 50) || i >= 92;
				g.fill(new Rectangle2D.Double(left + i * MODULE, y, MODULE, guard ? BAR_HEIGHT + 5 : BAR_HEIGHT));
			}
		}
		g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
		FontMetrics fm = g.getFontMetrics();
		float ty = (float) (y + BAR_HEIGHT + fm.getAscent());
		for (int i = 0; i < 13; i++) {
			// 首位写在起始符左边，其余居中于各自的 7 个模块之下
			double centre = i == 0 ? -4 : (i <= 6 ? 3 + (i - 1) * 7 : 50 + (i - 7) * 7) + 3.5;
			String digit = code.substring(i, i + 1);
			g.drawString(digit, (float) (left + centre * MODULE - fm.stringWidth(digit) / 2.0), ty);
		}
	}
}
