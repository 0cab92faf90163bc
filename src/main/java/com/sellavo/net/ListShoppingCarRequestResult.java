/*
 * Reads the shopping cart reply into order lines, each pairing a Product with its amount. The base
 * constructor sets resultCode from STATE. When that code is ERROR_NONE, RESULT is parsed as a
 * string-encoded JSON array and each element fills an OrderProduct and its Product. Missing keys
 * or malformed JSON set ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Image;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListShoppingCarRequestResult extends JSONServerRequestResult {
	/**
	 * Starts as an empty list, so it is non-null even when the request fails; a successful parse
	 * replaces it with a new list.
	 */
	public List<OrderProduct> orderProductList=new ArrayList<OrderProduct>();
	ListShoppingCarRequestResult(ServerRequest request,
			byte[] rawData,
			VolleyError error) {
		super(request, rawData, error);
		if (resultCode == ServerInfo.ERROR_NONE) {
			final JSONObject jsonResult = getJSONObject();
			if (jsonResult == null) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
				return;
			}
			try {
				String orderProductData = jsonResult.getString("RESULT");

				if (orderProductData.length() == 0) {
					orderProductList = new ArrayList<OrderProduct>();
				}
				else {
					final JSONArray shopListJSONArray = new JSONArray(orderProductData);
					final int shopSize = shopListJSONArray.length();
					orderProductList = new ArrayList<OrderProduct>(shopSize);
                    for (int i = 0; i < shopSize; i++) {
                    	final JSONObject json = shopListJSONArray.getJSONObject(i);
                    	final OrderProduct orderProduct = new OrderProduct();
                
                        final Product product = new Product();
                        orderProduct.product = product;
                        // Here the quantity comes from amount, whereas order submission replies
                        // use count.
                        orderProduct.quantity=json.getString("amount");
                        product.setProductName(json.getString("productname"));
                        product.setCostPrice(json.getString("costprice"));
                        product.setTradePrice(json.getString("tradeprice"));
                        product.setRetailPrice(json.getString("retailprice"));
                        product.setLowBuy(json.getString("lowbuy"));
                        product.setUnit(json.getString("unit"));
                        // The product's remote id is taken from productid; no id key is read for
                        // cart entries.
                        product.setRemote_id(json.getLong("productid"));
                        product.setInventory(json.getString("invertory"));
                        product.setDescription(json.getString("description"));
                        // images is stored as the remote path of a new Image attached to the
                        // product.
                        Image image = new Image();
                        image.remotePath = json.getString("images");
                        product.setImage(image);
                        // An OrderProduct is appended only after all its keys parse; items added
                        // earlier stay in the list on failure.
                        orderProductList.add(orderProduct);
                    }
				}
			} catch (JSONException e) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
		
	}

}
