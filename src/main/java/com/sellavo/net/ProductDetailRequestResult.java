/*
 * Builds one Product from a product-detail reply. The product fields sit in a JSON object carried
 * as text under the product key, while the extra pictures sit in a separate array under imagesList
 * on the root. Parsing happens in the constructor only when the base class left resultCode at
 * ERROR_NONE. The single images field becomes the main Image, and each imagesList element adds one
 * more Image to imageList. mProduct is set only after everything parses, so it stays null whenever
 * resultCode becomes ERROR_UNKNOWN.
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

/**
 * 商品详情请求对应的返回结果
 */
public class ProductDetailRequestResult extends JSONServerRequestResult {
    /** 商品详情 */
    public Product mProduct;

    ProductDetailRequestResult(ServerRequest request, byte[] response, VolleyError error) {
        super(request, response, error);
        if (resultCode == ServerInfo.ERROR_NONE) {
            //解析商品详情
            JSONObject jsonObject = getJSONObject();
            if (jsonObject == null) {
                resultCode = ServerInfo.ERROR_UNKNOWN;
            } else {
                try {
                    // The product value is read as text and parsed again into its own object; its
                    // fields come from productObject, while the picture list comes from the root
                    // jsonObject.
                    String productDetail = jsonObject.getString(ServerInfo.KEY_PRODUCT);
                    JSONObject productObject = new JSONObject(productDetail);
                    Product product = new Product();
                    // The server's id becomes the remote id, and categoryid becomes the category.
                    product.setRemote_id(productObject.getLong(ServerInfo.KEY_ID));
                    product.setProductName(productObject.getString(ServerInfo.KEY_PRODUCT_NAME));
                    product.setCategory_id(productObject.getLong(ServerInfo.KEY_PRODUCT_CATEGORY_ID));
                    product.setDescription(productObject.getString(ServerInfo.KEY_DESCRIPTION));
                    product.setCostPrice(productObject.getString(ServerInfo.KEY_COST_PRICE));
                    product.setTradePrice(productObject.getString(ServerInfo.KEY_TRADE_PRICE));
                    product.setRetailPrice(productObject.getString(ServerInfo.KEY_RETAIL_PRICE));
                    product.setLowBuy(productObject.getString(ServerInfo.KEY_LOW_BUY));
                    Image image = new Image();
                    image.remotePath = productObject.getString(ServerInfo.KEY_IMAGES);
                    product.setImage(image);
                    product.setUnit(productObject.getString(ServerInfo.KEY_UNIT));
                    product.setDescription(productObject.getString(ServerInfo.KEY_DESCRIPTION));
                    // Inventory is kept as text, while the low-inventory threshold, flag and
                    // average star are read as ints, so a non-numeric value in any of those three
                    // fails the reply.
                    product.setInventory(productObject.getString(ServerInfo.KEY_INVENTORY));
                    product.setLowInventory(productObject.getInt(ServerInfo.KEY_LOW_INVENTORY));
                    product.setFlag(productObject.getInt(ServerInfo.KEY_FLAG));
                    product.averageStar = productObject.getInt(ServerInfo.KEY_AVERAGE_STAR);
                    product.commentTotal = productObject.getString(ServerInfo.KEY_COMMENT_TOTAL);

                    List<Image> imageList = new ArrayList<Image>();
                    String productImagesList = jsonObject.getString(ServerInfo.KEY_IMAGES_LIST);
                    // An empty imagesList text leaves the list empty; for example,
                    // [{"images":"a"},{"images":"b"}] gives two Images with remote paths a and b.
                    if (productImagesList.length() != 0) {
                        JSONArray array = new JSONArray(productImagesList);
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject imageObject = array.getJSONObject(i);
                            Image image2 = new Image();
                            image2.remotePath = imageObject.getString(ServerInfo.KEY_IMAGES);
                            imageList.add(image2);
                        }
                    }
                    product.imageList = imageList;
                    // The product is published last, so a failure anywhere above leaves mProduct
                    // null instead of partly filled.
                    mProduct = product;
                } catch (JSONException e) {
                    // Any missing key or malformed nested text lands here and marks the reply
                    // ERROR_UNKNOWN.
                    resultCode = ServerInfo.ERROR_UNKNOWN;
                }
            }
        }
    }
}
