package com.dornezo.commerce;

/**
 * An ingot pack sold through Google Play, as the store details it. value is the number of ingots
 * (the sku's prefix before "_"). A pack on promotion carries the promotion's sku extension in
 * skuPromo and the regular price in oldPrice. Commerce turns it into the store's SkuDetails
 * through Gson, so the field names are the JSON keys.
 */
public class Product {

	private String sku;
	private String type;
	private String title;
	private String price;
	private String description;
	private int value;
	private String productId;
	private String skuPromo;
	private String oldPrice;

	public Product(String sku, String type, String title, String price, String description, int value, String productId) {
		this.sku = sku;
		this.type = type;
		this.title = title;
		this.price = price;
		this.description = description;
		this.value = value;
		this.productId = productId;
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The sku of the regular pack, which the purchase is launched with.
	 */
	public String getProductId() {
		return productId;
	}

	public String getSkuPromo() {
		return skuPromo;
	}

	public void setSkuPromo(String skuPromo) {
		this.skuPromo = skuPromo;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	/**
	 * The text under the description: the promotion's title when on promotion, else "".
	 */
	public String getPromo() {
		return skuPromo != null ? title : "";
	}
}
