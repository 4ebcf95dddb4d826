/*
 * Holds one item line's values, with money as Double, through plain accessors, and it does not
 * extend BaseModel.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** 小票上的一行商品。 */
public class ReceiotItemsBean {

	private String barCode;
	private Integer number;
	private String productName;
	private String shoppingGuide;
	/**
	 * subtotal is stored, not computed from unitPrice and number. Double arithmetic such as 0.1 *
	 * 3 gives 0.30000000000000004, so values need rounding before display.
	 */
	private Double subtotal;
	private Double unitPrice;

	public String getBarCode() { return barCode; }
	public void setBarCode(String barCode) { this.barCode = barCode; }
	public Integer getNumber() { return number; }
	public void setNumber(Integer number) { this.number = number; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getShoppingGuide() { return shoppingGuide; }
	public void setShoppingGuide(String shoppingGuide) { this.shoppingGuide = shoppingGuide; }
	public Double getSubtotal() { return subtotal; }
	public void setSubtotal(Double subtotal) { this.subtotal = subtotal; }
	public Double getUnitPrice() { return unitPrice; }
	public void setUnitPrice(Double unitPrice) { this.unitPrice = unitPrice; }
}
