/*
 * Turns a successful product listing reply into Product objects. When resultCode is ERROR_NONE,
 * RESULT is parsed as a string-encoded JSON array. Each object supplies the id, category and brand
 * ids, description, three prices, lowbuy, unit, inventory values, flag and an image path. A
 * missing key or wrong type anywhere sets ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Image;
import com.sellavo.data.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListProductRequestResult extends JSONServerRequestResult {
	/**
	 * Null on failure; empty for an empty RESULT.
	 */
	public List<Product> productList;
	ListProductRequestResult(ServerRequest request,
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
				String productListData = jsonResult.getString("RESULT");
				if (productListData.length() == 0) {
					productList = new ArrayList<Product>();
				}
				else {
					final JSONArray productJSONArray = new JSONArray(productListData);
					final int size = productJSONArray.length();
					productList = new ArrayList<Product>(size);
					for (int i = 0; i < size; i++) {
						
						final JSONObject json = productJSONArray.getJSONObject(i);
						
						final Product product = new Product();
						product.setRemote_id(json.getLong("id"));
						product.setProductName(json.getString("productname"));
						product.setCategory_id(json.getLong("categoryid"));
						product.setBrand_id(json.getLong("brandid"));
						product.setDescription(json.getString("description"));
						product.setCostPrice(json.getString("costprice"));
						product.setTradePrice(json.getString("tradeprice"));
						product.setRetailPrice(json.getString("retailprice"));
						product.setLowBuy(json.getString("lowbuy"));
						product.setUnit(json.getString("unit"));

						// The server spells the key invertory. Inventory is kept as a string,
						// while lowinvertory must be an int.
						product.setInventory(json.getString("invertory"));
						product.setLowInventory(json.getInt("lowinvertory"));
						product.setFlag(json.getInt("flag"));
						
						Image image = new Image();
						// The images string becomes the remote path of a new Image.
						image.remotePath = json.getString("images");
						product.setImage(image);
						product.setLowBuy(json.getString("lowbuy"));
						productList.add(product);
					}
				}
			} catch (JSONException e) {
				// Products parsed before the failing element remain in productList.
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
