/*
 * Holds one product as the server describes it: most values sit in private fields behind getters
 * and setters, while the image list, average star and comment total are public fields read and
 * written directly. Objects are mutable and passed by reference, so a setter call changes the
 * product for every holder of that instance.
 */
package com.sellavo.data;

import java.util.List;

/**
 * Product from the server, also kept in the cart and collect caches. Prices, low buy and inventory
 * are kept as text, as the server sends them.
 */
public class Product {
	/**
	 * A cart line built for a request sets only this id, so the other fields may stay at their
	 * defaults of 0 or null.
	 */
	private long remote_id;
	private long category_id;
	private long brand_id;
	private String productName;
	private String description;
	private String costPrice;
	private String tradePrice;
	private String retailPrice;
	private String lowBuy;
	private String unit;
	private String inventory;
	/**
	 * The low-inventory threshold is an int while inventory is text, so comparing the two needs
	 * the inventory string parsed first.
	 */
	private int lowInventory;
	private int flag;
	private int level;
	private int version;
	private int state;
	/**
	 * A single image held apart from imageList; nothing in this class ties it to an entry of that
	 * list.
	 */
	private Image image;
	public List<Image> imageList;
	public int averageStar;
	/**
	 * The comment total is text, while averageStar beside it is an int.
	 */
	public String commentTotal;

	public long getRemote_id() {
		return remote_id;
	}
	public void setRemote_id(long remote_id) {
		this.remote_id = remote_id;
	}
	public long getCategory_id() {
		return category_id;
	}
	public void setCategory_id(long category_id) {
		this.category_id = category_id;
	}
	public long getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(long brand_id) {
		this.brand_id = brand_id;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCostPrice() {
		return costPrice;
	}
	public void setCostPrice(String costPrice) {
		this.costPrice = costPrice;
	}
	public String getTradePrice() {
		return tradePrice;
	}
	public void setTradePrice(String tradePrice) {
		this.tradePrice = tradePrice;
	}
	public String getRetailPrice() {
		return retailPrice;
	}
	public void setRetailPrice(String retailPrice) {
		this.retailPrice = retailPrice;
	}
	public String getLowBuy() {
		return lowBuy;
	}
	public void setLowBuy(String lowBuy) {
		this.lowBuy = lowBuy;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getInventory() {
		return inventory;
	}
	public void setInventory(String inventory) {
		this.inventory = inventory;
	}
	public void setLowInventory(int lowInventory) {
		this.lowInventory = lowInventory;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}
}
