/*
 * Turns the reply to an order submission into order lines, each pairing a Product with a quantity.
 * The base constructor decodes the body and sets resultCode from STATE. This constructor reads
 * RESULT only when that code is ERROR_OPERATION_FAILED, and a missing key or malformed JSON
 * downgrades the code to ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderRequestResult extends JSONServerRequestResult {
	/**
	 * Null unless the state is ERROR_OPERATION_FAILED and RESULT parses; an empty RESULT string
	 * gives an empty list.
	 */
	public List<OrderProduct> orderProductList;
	AddOrderRequestResult(ServerRequest request,
			byte[] rawData,
			VolleyError error) {
		super(request, rawData, error);
		if (resultCode == ServerInfo.ERROR_OPERATION_FAILED) {
			final JSONObject jsonResult = getJSONObject();
			if (jsonResult == null) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
				return;
			}
			try {
				String productListData = jsonResult.getString("RESULT");
				if (productListData.length() == 0) {
					orderProductList = new ArrayList<OrderProduct>();
				}
				else {
					// RESULT holds the array as a JSON-encoded string, so it is parsed a second
					// time here.
					final JSONArray productJSONArray = new JSONArray(productListData);
					final int size = productJSONArray.length();
					orderProductList = new ArrayList<OrderProduct>(size);
					for (int i = 0; i < size; i++) {
						
						final JSONObject json = productJSONArray.getJSONObject(i);
						final OrderProduct orderProduct = new OrderProduct();
						
						final Product product = new Product();
						orderProduct.product = product;
						// Only id, name, the three prices, lowbuy, invertory and state are read;
						// other Product fields keep their defaults.
						product.setRemote_id(json.getLong("id"));
						product.setProductName(json.getString("productname"));
						product.setCostPrice(json.getString("costprice"));
						product.setTradePrice(json.getString("tradeprice"));
						product.setRetailPrice(json.getString("retailprice"));
						product.setLowBuy(json.getString("lowbuy"));
						product.setInventory(json.getString("invertory"));
						product.setState(json.getInt("state"));
						orderProduct.quantity = json.getString("count");
						orderProductList.add(orderProduct);
					}
				}
			} catch (JSONException e) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
