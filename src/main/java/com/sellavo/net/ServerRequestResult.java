/*
 * Wraps the outcome of one server request: the request itself, the raw response bytes, any Volley
 * error and a result code derived from them. Callers go through the package-private parse
 * overloads, which look up the result class for the request's type in a static table and build it
 * by reflection, so each subclass can decode its own payload in its constructor. The base
 * constructor sets resultCode only from whether an error arrived and whether that error carried a
 * network response. getObject and getType both delegate to the stored request.
 */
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
     * Result code: ERROR_NONE on success; the two failure codes set in the constructor are
     * ERROR_NO_RESPONSE and ERROR_UNKNOWN.
     */
    public ServerRequest request;
    /**
     * Response body; null when the result was built through the error path of parse.
     */
    public byte[] rawData;
    public int resultCode;
    /**
     * Null on the success path; on failure it decides resultCode in the constructor.
     */
    public VolleyError error;

    static {
        // Maps each request type to its result class. Every class listed must declare a
        // (ServerRequest, byte[], VolleyError) constructor, because parse looks it up by
        // reflection. Types not listed fall back to NoInputServerRequestResult, and
        // TYPE_DOWNLOAD_IMAGE gets this base class.
        sRequestResultClassMap.append(ServerRequest.TYPE_AUTO_REGISTER, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_USER_REGISTER, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_USER_LOGIN, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_LIST_CATEGORY, ListCategoryResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_GET_CARE_LIST, CareListServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_GET_KNOWLEDGE_LIST, CareKnowledgeListServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_LIST_PRODUCTS, ListProductRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_LOGIN_OUT, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_ADD_ADDRESS, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_DOWNLOAD_ADDRESS, ListAddressRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_DELETE_ADDRESS, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_MODIFY_ADDRESS, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_ADD_ORDER, AddOrderRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_DOWNLOAD_ORDER, OrderListRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_DOWNLOAD_ORDER_DETAIL, OrderDetailListRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_COMMIT_COMMENT, CommitCommentRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_LIST_COMMENT, ListCommentRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_LIST_CONSULT, ListConsultRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_DOWNLOAD_IMAGE, ServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_PRODUCT_DETAIL, ProductDetailRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_ADVERTISE, ListAdvertiseResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_INTEGRAL, IntegralResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_DEFAULT_ADDRESS, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_ADD_SHOPPING_CAR, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_GET_SHOPPING_CAR_LIST, ListShoppingCarRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_DELETE_SHOPPING_CAR, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_MODIFY_SHOPPING_CAR, NoInputServerRequestResult.class);
        sRequestResultClassMap.append(ServerRequest.TYPE_GET_LOGISTICS, OrderLogisticsRequestResult.class);
    }

    /**
     * Example: a timeout error with no networkResponse gives ERROR_NO_RESPONSE, while an error
     * carrying the server's reply gives ERROR_UNKNOWN; subclasses call this first and can then
     * refine the code from rawData.
     */
    ServerRequestResult(ServerRequest serverRequest, byte[] result, VolleyError error) {
        request = serverRequest;
        rawData = result;
        this.error = error;
        if (error != null) {
            if (error.networkResponse == null) {
                // 没有收到服务器响应
                resultCode = ServerInfo.ERROR_NO_RESPONSE;
            } else {
                // 服务器返回了错误响应
                resultCode = ServerInfo.ERROR_UNKNOWN;
            }
        } else {
            resultCode = ServerInfo.ERROR_NONE;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getObject() {
        // Unchecked cast; a mismatched T only fails with ClassCastException where the caller
        // assigns the value.
        return (T) request.getObject();
    }

    public int getType() {
        return request.getType();
    }

    @Nullable
    static ServerRequestResult parse(ServerRequest request, byte[] data) {
        return parse(request, data, null);
    }

    /**
     * Failure path: data is null, so subclasses must handle a null rawData.
     */
    static ServerRequestResult parse(ServerRequest request, VolleyError error) {
        return parse(request, null, error);
    }

    private static ServerRequestResult parse(ServerRequest request, byte[] data, VolleyError error) {
        // SparseArray.get returns null for a type with no entry, which triggers the fallback
        // below.
        Class<? extends ServerRequestResult> clazz = sRequestResultClassMap.get(request.getType());
        if (clazz == null) {
            clazz = NoInputServerRequestResult.class;
        }
        try {
            // getDeclaredConstructor also finds non-public constructors. A missing constructor, or
            // an exception thrown inside a subclass constructor, surfaces as a RuntimeException
            // rather than a null result.
            Constructor<? extends ServerRequestResult> constructor = clazz.getDeclaredConstructor(
                    ServerRequest.class, byte[].class, VolleyError.class);
            return constructor.newInstance(request, data, error);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Decodes rawData with the platform default charset.
        return error != null ? error.toString() : new String(rawData);
    }
}
