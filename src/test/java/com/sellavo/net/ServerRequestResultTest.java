/*
 * Checks that ServerRequestResult.parse picks a parser from the built request's type and reads
 * each reply shape the app gets. Each test builds one request with a fresh ServerRequest.Builder
 * and one prepareFor* call. It passes a body as UTF-8 bytes and casts the result to the class that
 * type selects. Most payloads go in through reply, so a list or object arrives as a JSON string
 * inside the outer object, not as nested JSON. The asserts cover the result code, the server keys
 * each parser maps to fields, and how empty, refused or malformed payloads come out.
 */
package com.sellavo.net;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.sellavo.data.Address;
import com.sellavo.data.Category;
import com.sellavo.data.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reply parsers, picked by request type as the app picks them, on good and bad replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestResultTest {
    /**
     * Equals Integer.MIN_VALUE + 1 (-2147483647), the code that a body which cannot be parsed
     * yields here. That is one above the MIN_VALUE (-2147483648) of an error without any response,
     * so the asserts can tell the two apart.
     */
    private static final int FAILED = -Integer.MAX_VALUE;
    private Context mContext;

    /**
     * Runs before each test: the Robolectric application becomes the builders' context, and its
     * secure settings get a fixed ANDROID_ID.
     */
    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    /**
     * A new builder per request; each test chains one prepareFor* call onto it before build.
     */
    private ServerRequest.Builder builder() {
        return new ServerRequest.Builder(mContext);
    }

    /**
     * Encodes the body as UTF-8 so the Chinese texts in the bodies reach the parser intact.
     */
    private static ServerRequestResult parse(ServerRequest.Builder builder, String body) {
        return ServerRequestResult.parse(builder.build(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores the payload's toString under key, so reply(0, "RESULT", new JSONArray()) gives
     * {"STATE":0,"RESULT":"[]"}; the parsers read such a RESULT as a string holding JSON.
     */
    private static String reply(int state, String key, Object payload) throws Exception {
        return new JSONObject().put("STATE", state).put(key, payload.toString()).toString();
    }

    /**
     * A product carrying every key the list parser is asserted on. Prices, lowbuy and invertory
     * are strings, while lowinvertory is a number, which oneBadElementFailsTheWholeList replaces
     * to break one element.
     */
    private static JSONObject product(long id) throws Exception {
        return new JSONObject().put("id", id).put("productname", "羔羊奶粉").put("categoryid", 3)
                .put("brandid", 4).put("description", "<p>好</p>").put("costprice", "8.00")
                .put("tradeprice", "9.00").put("retailprice", "12.50").put("lowbuy", "2")
                .put("unit", "袋").put("invertory", "50").put("lowinvertory", 5).put("flag", 1)
                .put("images", "/images/red.png");
    }

    @Test
    public void stateDecidesTheResultCodeAndBadBodiesFail() throws Exception {
        // Login keeps STATE as the result code; a body that is not JSON, or JSON without STATE,
        // becomes FAILED.
        assertEquals(-3, parse(builder().prepareForLogin("a", "b"), "{\"STATE\":-3}").resultCode);
        assertEquals(FAILED, parse(builder().prepareForLogin("a", "b"), "<html>").resultCode);
        assertEquals(FAILED, parse(builder().prepareForLogin("a", "b"), "{\"RESULT\":\"\"}").resultCode);

        // A failed request is read from the error's body; without a response it stays MIN_VALUE.
        NetworkResponse response = new NetworkResponse("{\"STATE\":-4}".getBytes(StandardCharsets.UTF_8));
        assertEquals(-4, ServerRequestResult.parse(builder().prepareForLogin("a", "b").build(),
                new VolleyError(response)).resultCode);
        assertEquals(Integer.MIN_VALUE, ServerRequestResult.parse(
                builder().prepareForLogin("a", "b").build(), new VolleyError()).resultCode);
    }

    @Test
    public void productListReadsResultAsJsonString() throws Exception {
        JSONArray array = new JSONArray().put(product(7)).put(product(8));
        // RESULT holds the two products as a JSON string. The asserts show retailprice, lowbuy and
        // invertory kept as text, and images becoming the product image's remotePath.
        ListProductRequestResult result = (ListProductRequestResult) parse(
                builder().prepareForListProduct(null, "奶", 0, 20), reply(0, "RESULT", array));
        assertEquals(0, result.resultCode);
        assertEquals(2, result.productList.size());
        Product product = result.productList.get(0);
        assertEquals(7, product.getRemote_id());
        assertEquals("羔羊奶粉", product.getProductName());
        assertEquals("12.50", product.getRetailPrice());
        assertEquals("2", product.getLowBuy());
        assertEquals("50", product.getInventory());
        assertEquals("/images/red.png", product.getImage().remotePath);

        // An empty RESULT string is read as no products: an empty list with code 0, not a failure.
        ListProductRequestResult empty = (ListProductRequestResult) parse(
                builder().prepareForListProduct(null, "奶", 0, 20), reply(0, "RESULT", ""));
        assertEquals(0, empty.productList.size());

        // A refusal without RESULT keeps the code -1 and leaves productList null, so null, unlike
        // the empty list above, marks a refusal.
        ListProductRequestResult refused = (ListProductRequestResult) parse(
                builder().prepareForListProduct(null, "奶", 0, 20), "{\"STATE\":-1}");
        assertEquals(-1, refused.resultCode);
        assertNull(refused.productList);
    }

    @Test
    public void oneBadElementFailsTheWholeList() throws Exception {
        // The second product's lowinvertory becomes "many", which is not a number.
        JSONArray array = new JSONArray().put(product(7)).put(product(8).put("lowinvertory", "many"));
        ListProductRequestResult result = (ListProductRequestResult) parse(
                builder().prepareForListProduct(null, "奶", 0, 20), reply(0, "RESULT", array));
        // The whole result fails, yet productList keeps the one product read before the bad
        // element, so a failed code can come with a non-empty list.
        assertEquals(FAILED, result.resultCode);
        assertEquals(1, result.productList.size());
    }

    @Test
    public void categoriesComeFromVerticalAndHorizontal() throws Exception {
        JSONObject category = new JSONObject().put("id", 2).put("categoryname", "饲料")
                .put("images", "/images/green.png").put("flag", 1).put("version", 1);
        // The horizontal element is a copy of the vertical one with id 9. Ids 2 and 9 then show
        // that each list was read from its own key: vertical into categoryListGeneral, horizontal
        // into categoryListHorizontal.
        String body = new JSONObject().put("STATE", 0)
                .put("vertical", new JSONArray().put(category).toString())
                .put("horizontal", new JSONArray().put(new JSONObject(category.toString()).put("id", 9)).toString())
                .toString();
        ListCategoryResult result = (ListCategoryResult) parse(builder().prepareForGetCategoryList(), body);
        assertEquals(0, result.resultCode);
        Category general = result.categoryListGeneral.get(0);
        assertEquals(2, general.getRemote_id());
        assertEquals("饲料", general.getCategory_name());
        assertEquals(9, result.categoryListHorizontal.get(0).getRemote_id());
    }

    @Test
    public void productDetailReadsProductAndImagesList() throws Exception {
        // Unlike the list replies, product is a nested JSON object while imagesList is a string
        // holding an array. overallMerit is read into averageStar as a number, and assessTotal
        // into commentTotal as text.
        String body = new JSONObject().put("STATE", 0)
                .put("product", product(7).put("overallMerit", 4).put("assessTotal", "12"))
                .put("imagesList", new JSONArray().put(new JSONObject().put("images", "/images/a.png"))
                        .put(new JSONObject().put("images", "/images/b.png")).toString())
                .toString();
        ProductDetailRequestResult result = (ProductDetailRequestResult) parse(
                builder().prepareForProductDetail(7L), body);
        assertEquals(0, result.resultCode);
        assertEquals(4, result.mProduct.averageStar);
        assertEquals("12", result.mProduct.commentTotal);
        assertEquals(2, result.mProduct.imageList.size());
        assertEquals("/images/b.png", result.mProduct.imageList.get(1).remotePath);

        // An empty imagesList string gives an empty image list rather than a failure.
        String noImages = new JSONObject(body).put("imagesList", "").toString();
        assertEquals(0, ((ProductDetailRequestResult) parse(builder().prepareForProductDetail(7L), noImages))
                .mProduct.imageList.size());
    }

    @Test
    public void addressesMapServerKeysToFields() throws Exception {
        JSONObject json = new JSONObject().put("addrsn", "sn1").put("consignee", "张三")
                .put("address", "幸福路1号").put("area", "").put("zipcode", "100000").put("id", 5)
                .put("phone", "13800000000").put("current", 1);
        // Server keys map to other field names: addrsn to sn, zipcode to postCode, and current, a
        // number, to defaultAddress.
        ListAddressRequestResult result = (ListAddressRequestResult) parse(
                builder().prepareForDownLoadAddress(), reply(0, "RESULT", new JSONArray().put(json)));
        Address address = result.addressList.get(0);
        assertEquals("sn1", address.sn);
        assertEquals("100000", address.postCode);
        assertEquals(1, address.defaultAddress);
    }

    @Test
    public void cartLinesTakeIdFromProductidAndCountFromAmount() throws Exception {
        // A cart line is a product plus productid and amount; amount is kept as the text quantity
        // "3".
        JSONObject line = product(7).put("productid", 7).put("amount", "3");
        ListShoppingCarRequestResult result = (ListShoppingCarRequestResult) parse(
                builder().prepareForDownloadShoppingCart(), reply(0, "RESULT", new JSONArray().put(line)));
        assertEquals(7, result.orderProductList.get(0).product.getRemote_id());
        assertEquals("3", result.orderProductList.get(0).quantity);
    }

    @Test
    public void payloadsOfRefusalsAreReadOnlyOnMinusTen() throws Exception {
        JSONObject line = new JSONObject().put("id", 7).put("productname", "羔羊奶粉")
                .put("costprice", "8.00").put("tradeprice", "9.00").put("retailprice", "12.50")
                .put("lowbuy", "2").put("invertory", "1").put("state", 1).put("count", "3");
        // Built with its constructor rather than through parse, with the body bytes as the second
        // argument and the other two null. With STATE -10, the RESULT array is read as order lines
        // carrying each product's state, its invertory, and the count as quantity.
        AddOrderRequestResult order = new AddOrderRequestResult(null,
                reply(-10, "RESULT", new JSONArray().put(line)).getBytes(StandardCharsets.UTF_8), null);
        assertEquals(-10, order.resultCode);
        assertEquals(1, order.orderProductList.get(0).product.getState());
        assertEquals("1", order.orderProductList.get(0).product.getInventory());
        assertEquals("3", order.orderProductList.get(0).quantity);

        // For a comment, STATE -10 turns RESULT "42" into mProductId; with STATE 0 the same RESULT
        // is not read and mProductId stays null.
        CommitCommentRequestResult comment = (CommitCommentRequestResult) parse(
                builder().prepareForCommitComment("sn", "[]"), reply(-10, "RESULT", "42"));
        assertEquals(Long.valueOf(42), comment.mProductId);
        CommitCommentRequestResult accepted = (CommitCommentRequestResult) parse(
                builder().prepareForCommitComment("sn", "[]"), reply(0, "RESULT", "42"));
        assertNull(accepted.mProductId);
    }

    @Test
    public void caresKnowledgeAndAdvertisements() throws Exception {
        // Cares, knowledge and advertisements each come as RESULT arrays. careid maps to care_id,
        // productid to productId, and images to the advertisement's image remotePath.
        JSONObject care = new JSONObject().put("id", 1).put("carename", "羔羊护理")
                .put("images", "/images/blue.png").put("flag", 1).put("version", 1);
        CareListServerRequestResult cares = (CareListServerRequestResult) parse(
                builder().prepareForGetCareList(), reply(0, "RESULT", new JSONArray().put(care)));
        assertEquals("羔羊护理", cares.cares.get(0).getCare_name());

        JSONObject knowledge = new JSONObject().put("id", 4).put("title", "断奶").put("images", "/images/red.png")
                .put("content", "<p>七天</p>").put("careid", 1).put("flag", 1).put("version", 1);
        CareKnowledgeListServerRequestResult list = (CareKnowledgeListServerRequestResult) parse(
                builder().prepareForListCareKnowledge(null, "断奶", 0, 20),
                reply(0, "RESULT", new JSONArray().put(knowledge)));
        assertEquals(1, list.careKnowledges.get(0).getCare_id());
        assertEquals("断奶", list.careKnowledges.get(0).getTitle());

        JSONObject advertise = new JSONObject().put("id", 1).put("title", "新品").put("content", "")
                .put("productid", 7).put("url", "").put("opened", 1).put("position", 0)
                .put("images", "/images/green.png");
        ListAdvertiseResult advertises = (ListAdvertiseResult) parse(builder().prepareForListAdvertise(),
                reply(0, "RESULT", new JSONArray().put(advertise)));
        assertEquals(7, advertises.advertiseList.get(0).productId);
        assertEquals(1, advertises.advertiseList.get(0).opened);
        assertEquals("/images/green.png", advertises.advertiseList.get(0).images.remotePath);
    }

    @Test
    public void integralIsAnObjectInsideResult() throws Exception {
        // Here RESULT holds an object, not an array, and its integral text "120" becomes score.
        IntegralResult result = (IntegralResult) parse(builder().prepareForIntegral(),
                reply(0, "RESULT", new JSONObject().put("integral", "120")));
        assertEquals("120", result.score);
    }

    @Test
    public void ordersDetailsAndLogistics() throws Exception {
        JSONObject order = new JSONObject().put("ordersn", "o1").put("consignee", "张三")
                .put("address", "幸福路1号").put("area", "").put("zipcode", "100000")
                .put("orderamount", "25.0").put("phone", "13800000000").put("orderstate", 1)
                .put("createTime", "2026-12-01 10:00:00");
        // orderstate becomes orderState, and createTime is kept as text in time.
        OrderListRequestResult orders = (OrderListRequestResult) parse(builder().prepareForDownLoadOrder(),
                reply(0, "RESULT", new JSONArray().put(order)));
        assertEquals(1, orders.orderList.get(0).orderState);
        assertEquals("2026-12-01 10:00:00", orders.orderList.get(0).time);

        JSONObject line = product(7).put("productid", 7).put("ordersn", "o1").put("amount", "2");
        // The detail request takes the order parsed above. Each line's amount becomes its
        // quantity, and productid its product's id.
        OrderDetailListRequestResult details = (OrderDetailListRequestResult) parse(
                builder().prepareForDownLoadOrderDetail(orders.orderList.get(0)),
                reply(0, "RESULT", new JSONArray().put(line)));
        assertEquals("2", details.orderProductList.get(0).quantity);
        assertEquals(7, details.orderProductList.get(0).product.getRemote_id());

        JSONObject entry = new JSONObject().put("ordersn", "o1").put("content", "已发货")
                .put("createTime", "2026-12-01 12:00:00").put("player", "李四")
                .put("phone", "13900000000").put("sentsn", "SF1");
        // Logistics carry followState at the top level as a number, and the entries in detailList
        // as a string holding an array.
        String body = new JSONObject().put("STATE", 0).put("followState", 3)
                .put("detailList", new JSONArray().put(entry).toString()).toString();
        OrderLogisticsRequestResult logistics = (OrderLogisticsRequestResult) parse(
                builder().prepareForGetLogistics("o1"), body);
        assertEquals(3, logistics.mLogistics.followState);
        assertEquals("已发货", logistics.mLogistics.logisticsDetailList.get(0).content);

        // A followState that is not a number fails the whole reply with ServerInfo.ERROR_UNKNOWN
        // and no mLogistics. It is the only failure in this file checked against that constant
        // instead of FAILED.
        String noState = new JSONObject(body).put("followState", "x").toString();
        OrderLogisticsRequestResult failed = (OrderLogisticsRequestResult) parse(
                builder().prepareForGetLogistics("o1"), noState);
        assertEquals(ServerInfo.ERROR_UNKNOWN, failed.resultCode);
        assertNull(failed.mLogistics);
    }

    @Test
    public void consultsAndComments() throws Exception {
        // A consult's content becomes the issue and its answer the reply; an empty answer stays an
        // empty string.
        JSONObject consult = new JSONObject().put("questionid", "q1").put("productid", 7)
                .put("content", "能喂几天？").put("answer", "");
        ListConsultRequestResult consults = (ListConsultRequestResult) parse(
                builder().prepareForListConsult(null), reply(0, "RESULT", new JSONArray().put(consult)));
        assertEquals("能喂几天？", consults.consultList.get(0).issue);
        assertEquals("", consults.consultList.get(0).reply);

        JSONObject comment = new JSONObject().put("productid", 7).put("id", 1).put("ordersn", "o1")
                .put("content", "很好").put("star", "4").put("username", "13800000000");
        // prepareForListComment takes a Product; a fresh one with no fields set is enough to build
        // the request here.
        Product product = new Product();
        ListCommentRequestResult comments = (ListCommentRequestResult) parse(
                builder().prepareForListComment(product), reply(0, "RESULT", new JSONArray().put(comment)));
        assertEquals("4", comments.commentList.get(0).star);
        assertEquals("13800000000", comments.commentList.get(0).userName);
        assertTrue(comments.commentList.size() == 1);
    }
}
