/*
 * Turns an order-detail server reply into OrderProduct entries, one per element of the JSON array
 * carried as text under the RESULT key. Each entry wraps a new Product that holds the name,
 * prices, minimum purchase, unit, remote id and a single Image. Parsing runs only inside the
 * constructor and only when the base class left resultCode at ERROR_NONE. A missing root object or
 * any JSONException downgrades resultCode to ERROR_UNKNOWN, so orderProductList is meaningful only
 * while resultCode stays ERROR_NONE.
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

/**
 * 订单详情列表请求对应的返回结果
 */
public class OrderDetailListRequestResult extends JSONServerRequestResult {
    /** 订单详情列表 */
    public List<OrderProduct> orderProductList = new ArrayList<OrderProduct>();

    OrderDetailListRequestResult(ServerRequest request, byte[] response, VolleyError error) {
        super(request, response, error);
        // A reply that already failed in the base class is left untouched, and the list stays
        // empty.
        if (resultCode == ServerInfo.ERROR_NONE) {
            //解析订单详情
            JSONObject jsonObject = getJSONObject();
            if (jsonObject == null) {
                resultCode = ServerInfo.ERROR_UNKNOWN;
            } else {
                try {
                    String orderProducts = jsonObject.getString(ServerInfo.KEY_RESULT);
                    // An empty RESULT text means the order has no lines, so the list is reset to
                    // empty instead of passing "" to the JSONArray parser, which would throw.
                    if (orderProducts.length() == 0) {
                        orderProductList = new ArrayList<OrderProduct>();
                    } else {
                        JSONArray array = new JSONArray(orderProducts);
                        int length = array.length();
                        // The list is sized to the array: for example, two elements give capacity
                        // 2 and two entries.
                        orderProductList = new ArrayList<OrderProduct>(length);
                        for (int i = 0; i < length; i++) {
                            // The root variable is reused for each element, because the root
                            // object is no longer needed at this point.
                            jsonObject = array.getJSONObject(i);
                            OrderProduct orderProduct = new OrderProduct();
                            Product product = new Product();
                            orderProduct.product = product;
                            orderProduct.orderSn = jsonObject.getString(ServerInfo.KEY_ORDERSN);
                            orderProduct.quantity = jsonObject.getString(ServerInfo.KEY_AMOUNT);
                            product.setProductName(jsonObject.getString(ServerInfo.KEY_PRODUCT_NAME));
                            product.setCostPrice(jsonObject.getString(ServerInfo.KEY_COST_PRICE));
                            product.setTradePrice(jsonObject.getString(ServerInfo.KEY_TRADE_PRICE));
                            product.setRetailPrice(jsonObject.getString(ServerInfo.KEY_RETAIL_PRICE));
                            product.setLowBuy(jsonObject.getString(ServerInfo.KEY_LOW_BUY));
                            product.setUnit(jsonObject.getString(ServerInfo.KEY_UNIT));
                            product.setRemote_id(jsonObject.getLong(ServerInfo.KEY_PRODUCT_ID));
                            Image image = new Image();
                            // The images value is kept as the remote path of the product's only
                            // picture.
                            image.remotePath = jsonObject.getString(ServerInfo.KEY_IMAGES);
                            product.setImage(image);
                            orderProductList.add(orderProduct);
                        }
                    }
                } catch (JSONException e) {
                    // Entries added before the failing element stay in the list, so resultCode,
                    // not the list, tells whether parsing finished.
                    resultCode = ServerInfo.ERROR_UNKNOWN;
                }
            }
        }
    }
}
