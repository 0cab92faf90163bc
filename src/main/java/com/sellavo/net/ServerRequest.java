/*
 * Builds POST requests to the shop server and hands their results to a listener, using Volley and
 * keeping the raw response bytes. A caller creates a Builder, calls exactly one prepareForXXX
 * method, which sets the endpoint URL, records a TYPE_ constant and appends form fields, then sets
 * a listener, tag and object and calls build. The built request keeps the type and the object, and
 * passes itself, with either the response bytes or the VolleyError, to ServerRequestResult.parse.
 * The parsed result goes to the one RequestResultListener. Many prepare methods send the device id
 * as telno and add the username only when DataManager reports a login.
 */
package com.sellavo.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sellavo.data.Address;
import com.sellavo.data.Care;
import com.sellavo.data.Category;
import com.sellavo.data.Consult;
import com.sellavo.data.Image;
import com.sellavo.data.Order;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley request whose response type is the unparsed body bytes, so all decoding is left to
 * ServerRequestResult. The only constructor is private, so instances come from Builder.build.
 */
public class ServerRequest extends Request<byte[]> {

    /**
     * 值为 multipart/form-data
     * 此方式仅用户上传文件，本项目目前暂不需要
     */
    private static final String CONTENT_TYPE_FORM_DATA =
            "multipart/form-data; boundary=" + ServerRequest.FORM_BOUNDARY;
    /**
     * Default body content type; every request built without multipart data is sent with it, and
     * the UTF-8 it declares matches the bytes produced in build.
     */
    private static final String CONTENT_TYPE_URLENCODED =
            "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String CONTENT_TYPE_TEXT_PLAIN =
            "text/plain; charset=UTF-8";
    /**
     * 表单数据分隔符
     * 此方式仅用户上传文件，本项目目前暂不需要
     */
    private static final String FORM_BOUNDARY = "AIO398VE3948ddskIEAjDFNGEK932EjFDJcE";

    /**
     * Marks a builder with no request prepared yet. markAsPrepared and build both compare against
     * it, so no real request type may reuse 0.
     */
    public static final int TYPE_NO = 0;

    /**
     * Request kinds recorded on the built request and read back through getType. The values are
     * not in declaration order: TYPE_DEFAULT_ADDRESS is 24, declared between 13 and 14.
     */
    public static final int TYPE_AUTO_REGISTER = 1;
    public static final int TYPE_USER_REGISTER = 2;
    public static final int TYPE_USER_LOGIN = 3;
    public static final int TYPE_LIST_CATEGORY = 4;
    public static final int TYPE_DOWNLOAD_IMAGE = 5;
    public static final int TYPE_GET_CARE_LIST = 6;
    public static final int TYPE_GET_KNOWLEDGE_LIST = 7;
    public static final int TYPE_LIST_PRODUCTS = 8;
    public static final int TYPE_LOGIN_OUT = 9;
    public static final int TYPE_ADD_ADDRESS = 10;
    public static final int TYPE_DOWNLOAD_ADDRESS = 11;
    public static final int TYPE_DELETE_ADDRESS = 12;
    public static final int TYPE_MODIFY_ADDRESS = 13;
    public static final int TYPE_DEFAULT_ADDRESS = 24;
    public static final int TYPE_ADD_ORDER = 14;
    public static final int TYPE_DOWNLOAD_ORDER = 15;
    public static final int TYPE_DOWNLOAD_ORDER_DETAIL = 16;
    public static final int TYPE_LIST_CONSULT = 17;
    public static final int TYPE_COMMIT_CONSULT = 18;
    public static final int TYPE_COMMIT_COMMENT = 19;
    public static final int TYPE_LIST_COMMENT = 20;
    public static final int TYPE_PRODUCT_DETAIL = 21;
    public static final int TYPE_ADVERTISE = 22;
    public static final int TYPE_INTEGRAL = 23;

    public static final int TYPE_ADD_SHOPPING_CAR = 25;
    public static final int TYPE_GET_SHOPPING_CAR_LIST = 26;
    public static final int TYPE_DELETE_SHOPPING_CAR = 27;
    public static final int TYPE_MODIFY_SHOPPING_CAR = 28;

    public static final int TYPE_GET_LOGISTICS = 29;
    /**
     * Builds the 14-digit date and time prefix of generated order numbers, using the device's
     * default locale and time zone.
     */
    private static DateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    private int mType;
    private byte[] mPostContent;
    private RequestResultListener mRequestResultListener;
    /**
     * Starts as URL-encoded; build replaces it only on the multipart branch.
     */
    private String mContentType = CONTENT_TYPE_URLENCODED;
    /**
     * A value supplied by the caller that travels with the request so the result handler can read
     * it back through getObject.
     */
    private Object mObject;

    /**
     * Always POST, and passes null as Volley's error listener, because errors are routed through
     * deliverError to mRequestResultListener instead.
     */
    private ServerRequest(String url) {
        super(Method.POST, url, null);
    }

    /**
     * Throws because no Volley error listener exists; failures reach the caller only through
     * deliverError.
     */
    @Override
    public Response.ErrorListener getErrorListener() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Returns the body bytes as they are, with cache metadata parsed from the response
        // headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Runs on Volley's delivery thread. mRequestResultListener is used without a null check, so a
     * listener must be set on the Builder for every request that gets delivered.
     */
    @Override
    protected void deliverResponse(byte[] response) {
        mRequestResultListener.onRequestResult(ServerRequestResult.parse(this, response));
    }

    /**
     * Overrides Volley's default, which would call the null error listener, and sends the failure
     * through the same listener and parser as a success.
     */
    @Override
    public void deliverError(VolleyError error) {
        mRequestResultListener.onRequestResult(ServerRequestResult.parse(this, error));
    }

    /**
     * Returns the bytes set by build. This is null only when neither multipart data nor a content
     * builder exists, which no prepare method in Builder leaves behind.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        return mPostContent;
    }

    @Override
    public String getBodyContentType() {
        return mContentType;
    }

    private void setContentType(String contentType) {
        mContentType = contentType;
    }

    private void setPostContent(byte[] postContent) {
        mPostContent = postContent;
    }

    private void setType(int type) {
        mType = type;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    /**
     * The caller picks T; the cast is unchecked, so a wrong type fails with ClassCastException
     * where the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject() {
        return (T) mObject;
    }

    public int getType() {
        return mType;
    }

    public void setRequestResultListener(RequestResultListener requestResultListener) {
        mRequestResultListener = requestResultListener;
    }

    /**
     * Appends the action to the fixed server base, e.g. "order" gives the base followed by order.
     */
    private static String getURLString(String action) {
        return "https://api.shopserver.example/" + action;
    }

    /**
     * Maps null to an empty string so the value can be appended without a null check.
     */
    private static String readStringNoNull(String src) {
        if (src == null) return "";
        return src;
    }

    public interface RequestResultListener {
        void onRequestResult(ServerRequestResult requestResult);
    }

    /**
     * Collects the URL, type, form fields, listener, tag and object for one request. Each builder
     * is meant to prepare exactly one request kind: a second prepare call throws, and build throws
     * if none was made.
     */
    public static class Builder {
        private Context mContext;
        private String mUrlString;
        private int mType = TYPE_NO;
        private byte[] mFormData;
        private URLEncodeTextBuilder mContentBuilder;
        private RequestResultListener mRequestResultListener;
        private Object mTag;
        private Object mObject;

        public Builder(Context context) {
            // Keeps the application context, not the one passed in, so a builder kept alive by a
            // pending request does not hold on to an Activity. The context is used for device-id
            // and DataManager lookups.
            mContext = context.getApplicationContext();
        }

        /**
         * Copied onto the Volley request in build, where it can be used to cancel requests that
         * share this tag.
         */
        public Builder setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public Builder setRequestResultListener(RequestResultListener requestResultListener) {
            mRequestResultListener = requestResultListener;
            return this;
        }

        public Builder setObject(Object object) {
            mObject = object;
            return this;
        }

        /**
         * Every prepare method calls this first, so a second prepare call throws before it can
         * overwrite the URL or append fields to the first request's body.
         */
        private void markAsPrepared(int type) {
            if (mType != TYPE_NO) {
                throw new IllegalStateException("You should prepareForXXXX only once");
            }
            mType = type;
        }

        /**
         * Created lazily and shared by all appends to this builder, so fields accumulate in the
         * order the prepare method adds them.
         */
        private void ensureContentBuilder() {
            if (mContentBuilder == null) {
                mContentBuilder = new URLEncodeTextBuilder();
            }
        }

        /**
         * confirm的值表示如下内容(参照客户端)
         * 0=自动注册
         * 1=正常用户通过用户名和密码注册
         */
        public Builder prepareForAutoRegister() {
            // Sends only the auto-register confirm code and the device id, with no user name or
            // password.
            markAsPrepared(TYPE_AUTO_REGISTER);
            mUrlString = getURLString("register");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.REGISTER_CONFIRM_AUTO_REGISTER)
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false);
            return this;
        }

        public Builder prepareForRegister(String userName, String password, String referrer_name) {
            markAsPrepared(TYPE_USER_REGISTER);

            mUrlString = getURLString("register");
            ensureContentBuilder();

            mContentBuilder
                    .append("confirm", ServerInfo.REGISTER_CONFIRM_REGISTER)
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false)
                    .append("username", userName)
                    .append("password", password);
            // The referrer field is omitted entirely when null, rather than sent empty.
            if (referrer_name != null)
                mContentBuilder.append("referrer", referrer_name);
            return this;
        }

        public Builder prepareForLogin(String userName, String password) {
            markAsPrepared(TYPE_USER_LOGIN);

            mUrlString = getURLString("login");
            ensureContentBuilder();

            // Login and register both post the device id, but here telno comes before confirm.
            mContentBuilder
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false)
                    .append("confirm", ServerInfo.LOGIN_CONFIRM)
                    .append("username", userName)
                    .append("password", password);
            return this;
        }

        /**
         * Posts only the device id, with no confirm code.
         */
        public Builder prepareForGetCategoryList() {
            markAsPrepared(TYPE_LIST_CATEGORY);

            mUrlString = getURLString("category");
            ensureContentBuilder();
            mContentBuilder.append("telno", DeviceIdManager.getDeviceId(mContext), false);
            return this;
        }

        public Builder prepareForGetCareList() {
            markAsPrepared(TYPE_GET_CARE_LIST);

            mUrlString = getURLString("care");
            ensureContentBuilder();
            mContentBuilder.append("telno", DeviceIdManager.getDeviceId(mContext), false);
            return this;
        }

        /**
         * 下载图片
         * remotePath 图片相对储存
         */
        public Builder prepareForDownloadImage(Image image) {
            // Image.remotePath and Image.name are sent as given; a null Image throws here, before
            // any field is added.
            markAsPrepared(TYPE_DOWNLOAD_IMAGE);

            mUrlString = getURLString("images");
            ensureContentBuilder();
            mContentBuilder
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false)
                    .append("images", image.remotePath, false)
                    .append("imagename", image.name, false);
            return this;
        }

        /**
         * 知识列表
         */
        public Builder prepareForListCareKnowledge(Care care, String key, int page, int pagesize) {
            markAsPrepared(TYPE_GET_KNOWLEDGE_LIST);

            mUrlString = getURLString("knowledge");
            ensureContentBuilder();
            // pageend is sent as pagesize itself, unlike prepareForListProduct, which sends page +
            // pagesize. Key and care filters are added only when non-null.
            mContentBuilder
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false)
                    .append("pagestart", page)
                    .append("pageend", pagesize);
            if (key != null)
                mContentBuilder.append("carename", key);
            if (care != null)
                mContentBuilder.append("careid", care.getRemote_id());
            return this;
        }

        /**
         * 商品列表
         */
        public Builder prepareForListProduct(Category category, String key, int page, int pagesize) {
            markAsPrepared(TYPE_LIST_PRODUCTS);

            mUrlString = getURLString("product");
            ensureContentBuilder();
            // pageend is an end position: with page 20 and pagesize 10 this sends pagestart 20 and
            // pageend 30. The category and name filters are optional and omitted when null.
            mContentBuilder
                    .append("confirm", ServerInfo.PRODUCT_CONFIRM_LIST_PRODUCT)
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false)
                    .append("pagestart", page)
                    .append("pageend", page + pagesize);
            if (category != null)
                mContentBuilder.append("categoryid", category.getRemote_id());
            if (key != null)
                mContentBuilder.append("productname", readStringNoNull(key));
            return this;
        }

        /**
         * 商品详情
         */
        public Builder prepareForProductDetail(Long productId) {
            // Shares the product URL with the list request; only the confirm code differs.
            // productId must be non-null, because longValue is called on it.
            markAsPrepared(TYPE_PRODUCT_DETAIL);

            mUrlString = getURLString("product");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.PRODUCT_DETAIL)
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false)
                    .append("productid", productId.longValue());
            return this;
        }

        public Builder prepareForLogOut() {
            markAsPrepared(TYPE_LOGIN_OUT);

            // Posts to the same login URL as prepareForLogin, with the LOGIN_OUT confirm code and
            // no password.
            mUrlString = getURLString("login");
            ensureContentBuilder();
            mContentBuilder.append("confirm", ServerInfo.LOGIN_OUT);
            // Without a login, the request is sent with no username field.
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 添加地址
         */
        public Builder prepareForAddAddress(Address address) {
            // Sends no telno and no area, unlike prepareForModifyAddress, which sends area. The
            // username is added only when logged in.
            markAsPrepared(TYPE_ADD_ADDRESS);

            mUrlString = getURLString("address");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ADDRESS_UPLOAD)
                    .append("addrsn", address.sn, false)
                    .append("consignee", address.consignee, false)
                    .append("phone", address.phone)
                    .append("zipcode", address.postCode)
                    .append("address", address.address, false);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 下载地址
         */
        public Builder prepareForDownLoadAddress() {
            // Downloads the saved addresses; the device id is always sent, and the username only
            // when DataManager reports a login.
            markAsPrepared(TYPE_DOWNLOAD_ADDRESS);

            mUrlString = getURLString("address");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ADDRESS_DOWNLOAD)
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 删除地址
         */
        public Builder prepareForDeleteAddress(Address address) {
            // The address is identified by its sn alone; no other address fields are sent.
            markAsPrepared(TYPE_DELETE_ADDRESS);

            mUrlString = getURLString("address");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ADDRESS_DELETE)
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false)
                    .append("addrsn", address.sn);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 修改地址
         */
        public Builder prepareForModifyAddress(Address address) {
            // Sends every editable field, area included, keyed by address.sn; no telno is sent.
            markAsPrepared(TYPE_MODIFY_ADDRESS);

            mUrlString = getURLString("address");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ADDRESS_MODIFY)
                    .append("addrsn", address.sn)
                    .append("consignee", address.consignee)
                    .append("phone", address.phone)
                    .append("area", address.area)
                    .append("zipcode", address.postCode)
                    .append("address", address.address);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }
        /*
         *设为默认地址
		 */

        public Builder prepareForSetDefaultAddress(Address address) {
            // Only the address sn and, when logged in, the username are sent.
            markAsPrepared(TYPE_DEFAULT_ADDRESS);

            mUrlString = getURLString("address");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ADDRESS_DEFAULT)
                    .append("addrsn", address.sn);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 添加订单
         */
        @Deprecated
        public Builder prepareForAddOrder(Address address, String json,
                                          String ordersn, String ordermount) {
            // The caller supplies the order number, the amount string and the product JSON. The
            // overload below generates the number and sums the amount itself.
            markAsPrepared(TYPE_ADD_ORDER);

            mUrlString = getURLString("order");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ORDER_ADD)
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false)
                    .append("ordersn", ordersn)
                    .append("consignee", address.consignee)
                    .append("phone", address.phone)
                    .append("area", address.area)
                    .append("zipcode", address.postCode)
                    .append("address", address.address)
                    .append("orderamount", ordermount)
                    .append("product", json);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin()) {
                mContentBuilder.append("username", dataManager.getUserName());
            }
            return this;
        }

        /**
         * Builds a full order submission: generates a unique-looking order number, serializes each
         * order line to JSON, sums the retail total and posts them with the delivery address.
         * order.orderProductList and address must be non-null; an empty list still posts, with
         * product "[]" and amount "0.00".
         */
        public Builder prepareForAddOrder(Order order, Address address) {
            markAsPrepared(TYPE_ADD_ORDER);

            mUrlString = getURLString("order");
            ensureContentBuilder();

			/*
             * 日期格式化字符串
			 * YYYYMMDDHHmmssSSSRRRRRR
			 * YYYY 4位的年
			 * MM   2位的月
			 * DD   2位的日
			 * HH   2位的时
			 * mm   2位的分
			 * ss   2位的秒
			 * SSS  3位的毫秒
			 * RRRRRR 6位的随机数
			 */
            Date now = new Date();
            // Gives the 14-digit date-time part, e.g. 20240105093007 for 9:30:07 on that day, in
            // the default time zone.
            String formatDate = sDateFormat.format(now);
            // Zero-pads the millisecond remainder to three digits: a time ending in 7 ms gives
            // "007", so the order number length stays fixed at 14 + 3 + 6 = 23 digits.
            String formatMillis = String.format("%1$03d", now.getTime() % 1000);
            // Six random digits reduce collisions between orders placed in the same millisecond.
            String randomNumb = RandomStringUtils.randomNumeric(6);
            String ordersn = formatDate + formatMillis + randomNumb;

            JSONArray array = new JSONArray();
            JSONObject obj = null;

            // One JSON object per order line, in list order, carrying the quantity and the
            // product's server id, name, three prices, minimum purchase and inventory.
            for (OrderProduct op : order.orderProductList) {

                obj = new JSONObject();
                try {
                    obj.put("count", op.quantity);
                    obj.put("id", op.product.getRemote_id());
                    obj.put("productname", op.product.getProductName());
                    obj.put("retailprice", op.product.getRetailPrice());
                    obj.put("costprice", op.product.getCostPrice());
                    obj.put("tradeprice", op.product.getTradePrice());
                    obj.put("lowbuy", op.product.getLowBuy());
                    obj.put("invertory", op.product.getInventory());
                } catch (JSONException e) {
                    // A failed put is only logged; the partly filled object is still added to the
                    // array below.
                    e.printStackTrace();
                }
                array.put(obj);
            }

            // Summed in decimal, so prices in cents add up exactly.
            BigDecimal ordermount = BigDecimal.ZERO;
            BigDecimal onemount;
            // Second pass over the same list: each line adds retail price times quantity. For
            // example, a retail price of 12.5 with quantity 3 adds 37.5.
            for (OrderProduct op : order.orderProductList) {
                Product p = op.product;
                onemount = new BigDecimal(p.getRetailPrice());
                onemount = onemount.multiply(new BigDecimal(op.quantity));
                ordermount = ordermount.add(onemount);
            }

            // The product array is appended with the same three-argument form used for telno.
            mContentBuilder
                    .append("confirm", ServerInfo.ORDER_ADD)
                    .append("telno", DeviceIdManager.getDeviceId(mContext), false)
                    .append("ordersn", ordersn)
                    .append("consignee", address.consignee)
                    .append("phone", address.phone)
                    .append("area", address.area)
                    .append("zipcode", address.postCode)
                    .append("address", address.address)
                    .append("orderamount", ordermount.setScale(2, RoundingMode.HALF_UP).toPlainString())
                    .append("product", array.toString(), false);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin()) {
                mContentBuilder.append("username", dataManager.getUserName());
            }
            return this;
        }

        /**
         * 下载订单
         */
        public Builder prepareForDownLoadOrder() {
            // Lists the user's orders; no telno is sent, only the confirm code and, when logged
            // in, the username.
            markAsPrepared(TYPE_DOWNLOAD_ORDER);

            mUrlString = getURLString("order");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ORDER_DOWNLOAD);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * Identifies the order only by its orderSn; no username or telno is sent.
         */
        public Builder prepareForDownLoadOrderDetail(Order order) {
            markAsPrepared(TYPE_DOWNLOAD_ORDER_DETAIL);

            mUrlString = getURLString("order");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ORDER_DETAIL)
                    .append("ordersn", order.orderSn);
            return this;
        }

        /**
         * 提交商品评论
         */
        public Builder prepareForCommitComment(String order_remote_sn, String json) {
            // The JSON review list is passed through as given, keyed by the server-side order
            // number.
            markAsPrepared(TYPE_COMMIT_COMMENT);

            mUrlString = getURLString("assess");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ASSESS_CONFIRM_COMMIT_COMMENT)
                    .append("ordersn", order_remote_sn)
                    .append("contentList", json);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 商品评论列表
         */
        public Builder prepareForListComment(Product product) {
            // product must be non-null; its server id selects the comments.
            markAsPrepared(TYPE_LIST_COMMENT);

            mUrlString = getURLString("assess");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ASSESS_CONFIRM_LIST_COMMENT)
                    .append("productid", product.getRemote_id());
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 提交咨询
         */
        public Builder prepareForCommitConsult(Consult consult) {
            // Unlike most requests, telno here uses the two-argument append form, and the username
            // is added before the product and question fields.
            markAsPrepared(TYPE_COMMIT_CONSULT);

            mUrlString = getURLString("consult");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.CONSULT_CONFIRM_COMMIT_CONSULT);
            mContentBuilder.append("telno", DeviceIdManager.getDeviceId(mContext));
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            mContentBuilder.append("productid", consult.product_id)
                    .append("questionid", consult.code)
                    .append("content", consult.issue);
            return this;
        }

        /**
         * 咨询列表
         */
        public Builder prepareForListConsult(Product product) {
            // A null product omits the productid field instead of throwing.
            markAsPrepared(TYPE_LIST_CONSULT);

            mUrlString = getURLString("consult");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.CONSULT_CONFIRM_LIST_CONSULT);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            if (product != null)
                mContentBuilder.append("productid", product.getRemote_id());
            return this;
        }

        /**
         * 广告信息列表
         */
        public Builder prepareForListAdvertise() {
            // Appends no fields, but still creates the content builder, so build takes the
            // URL-encoded branch.
            markAsPrepared(TYPE_ADVERTISE);

            mUrlString = getURLString("advertise");
            ensureContentBuilder();
            return this;
        }

        /**
         * 用户积分
         */
        public Builder prepareForIntegral() {
            markAsPrepared(TYPE_INTEGRAL);

            // Shares the login URL; the INTEGRAL_CONFIRM code selects the points query, and only
            // the username identifies the user.
            mUrlString = getURLString("login");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.INTEGRAL_CONFIRM);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 购物车
         */
        public Builder prepareForAddShoppingCart(OrderProduct orderProduct) {
            // Sends the product's server id and the line quantity as amount; orderProduct.product
            // must be non-null.
            markAsPrepared(TYPE_ADD_SHOPPING_CAR);

            mUrlString = getURLString("trade");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.SHOPPING_ADD)
                    .append("productid", orderProduct.product.getRemote_id())
                    .append("amount", orderProduct.quantity)
                    .append("telno", DeviceIdManager.getDeviceId(mContext));
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 购物车删除
         */
        public Builder prepareForDeleteShoppingCart(OrderProduct orderProduct) {
            // Removes a cart line by product id only; no quantity is sent.
            markAsPrepared(TYPE_DELETE_SHOPPING_CAR);

            mUrlString = getURLString("trade");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.SHOPPING_DELETE)
                    .append("productid", orderProduct.product.getRemote_id())
                    .append("telno", DeviceIdManager.getDeviceId(mContext));
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 获取购物车
         */
        public Builder prepareForDownloadShoppingCart() {
            // Fetches the cart by device id, and by username when logged in.
            markAsPrepared(TYPE_GET_SHOPPING_CAR_LIST);

            mUrlString = getURLString("trade");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.SHOPPING_DOWNLOAD)
                    .append("telno", DeviceIdManager.getDeviceId(mContext));
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * 修改购物车数量
         */
        public Builder prepareForModifyShoppingCart(OrderProduct orderProduct) {
            // Same fields as adding to the cart, with a different confirm code; amount is the new
            // quantity.
            markAsPrepared(TYPE_MODIFY_SHOPPING_CAR);

            mUrlString = getURLString("trade");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.SHOPPING_MODIFY)
                    .append("telno", DeviceIdManager.getDeviceId(mContext))
                    .append("productid", orderProduct.product.getRemote_id())
                    .append("amount", orderProduct.quantity);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }

        /**
         * Looks up delivery tracking by order number; the username is added when logged in.
         */
        public Builder prepareForGetLogistics(String ordersn) {
            markAsPrepared(TYPE_GET_LOGISTICS);

            mUrlString = getURLString("order");
            ensureContentBuilder();
            mContentBuilder
                    .append("confirm", ServerInfo.ORDER_LOGISTICS)
                    .append("ordersn", ordersn);
            DataManager dataManager = DataManager.instance(mContext);
            if (dataManager.hasLogin())
                mContentBuilder.append("username", dataManager.getUserName());
            return this;
        }


        /**
         * Turns the prepared state into a request. The type check ensures a URL and body were set
         * by a prepare method. Multipart data, when held, takes priority over the URL-encoded
         * fields.
         */
        public ServerRequest build() {
            if (mType == TYPE_NO) {
                throw new IllegalStateException("You should invoke prepareForXXX");
            }

            ServerRequest request = new ServerRequest(mUrlString);
            request.setType(mType);
            if (mFormData != null) {
                request.setContentType(CONTENT_TYPE_FORM_DATA);
                request.setPostContent(mFormData);
            } else if (mContentBuilder != null) {
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the charset declared in the default content type.
                request.setPostContent(mContentBuilder.toString().getBytes());
            }
            // Copied without a check; leaving it unset makes delivery fail on the first response
            // or error.
            request.setRequestResultListener(mRequestResultListener);
            request.setTag(mTag);
            request.setObject(mObject);

            return request;
        }
    }
}
