package com.sellavo.net;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.android.volley.VolleyError;

import java.lang.reflect.Constructor;

/**
 * 服务器请求返回的基类
 */
public class ServerRequestResult {

    // 请求类型和结果类型的映射表
    private static final SparseArray<Class<? extends ServerRequestResult>> sRequestResultClassMap =
            new SparseArray<>();

    /**
     * Result code: 0 on success; the two failure codes set in the constructor are
     * Integer.MIN_VALUE and Integer.MIN_VALUE + 1.
     */
    public ServerRequest request;
    public byte[] rawData;
    public int resultCode;
    public VolleyError error;

    static {
        // Maps each request type to its result class. Every class listed must declare a
        // (ServerRequest, byte[], VolleyError) constructor, because parse looks it up by
        // reflection. Types not listed fall back to NoInputServerRequestResult, and type 5 gets
        // this base class.
        sRequestResultClassMap.append(1, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(2, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(3, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(4, ListCategoryResult.class);
        sRequestResultClassMap.append(6, CareListServerRequestResult.class);
        sRequestResultClassMap.append(7, CareKnowledgeListServerRequestResult.class);
        sRequestResultClassMap.append(8, ListProductRequestResult.class);
        sRequestResultClassMap.append(9, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(10, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(11, ListAddressRequestResult.class);
        sRequestResultClassMap.append(12, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(13, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(14, AddOrderRequestResult.class);
        sRequestResultClassMap.append(15, OrderListRequestResult.class);
        sRequestResultClassMap.append(16, OrderDetailListRequestResult.class);
        sRequestResultClassMap.append(19, CommitCommentRequestResult.class);
        sRequestResultClassMap.append(20, ListCommentRequestResult.class);
        sRequestResultClassMap.append(17, ListConsultRequestResult.class);
        sRequestResultClassMap.append(5, ServerRequestResult.class);
        sRequestResultClassMap.append(21, ProductDetailRequestResult.class);
        sRequestResultClassMap.append(22, ListAdvertiseResult.class);
        sRequestResultClassMap.append(23, IntegralResult.class);
        sRequestResultClassMap.append(24, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(25, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(26, ListShoppingCarRequestResult.class);
        sRequestResultClassMap.append(27, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(28, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(29, OrderLogisticsRequestResult.class);
    }

    /**
     * The parse overloads pass either the data or the error, and the other is null.
     */
    ServerRequestResult(ServerRequest serverRequest, byte[] result, VolleyError error) {
        request = serverRequest;
        rawData = result;
        this.error = error;
        if (error != null) {
            if (error.networkResponse == null) {
                // 没有收到服务器响应
                resultCode = Integer.MIN_VALUE;
            } else {
                // 服务器返回了错误响应
                resultCode = Integer.MIN_VALUE + 1;
            }
        } else {
            resultCode = 0;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getObject() {
        // Unchecked cast: the caller picks T, so a wrong type only fails where the value is used.
        return (T) request.getObject();
    }

    public int getType() {
        return request.getType();
    }

    @Nullable
    static ServerRequestResult parse(ServerRequest request, byte[] data) {
        return parse(request, data, null);
    }

    static ServerRequestResult parse(ServerRequest request, VolleyError error) {
        return parse(request, null, error);
    }

    private static ServerRequestResult parse(ServerRequest request, byte[] data, VolleyError error) {
        // Picks the class by request type and builds it through its three-argument constructor.
        // Any reflection failure, including a missing constructor or one that throws, is rethrown
        // unchecked.
        Class<? extends ServerRequestResult> clazz = sRequestResultClassMap.get(request.getType());
        if (clazz == null) {
            clazz = NoInputServerRequestResult.class;
        }
        try {
            Constructor<? extends ServerRequestResult> constructor = clazz.getDeclaredConstructor(
                    ServerRequest.class, byte[].class, VolleyError.class);
            return constructor.newInstance(request, data, error);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return error != null ? error.toString() : new String(rawData);
    }
}
