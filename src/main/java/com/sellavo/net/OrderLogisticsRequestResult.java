/*
 * Builds one Logistics record from an order-tracking reply, using the root object's followState
 * integer and a list of LogisticsDetail entries parsed from the detailList text. Each entry
 * carries the order serial, content, time, operator, phone and shipment number. This work happens
 * in the constructor only when resultCode is still ERROR_NONE after the base class. mLogistics is
 * assigned only after every entry has parsed, so it stays null when the root is missing or parsing
 * throws.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Logistics;
import com.sellavo.data.LogisticsDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单物流请求对应的返回结果
 */
public class OrderLogisticsRequestResult extends JSONServerRequestResult {
    /** 某个订单物流详情列表 */
    public Logistics mLogistics;

    OrderLogisticsRequestResult(ServerRequest request, byte[] response, VolleyError error) {
        super(request, response, error);
        if (resultCode == ServerInfo.ERROR_NONE) {
            //解析订单物流
            JSONObject jsonObject = getJSONObject();
            if (jsonObject == null) {
                resultCode = ServerInfo.ERROR_UNKNOWN;
            } else {
                try {
                    Logistics logistics = new Logistics();
                    // followState is read before the detail list, so a missing or non-numeric
                    // state fails the reply even when details exist.
                    logistics.followState = jsonObject.getInt(ServerInfo.KEY_FOLLOW_STATE);
                    String orderLogisticsDetail = jsonObject.getString(ServerInfo.KEY_DETAIL_LIST);

                    // Both branches start with an empty list; only non-empty text is handed to
                    // JSONArray, which would throw on "".
                    if (orderLogisticsDetail.length() == 0) {
                        logistics.logisticsDetailList = new ArrayList<LogisticsDetail>();
                    } else {
                        logistics.logisticsDetailList = new ArrayList<LogisticsDetail>();
                        JSONArray array = new JSONArray(orderLogisticsDetail);
                        for (int i = 0; i < array.length(); i++) {
                            jsonObject = array.getJSONObject(i);
                            LogisticsDetail logisticsDetail = new LogisticsDetail();
                            logisticsDetail.orderSn = jsonObject.getString(ServerInfo.KEY_ORDERSN);
                            logisticsDetail.content = jsonObject.getString(ServerInfo.KEY_CONTENT);
                            logisticsDetail.createTime = jsonObject.getString(ServerInfo.KEY_CREATETIME);
                            logisticsDetail.player = jsonObject.getString(ServerInfo.KEY_PLAYER);
                            logisticsDetail.phone = jsonObject.getString(ServerInfo.KEY_PHONE);
                            logisticsDetail.sentSn = jsonObject.getString(ServerInfo.KEY_SENT_SN);
                            logistics.logisticsDetailList.add(logisticsDetail);
                        }
                    }
                    // The record is assigned last so a half-filled one is never published: on a
                    // JSONException the local object is dropped and mLogistics keeps its earlier
                    // value, null.
                    mLogistics = logistics;
                } catch (JSONException e) {
                    resultCode = ServerInfo.ERROR_UNKNOWN;
                }
            }
        }
    }
}
