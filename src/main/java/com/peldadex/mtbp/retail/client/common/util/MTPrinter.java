/*
 * Looks up a printer service by exact name and prints text on it through a PrinterJob. The text is
 * split into lines once. The anonymous Printable then works out how many lines fit on a page and
 * draws that page's slice, and the job keeps asking for pages until the lines run out.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * 小票打印（端口 "USB"）：把文本逐行打印到按名称选定的系统打印机（javax.print）。
 * 文字由打印机驱动绘制，不需要编码成打印机字符集。
 */
public class MTPrinter {

	/**
	 * @param text 小票文本，"\n" 分行；一页放不下时接着打下一页
	 * @param printerName PrintServiceLookup 列出的打印机名称
	 */
	public void doPrint(String text, String printerName) throws IOException {
		PrintService service = null;
		// There is no break, so if two services share the name, the last one listed is used.
		for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (s.getName().equals(printerName)) {
				service = s;
			}
		}
		if (service == null) {
			throw new IOException("打印机不存在：" + printerName);
		}
		// Limit -1 keeps trailing empty strings, so "a\n" yields two lines.
		final String[] lines = text.split("\n", -1);
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			job.setPrintable(new Printable() {
				// Each call draws from the page index alone, so a repeated call for the same page
				// draws the same lines.
				@Override
				public int print(Graphics g, PageFormat pf, int page) {
					g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 8));
					FontMetrics fm = g.getFontMetrics();
					// At least one line per page. For example, a height of 720 with 10-point lines
					// gives 72 lines, so 100 lines print as pages 0 and 1.
					int perPage = Math.max(1, (int) (pf.getImageableHeight() / fm.getHeight()));
					if (page * perPage >= lines.length) {
						return NO_SUCH_PAGE;
					}
					int y = (int) pf.getImageableY() + fm.getAscent();
					for (int i = page * perPage; i < Math.min(lines.length, (page + 1) * perPage); i++) {
						g.drawString(lines[i], (int) pf.getImageableX(), y);
						y += fm.getHeight();
					}
					return PAGE_EXISTS;
				}
			});
			job.print();
		} catch (PrinterException e) {
			// Printer errors reach callers as IOException, the same type as the unknown-name case.
			throw new IOException(e);
		}
	}
}
