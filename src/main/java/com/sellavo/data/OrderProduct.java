/*
 * One product line in an order or cart, with quantity kept as text.
 */
package com.sellavo.data;

public final class OrderProduct {

	public Product product;

	public String username;

	public String orderSn;

	public String quantity;

	public long cache_id;

}
