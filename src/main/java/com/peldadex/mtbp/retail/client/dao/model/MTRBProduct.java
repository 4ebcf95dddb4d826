/*
 * Describes one product and can carry related records alongside it: brand, price, entry stock,
 * inventory and two detail objects. Plain getters and setters connect all fields with no
 * validation or copying. The price object is the only field created eagerly, so a new product
 * starts with an empty MTRBProductPrice that callers can fill in place. Every other nested object
 * stays null until set.
 */
package com.peldadex.mtbp.retail.client.dao.model;

/** MT_RB_PRODUCT 表的记录。 */
public class MTRBProduct extends BaseModel {

	/**
	 * barcode and storeBarcode are separate strings, and neither is derived from or checked
	 * against the other.
	 */
	private String barcode;
	private MTRBBrand brand;
	private Long brandId;
	private Long businessId;
	private Long categoryId;
	private String categoryName;
	private String comment;
	/**
	 * discount and enableSpecials are Strings here, and MTRBProductPrice holds its own
	 * enableSpecials String; this class does not keep the two in step.
	 */
	private String discount;
	private String enableSpecials;
	private MTRBEnterStock enterStock;
	private MTRBInventory inventory;
	private Long productId;
	private String productName;
	/**
	 * Initialised at construction, so getProductPrice returns a non-null object unless
	 * setProductPrice(null) has been called; only under that condition can code reading price
	 * fields skip a null check.
	 */
	private MTRBProductPrice productPrice = new MTRBProductPrice();
	private String productType;
	/**
	 * productTypeTemp is held apart from productType and is never copied from it here.
	 */
	private String productTypeTemp;
	private MTRBSaleRestDetail saleRestDetail;
	private Long shopId;
	private String specification;
	private MTRBStockInventoryDetailTemp stockInventoryDetailTemp;
	private String storeBarcode;
	private Long unitId;

	public String getBarcode() { return barcode; }
	public void setBarcode(String barcode) { this.barcode = barcode; }
	public MTRBBrand getBrand() { return brand; }
	public void setBrand(MTRBBrand brand) { this.brand = brand; }
	public Long getBrandId() { return brandId; }
	public void setBrandId(Long brandId) { this.brandId = brandId; }
	public Long getBusinessId() { return businessId; }
	public void setBusinessId(Long businessId) { this.businessId = businessId; }
	public Long getCategoryId() { return categoryId; }
	public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
	public String getCategoryName() { return categoryName; }
	public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getDiscount() { return discount; }
	public void setDiscount(String discount) { this.discount = discount; }
	public String getEnableSpecials() { return enableSpecials; }
	public void setEnableSpecials(String enableSpecials) { this.enableSpecials = enableSpecials; }
	public MTRBEnterStock getEnterStock() { return enterStock; }
	public void setEnterStock(MTRBEnterStock enterStock) { this.enterStock = enterStock; }
	public MTRBInventory getInventory() { return inventory; }
	public void setInventory(MTRBInventory inventory) { this.inventory = inventory; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public MTRBProductPrice getProductPrice() { return productPrice; }
	/**
	 * Replaces the eagerly created price object with the given reference rather than copying into
	 * it, so a price object obtained earlier no longer belongs to this product.
	 */
	public void setProductPrice(MTRBProductPrice productPrice) { this.productPrice = productPrice; }
	public String getProductType() { return productType; }
	public void setProductType(String productType) { this.productType = productType; }
	public String getProductTypeTemp() { return productTypeTemp; }
	public void setProductTypeTemp(String productTypeTemp) { this.productTypeTemp = productTypeTemp; }
	public MTRBSaleRestDetail getSaleRestDetail() { return saleRestDetail; }
	public void setSaleRestDetail(MTRBSaleRestDetail saleRestDetail) { this.saleRestDetail = saleRestDetail; }
	public Long getShopId() { return shopId; }
	public void setShopId(Long shopId) { this.shopId = shopId; }
	public String getSpecification() { return specification; }
	public void setSpecification(String specification) { this.specification = specification; }
	public MTRBStockInventoryDetailTemp getStockInventoryDetailTemp() { return stockInventoryDetailTemp; }
	public void setStockInventoryDetailTemp(MTRBStockInventoryDetailTemp stockInventoryDetailTemp) { this.stockInventoryDetailTemp = stockInventoryDetailTemp; }
	public String getStoreBarcode() { return storeBarcode; }
	public void setStoreBarcode(String storeBarcode) { this.storeBarcode = storeBarcode; }
	public Long getUnitId() { return unitId; }
	public void setUnitId(Long unitId) { this.unitId = unitId; }
}
