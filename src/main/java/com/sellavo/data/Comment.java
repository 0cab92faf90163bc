/*
 * Plain record of a user's product review, order number and rating.
 */
package com.sellavo.data;

public class Comment {
	public long remote_id;
	public long product_id;
	public String userName;
	public String orderSn;
	public String content;
	public String star;
}
