/*
 * Formats one BigDecimal with HALF_UP rounding: 12.5 gives "12.50" and 1.005 gives "1.01"; a null
 * price fails in format.
 */
package com.peldadex.mtbp.retail.client.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 价格的显示形式：两位小数，如"12.50"
 */
public class PriceFormatter {

	private final BigDecimal price;

	public PriceFormatter(BigDecimal price) {
		this.price = price;
	}

	public String format() {
		return price.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
