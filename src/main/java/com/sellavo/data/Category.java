/*
 * Plain bean for one product category: server and cache ids, name, version, image, flag and the
 * products in it, plus a fill method that copies another category's contents.
 */
package com.sellavo.data;

import java.util.List;

public class Category {
    private long remote_id;
	private long cache_id;
	private String category_name;
	private int version;
	private Image images;
	private int flag;
	private List<Product> productsList;
	public List<Product> getProductsList() {
		return productsList;
	}
	public void setProductsList(List<Product> productsList) {
		this.productsList = productsList;
	}
	public long getRemote_id() {
		return remote_id;
	}
	public void setRemote_id(long remote_id) {
		this.remote_id = remote_id;
	}
	public long getCache_id() {
		return cache_id;
	}
	public void setCache_id(long cache_id) {
		this.cache_id = cache_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public Image getImages() {
		return images;
	}
	public void setImages(Image images) {
		this.images = images;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	/**
	 * Takes over cache id, name, image, version and product list from another category; remote_id
	 * and flag stay unchanged, and the product list and image become shared references, so a later
	 * change to either list is seen by both.
	 */
	public void fill(Category category) {
		this.cache_id = category.cache_id;
		this.category_name = category.category_name;
		this.images = category.images;
		this.version = category.version;
		this.productsList = category.productsList;
	}
}
