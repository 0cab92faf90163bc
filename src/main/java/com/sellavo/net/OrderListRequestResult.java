/*
 * Turns an order-list server reply into Order objects by reading the JSON array carried as text
 * under RESULT. From each element it copies the serial number, consignee, address, area, zip code,
 * amount, phone, state and creation time. Parsing happens once in the constructor and only if the
 * base class left resultCode at ERROR_NONE. A null root or any JSONException turns resultCode into
 * ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表请求对应的返回结果
 */
public class OrderListRequestResult extends JSONServerRequestResult {
    /** 订单列表 */
    public List<Order> orderList = new ArrayList<Order>();

    OrderListRequestResult(ServerRequest request, byte[] response, VolleyError error) {
        super(request, response, error);
        if (resultCode == ServerInfo.ERROR_NONE) {
            //解析订单列表
            JSONObject jsonObject = getJSONObject();
            if (jsonObject == null) {
                resultCode = ServerInfo.ERROR_UNKNOWN;
            } else {
                try {
                    String orders = jsonObject.getString(ServerInfo.KEY_RESULT);
                    // Empty RESULT text is read as zero orders rather than passed to JSONArray,
                    // which rejects empty input.
                    if (orders.length() == 0) {
                        orderList = new ArrayList<Order>();
                    } else {
                        JSONArray array = new JSONArray(orders);
                        int length = array.length();
                        orderList = new ArrayList<Order>(length);
                        for (int i = 0; i < length; i++) {
                            // Each element must be an object; anything else throws and ends the
                            // loop through the catch below.
                            jsonObject = array.getJSONObject(i);
                            Order order = new Order();
                            order.orderSn = jsonObject.getString(ServerInfo.KEY_ORDERSN);
                            order.consignee = jsonObject.getString(ServerInfo.KEY_CONSIGEE);
                            order.address = jsonObject.getString(ServerInfo.KEY_ADDRESS);
                            order.area = jsonObject.getString(ServerInfo.KEY_AREA);
                            order.postCode = jsonObject.getString(ServerInfo.KEY_POSTCODE);
                            order.orderAmount = jsonObject.getString(ServerInfo.KEY_ORDERAMOUNT);
                            order.phone = jsonObject.getString(ServerInfo.KEY_PHONE);
                            // The order state is the only field read as an int, so a value that
                            // cannot be read as a number fails the whole reply.
                            order.orderState = jsonObject.getInt(ServerInfo.KEY_ORDERSTATE);
                            order.time = jsonObject.getString(ServerInfo.KEY_CREATETIME);
                            orderList.add(order);
                        }
                    }
                } catch (JSONException e) {
                    // Orders parsed before the error remain in orderList; only ERROR_UNKNOWN marks
                    // them as incomplete.
                    resultCode = ServerInfo.ERROR_UNKNOWN;
                }
            }
        }
    }
}
