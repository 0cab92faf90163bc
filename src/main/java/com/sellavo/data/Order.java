/*
 * Plain record of one order: delivery details, order number, time, amount, ids and its product
 * lines.
 */
package com.sellavo.data;

import java.util.List;

public final class Order {
	public String address;
	public String area;
	public String consignee;
	public String orderSn;
	public String postCode;
	public String phone;
	public String time;
	public String orderAmount;
	public long remote_id;
	private long cache_id;
	public List<OrderProduct> orderProductList;

	// 1在线支付，2货到付款
	public int orderState;
}
