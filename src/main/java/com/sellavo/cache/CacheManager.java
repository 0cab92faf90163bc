/*
 * Reads and writes the app's local SQLite cache of categories, care regions, per-user
 * shopping-cart items and collected products, converting between rows and data model objects. Each
 * read runs a query, resolves the column positions once into a small index holder, maps every row
 * through a static create...FromCursor helper, and closes the cursor in a finally block. Writes
 * build ContentValues from model getters. Inserts use insertOrThrow and, for categories and cart
 * items, store the new row id back on the object. Every cart query, update and delete filters on
 * user name, so the carts of different users share one table.
 */
package com.sellavo.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellavo.data.Care;
import com.sellavo.data.Category;
import com.sellavo.data.Image;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    /**
     * Shared by every method; nothing here opens, closes or starts transactions on it, so its
     * lifetime stays with the caller.
     */
    private SQLiteDatabase mDatabase;

    public CacheManager(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * 获取本地缓存分类
     */
    public List<Category> getAllCategory() {
        // The result is an empty list, not null, when the table has no rows.
        List<Category> categoryList = new ArrayList<>();
        // Declared outside the try so that finally can close it; it stays null if the query itself
        // throws.
        Cursor cursor = null;
        try {
            // Every argument after the table name is null: all columns, no selection, grouping or
            // order, so rows come back in whatever order SQLite yields.
            cursor = mDatabase.query(
                    CacheConstants.TABLE_CATEGORY,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            // Column positions are looked up once here rather than on every row;
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, which
            // aborts the read but still closes the cursor.
            CategoryColumnIndex columnIndex = new CategoryColumnIndex(cursor);
            //遍历值
            while (cursor.moveToNext()) {
                // moveToNext starts before the first row, so the loop visits each row exactly once
                // and ends at once on an empty result.
                Category category = createCategoryFromCursor(cursor, columnIndex);
                categoryList.add(category);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categoryList;

    }

    /**
     * 获取本地缓存得寒暑播种地区
     */
    public List<Care> getAllCare() {
        Cursor cursor = null;
        List<Care> careList;
        try {
            cursor = mDatabase.query(
                    CacheConstants.TABLE_CARE,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            CareColumnIndex columnIndex = new CareColumnIndex(cursor);
            // The list is only created after the query and index lookup succeed; if either throws,
            // the exception propagates and no list is returned.
            careList = new ArrayList<>();
            //遍历值
            while (cursor.moveToNext()) {
                Care care = createCareFromCursor(cursor, columnIndex);
                careList.add(care);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return careList;
    }

    /**
     * 获取购物车中的所有商品
     */
    public List<OrderProduct> getAllShoppingCartProduct(String user_name) {
        List<OrderProduct> shoppingCarProductList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // user_name is bound to the ? placeholder rather than concatenated, so quotes in a
            // name need no escaping; only rows whose user_name equals it exactly are returned.
            cursor = mDatabase.query(
                    CacheConstants.TABLE_SHOPPING_CART_PRODUCT,
                    null,
                    CacheConstants.OrderProduct.USER_NAME + "=?",
                    new String[]{user_name},
                    null,
                    null,
                    null
            );
            OrderProductColumnIndex columnIndex = new OrderProductColumnIndex(cursor);
            while (cursor.moveToNext()) {
                // Each row becomes a new OrderProduct wrapping a new Product; cache_id is the
                // local _id, not the remote id.
                OrderProduct orderProduct = createShoppingCarFromCursor(cursor, columnIndex);
                shoppingCarProductList.add(orderProduct);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shoppingCarProductList;
    }

    /**
     * 本地添加分类
     */
    public boolean addCategory(Category category) {
        ContentValues cv = new ContentValues();
        cv.put(CacheConstants.Category.CATEGORY_NAME,category.getCategory_name());
        cv.put(CacheConstants.Category.REMOTE_ID,category.getRemote_id());
        // Only the image's remote path is stored, so getImages() must return a non-null Image.
        cv.put(CacheConstants.Category.IMAGES,category.getImages().remotePath);
        cv.put(CacheConstants.Category.VERSION,category.getVersion());
        cv.put(CacheConstants.Category.FLAG,category.getFlag());
        // insertOrThrow throws SQLException on failure rather than returning -1; on success it
        // returns the new AUTOINCREMENT _id, which starts at 1.
        long id = mDatabase.insertOrThrow(CacheConstants.TABLE_CATEGORY, null, cv);
        boolean result = id >= 0;
        if (result) {
            // Writes the local row id back so the caller's object can later be matched to its row.
            category.setCache_id(id);
        }
        return result;
    }

    /**
     * 删除本地全部分类
     */
    public void deleteAllCategory() {
        // A null where clause deletes every row; SQLite keeps the AUTOINCREMENT counter, so later
        // inserts get higher ids than any deleted row.
        mDatabase.delete(CacheConstants.TABLE_CATEGORY, null, null);
    }

    /**
     * 删除购物车中的一个商品
     */
    public void deleteShoppingCarProduct(OrderProduct shoppingCarProduct) {
        // Selection args are strings, hence String.valueOf; the remote_id column's INTEGER
        // affinity makes "7" compare equal to 7. If one user holds two rows for the same product,
        // both are deleted.
        mDatabase.delete(CacheConstants.TABLE_SHOPPING_CART_PRODUCT, CacheConstants.OrderProduct.REMOTE_ID + "=? and " + CacheConstants.OrderProduct.USER_NAME + "=?",
                new String[]{String.valueOf(shoppingCarProduct.product.getRemote_id()), shoppingCarProduct.username});
    }

    /**
     * 删除购物车中的所有商品
     */
    public void deleteAllShoppingCart(String user_name) {
        // Removes only the given user's rows; the carts of other users stay.
        mDatabase.delete(CacheConstants.TABLE_SHOPPING_CART_PRODUCT, CacheConstants.OrderProduct.USER_NAME + "=?", new String[]{user_name});
    }

    /**
     * 更新购物车中的数据
     */
    public void updateShoppingCarProduct(OrderProduct shoppingCarProduct) {
        // The row is matched on remote id and user name, so other users' carts are untouched.
        // user_name, cost price, trade price and flag keep their stored values.
        Product product = shoppingCarProduct.product;
        ContentValues cv = new ContentValues();
        cv.put(CacheConstants.OrderProduct.PRODUCT_NAME, product.getProductName());
        // remote_id is rewritten with the same value the where clause matched, so it does not
        // change.
        cv.put(CacheConstants.OrderProduct.REMOTE_ID, product.getRemote_id());
        cv.put(CacheConstants.OrderProduct.CATEGORY_ID, product.getCategory_id());
        cv.put(CacheConstants.OrderProduct.BRAND_ID, product.getBrand_id());
        cv.put(CacheConstants.OrderProduct.DESCRIPTION, product.getDescription());
        // Needs a non-null image, because only its remote path is kept.
        cv.put(CacheConstants.OrderProduct.IMAGES, product.getImage().remotePath);
        cv.put(CacheConstants.OrderProduct.LEVEL, product.getLevel());
        cv.put(CacheConstants.OrderProduct.LOW_BUY, product.getLowBuy());
        cv.put(CacheConstants.OrderProduct.RETAIL_PRICE, product.getRetailPrice());
        cv.put(CacheConstants.OrderProduct.UNIT, product.getUnit());
        cv.put(CacheConstants.OrderProduct.VERSION, product.getVersion());
        cv.put(CacheConstants.OrderProduct.INVENTORY, product.getInventory());
        // quantity goes into a TEXT column exactly as given.
        cv.put(CacheConstants.OrderProduct.QUANTITY,shoppingCarProduct.quantity);

        // If no row matches both the remote id and the user name, nothing changes and no row is
        // inserted.
        mDatabase.update(CacheConstants.TABLE_SHOPPING_CART_PRODUCT, cv, CacheConstants.OrderProduct.REMOTE_ID + "=? and " + CacheConstants.OrderProduct.USER_NAME + "=?",
                new String[]{String.valueOf(product.getRemote_id()), shoppingCarProduct.username});
    }

    /**
     * 更新购物车里的单个商品
     */
    public void updateShoppingCartProduct(OrderProduct shoppingCartProduct) {
        // Same match on remote id and user name as updateShoppingCarProduct. This variant also
        // writes cost and trade price but leaves images, unit, user_name and flag as stored.
        ContentValues cv = new ContentValues();
        // This variant never calls getImage(), so a product without an image can be updated here.
        Product product = shoppingCartProduct.product;
        cv.put(CacheConstants.OrderProduct.PRODUCT_NAME, product.getProductName());
        cv.put(CacheConstants.OrderProduct.REMOTE_ID, product.getRemote_id());
        cv.put(CacheConstants.OrderProduct.CATEGORY_ID, product.getCategory_id());
        cv.put(CacheConstants.OrderProduct.BRAND_ID, product.getBrand_id());
        cv.put(CacheConstants.OrderProduct.DESCRIPTION, product.getDescription());
        cv.put(CacheConstants.OrderProduct.LEVEL, product.getLevel());
        cv.put(CacheConstants.OrderProduct.LOW_BUY, product.getLowBuy());
        cv.put(CacheConstants.OrderProduct.RETAIL_PRICE, product.getRetailPrice());
        cv.put(CacheConstants.OrderProduct.COST_PRICE, product.getCostPrice());
        cv.put(CacheConstants.OrderProduct.TRADE_PRICE, product.getTradePrice());
        cv.put(CacheConstants.OrderProduct.VERSION, product.getVersion());
        cv.put(CacheConstants.OrderProduct.INVENTORY, product.getInventory());
        cv.put(CacheConstants.OrderProduct.QUANTITY, shoppingCartProduct.quantity);

        // Every row of this user with the product's remote id receives the same values; for
        // example, two rows for remote id 7 both get the new quantity.
        mDatabase.update(CacheConstants.TABLE_SHOPPING_CART_PRODUCT, cv, CacheConstants.OrderProduct.REMOTE_ID + "=? and " + CacheConstants.OrderProduct.USER_NAME + "=?",
                new String[]{String.valueOf(product.getRemote_id()), shoppingCartProduct.username});

    }


    /**
     * 删除本地所有种植地区
     */
    public void deleteAllCare() {
        // Clears the whole care table, with no filter of any kind.
        mDatabase.delete(CacheConstants.TABLE_CARE, null, null);
    }

    /**
     * 本地添加播种地区
     */
    public boolean addCare(Care care) {
        ContentValues cv = new ContentValues();
        cv.put(CacheConstants.Care.REMOTE_ID, care.getRemote_id());
        cv.put(CacheConstants.Care.CARE_NAME, care.getCare_name());
        // As with categories, getImages() must be non-null.
        cv.put(CacheConstants.Care.IMAGES, care.getImages().remotePath);
        cv.put(CacheConstants.Care.VERSION, care.getVersion());
        cv.put(CacheConstants.Care.FLAG, care.getFlag());
        // The new row id is not stored on the Care. The care table has no unique constraint, so
        // inserting the same remote id twice gives two rows.
        long id = mDatabase.insertOrThrow(CacheConstants.TABLE_CARE, null, cv);
        return id >= 0;
    }

    /**
     * 将商品添加进购物车
     */
    public boolean addProductIntoShoppingCart(OrderProduct shoppingCarProduct) {
        // No existence check is made: adding a product already in this user's cart creates a
        // second row with the same remote id and user name, and later updates and deletes then act
        // on both rows together.
        ContentValues cv = new ContentValues();
        // username ties the row to its owner; every cart read, update and delete filters on it.
        cv.put(CacheConstants.OrderProduct.USER_NAME, shoppingCarProduct.username);
        cv.put(CacheConstants.OrderProduct.PRODUCT_NAME, shoppingCarProduct.product.getProductName());
        cv.put(CacheConstants.OrderProduct.REMOTE_ID, shoppingCarProduct.product.getRemote_id());
        cv.put(CacheConstants.OrderProduct.CATEGORY_ID, shoppingCarProduct.product.getCategory_id());
        cv.put(CacheConstants.OrderProduct.BRAND_ID, shoppingCarProduct.product.getBrand_id());
        cv.put(CacheConstants.OrderProduct.DESCRIPTION, shoppingCarProduct.product.getDescription());
        cv.put(CacheConstants.OrderProduct.IMAGES, shoppingCarProduct.product.getImage().remotePath);
        cv.put(CacheConstants.OrderProduct.LEVEL, shoppingCarProduct.product.getLevel());
        cv.put(CacheConstants.OrderProduct.LOW_BUY, shoppingCarProduct.product.getLowBuy());
        cv.put(CacheConstants.OrderProduct.RETAIL_PRICE, shoppingCarProduct.product.getRetailPrice());
        cv.put(CacheConstants.OrderProduct.COST_PRICE, shoppingCarProduct.product.getCostPrice());
        cv.put(CacheConstants.OrderProduct.TRADE_PRICE, shoppingCarProduct.product.getTradePrice());
        cv.put(CacheConstants.OrderProduct.UNIT, shoppingCarProduct.product.getUnit());
        cv.put(CacheConstants.OrderProduct.VERSION, shoppingCarProduct.product.getVersion());
        cv.put(CacheConstants.OrderProduct.QUANTITY, shoppingCarProduct.quantity);
        cv.put(CacheConstants.OrderProduct.INVENTORY, shoppingCarProduct.product.getInventory());
        // Throws SQLException on failure; a returned id is the new local _id.
        long id = mDatabase.insertOrThrow(CacheConstants.TABLE_SHOPPING_CART_PRODUCT, null, cv);

        boolean result = id >= 0;
        if (result) {
            // Stores the local row id on the object, as createShoppingCarFromCursor does when
            // reading.
            shoppingCarProduct.cache_id=id;
        }
        return result;
    }

    /**
     * 收藏商品
     */
    public boolean addCollect(Product product) {
        ContentValues cv = new ContentValues();
        // Only the remote id is stored; a collected entry carries no other product data.
        cv.put(CacheConstants.Collect.REMOTE_ID, product.getRemote_id());
        // The table's UNIQUE(remote_id) ON CONFLICT REPLACE turns a repeated remote id into a
        // replacement of the old row, which gets a new _id; it does not throw, so the method
        // returns true for duplicates too.
        long id = mDatabase.insertOrThrow(CacheConstants.TABLE_COLLECT, null, cv);
        return id >= 0;
    }

    /**
     * 取消收藏
     */
    public void deleteCollectProduct(Product product) {
        // Matches on remote id alone; because of the unique constraint, at most one row is
        // removed.
        mDatabase.delete(CacheConstants.TABLE_COLLECT, CacheConstants.Collect.REMOTE_ID + "=?", new String[]{String.valueOf(product.getRemote_id())});
    }

    /**
     * 获取收藏中的所有商品
     */
    public List<Product> getAllCollect() {
        List<Product> productList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.query(
                    CacheConstants.TABLE_COLLECT,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            CollectColumnIndex columnIndex = new CollectColumnIndex(cursor);
            while (cursor.moveToNext()) {
                // Each returned Product has only its remote id set; its other fields keep the
                // values of a freshly constructed Product.
                Product collect = createCollectFromCursor(cursor, columnIndex);
                productList.add(collect);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return productList;
    }


    //Category column index
    private static class CategoryColumnIndex {
        int _idIndex;
        int _remoteIdIndex;
        int categoryNameIndex;
        int imagesIndex;
        int versionIndex;
        int flagIndex;

        /**
         * Each index is a position in this particular cursor, so a holder only fits cursors with
         * the same column set.
         */
        CategoryColumnIndex(Cursor cursor) {
            this._idIndex = cursor.getColumnIndexOrThrow(CacheConstants.Category._ID);
            this._remoteIdIndex = cursor.getColumnIndexOrThrow(CacheConstants.Category.REMOTE_ID);
            this.categoryNameIndex = cursor.getColumnIndexOrThrow(CacheConstants.Category.CATEGORY_NAME);
            this.imagesIndex = cursor.getColumnIndexOrThrow(CacheConstants.Category.IMAGES);
            this.versionIndex = cursor.getColumnIndexOrThrow(CacheConstants.Category.VERSION);
            this.flagIndex = cursor.getColumnIndexOrThrow(CacheConstants.Category.FLAG);
        }
    }

    //create category object from cursor
    private static Category createCategoryFromCursor(Cursor cursor, CategoryColumnIndex columnIndex) {
        // A null holder is accepted and rebuilt from the cursor, which repeats the lookups on
        // every call; getAllCategory always passes one.
        if (columnIndex == null) {
            columnIndex = new CategoryColumnIndex(cursor);
        }
        Category category = new Category();
        // cache_id receives the local _id, kept separate from the remote id set next.
        long _id = cursor.getLong(columnIndex._idIndex);
        category.setCache_id(_id);
        long _remoteId = cursor.getLong(columnIndex._remoteIdIndex);
        category.setRemote_id(_remoteId);
        String category_name = cursor.getString(columnIndex.categoryNameIndex);
        category.setCategory_name(category_name);
        String image = cursor.getString(columnIndex.imagesIndex);
        // A fresh Image holding only the remote path, since nothing else about the image is
        // cached.
        Image imageObj = new Image();
        imageObj.remotePath = image;
        category.setImages(imageObj);
        // Android's cursor returns 0 from getInt for a NULL column, so missing version or flag
        // values read as 0.
        int version = cursor.getInt(columnIndex.versionIndex);
        category.setVersion(version);
        int flag = cursor.getInt(columnIndex.flagIndex);
        category.setFlag(flag);
        return category;
    }

    //Care column index
    private static class CareColumnIndex {
        int _idIndex;
        int _remoteIdIndex;
        int careNameIndex;
        int imagesIndex;
        int versionIndex;
        int flagIndex;

        /**
         * Same lookups as for categories, but over the care table's care_name column.
         */
        CareColumnIndex(Cursor cursor) {
            this._idIndex = cursor.getColumnIndexOrThrow(CacheConstants.Care._ID);
            this._remoteIdIndex = cursor.getColumnIndexOrThrow(CacheConstants.Care.REMOTE_ID);
            this.careNameIndex = cursor.getColumnIndexOrThrow(CacheConstants.Care.CARE_NAME);
            this.imagesIndex = cursor.getColumnIndexOrThrow(CacheConstants.Care.IMAGES);
            this.versionIndex = cursor.getColumnIndexOrThrow(CacheConstants.Care.VERSION);
            this.flagIndex = cursor.getColumnIndexOrThrow(CacheConstants.Care.FLAG);
        }
    }

    //create care object from cursor
    private static Care createCareFromCursor(Cursor cursor, CareColumnIndex columnIndex) {
        // A null holder is rebuilt here; getAllCare always passes one.
        if (columnIndex == null) {
            columnIndex = new CareColumnIndex(cursor);
        }
        Care care = new Care();
        long _id = cursor.getLong(columnIndex._idIndex);
        care.setCache_id(_id);
        long _remoteId = cursor.getLong(columnIndex._remoteIdIndex);
        care.setRemote_id(_remoteId);
        String care_name = cursor.getString(columnIndex.careNameIndex);
        care.setCare_name(care_name);
        String image = cursor.getString(columnIndex.imagesIndex);
        Image imageObj = new Image();
        imageObj.remotePath = image;
        care.setImages(imageObj);
        int version = cursor.getInt(columnIndex.versionIndex);
        care.setVersion(version);
        int flag = cursor.getInt(columnIndex.flagIndex);
        care.setFlag(flag);
        return care;
    }

    //ShoppingCarProduct column index
    public static final class OrderProductColumnIndex {
        int _idIndex;
        int _remoteIdIndex;
        int usernameIndex;
        int descriptionIndex;
        int productNameIndex;
        int categoryIdIndex;
        int brandIdIndex;
        int levelIndex;
        int costPriceIndex;
        int retailPriceIndex;
        int tradePriceIndex;
        int flagIndex;
        int versionIndex;
        int lowBuyIndex;
        int inventoryIndex;
        int imagesIndex;
        int unitIndex;
        int buyCountIndex;

        /**
         * buyCountIndex holds the position of the quantity column. Every listed column, flag
         * included, must exist or construction throws.
         */
        OrderProductColumnIndex(Cursor cursor) {
            this._idIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct._ID);
            this._remoteIdIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.REMOTE_ID);
            this.usernameIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.USER_NAME);
            this.descriptionIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.DESCRIPTION);
            this.productNameIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.PRODUCT_NAME);
            this.imagesIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.IMAGES);
            this.categoryIdIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.CATEGORY_ID);
            this.versionIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.VERSION);
            this.brandIdIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.BRAND_ID);
            this.levelIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.LEVEL);
            this.costPriceIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.COST_PRICE);
            this.retailPriceIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.RETAIL_PRICE);
            this.tradePriceIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.TRADE_PRICE);
            this.flagIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.FLAG);
            this.lowBuyIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.LOW_BUY);
            this.inventoryIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.INVENTORY);
            this.unitIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.UNIT);
            this.buyCountIndex = cursor.getColumnIndexOrThrow(CacheConstants.OrderProduct.QUANTITY);
        }
    }

    private static OrderProduct createShoppingCarFromCursor(Cursor cursor, OrderProductColumnIndex columnIndex) {
        if (columnIndex == null) {
            columnIndex = new OrderProductColumnIndex(cursor);
        }
        //get data from cursor
        Product product = new Product();
        OrderProduct orderProduct = new OrderProduct();
        // The Product is attached first and then filled in place through the lines below.
        orderProduct.product = product;
        long _id = cursor.getLong(columnIndex._idIndex);
        orderProduct.cache_id = _id;
        // Restoring username lets an update or delete built from this object match its own row.
        orderProduct.username = cursor.getString(columnIndex.usernameIndex);
        long _remoteId = cursor.getLong(columnIndex._remoteIdIndex);
        product.setRemote_id(_remoteId);
        String product_name = cursor.getString(columnIndex.productNameIndex);
        product.setProductName(product_name);
        long category_id = cursor.getLong(columnIndex.categoryIdIndex);
        product.setCategory_id(category_id);
        long brand_id = cursor.getLong(columnIndex.brandIdIndex);
        product.setBrand_id(brand_id);
        String description = cursor.getString(columnIndex.descriptionIndex);
        product.setDescription(description);
        int level = cursor.getInt(columnIndex.levelIndex);
        product.setLevel(level);
        String image_obj = cursor.getString(columnIndex.imagesIndex);
        Image imageObj = new Image();
        imageObj.remotePath = image_obj;
        product.setImage(imageObj);
        // Low-buy, prices and unit come back as the stored strings; no parsing happens here.
        String lowBuy = cursor.getString(columnIndex.lowBuyIndex);
        product.setLowBuy(lowBuy);
        String retail_price = cursor.getString(columnIndex.retailPriceIndex);
        product.setRetailPrice(retail_price);
        String trade_price = cursor.getString(columnIndex.tradePriceIndex);
        product.setTradePrice(trade_price);
        String cost_price = cursor.getString(columnIndex.costPriceIndex);
        product.setCostPrice(cost_price);
        String unit = cursor.getString(columnIndex.unitIndex);
        product.setUnit(unit);
        int version = cursor.getInt(columnIndex.versionIndex);
        product.setVersion(version);
        // The inventory column is INTEGER but is read with getString, so a stored 12 arrives as
        // "12" and a NULL as null.
        String inventory = cursor.getString(columnIndex.inventoryIndex);
        product.setInventory(inventory);
        // quantity comes from a TEXT column and is kept as a string.
        String count=cursor.getString(columnIndex.buyCountIndex);
        orderProduct.quantity=count;
        return orderProduct;
    }

    //Collect column index
    public static class CollectColumnIndex {
        int _idIndex;
        int _remoteIdIndex;

        /**
         * Both columns must exist in the cursor or construction throws.
         */
        CollectColumnIndex(Cursor cursor) {
            this._idIndex = cursor.getColumnIndexOrThrow(CacheConstants.Collect._ID);
            this._remoteIdIndex = cursor.getColumnIndexOrThrow(CacheConstants.Collect.REMOTE_ID);

        }
    }

    /**
     * Only the remote id is read into the new Product.
     */
    private static Product createCollectFromCursor(Cursor cursor, CollectColumnIndex columnIndex) {
        if (columnIndex == null)
            columnIndex = new CollectColumnIndex(cursor);
        Product product = new Product();
        product.setRemote_id(cursor.getLong(columnIndex._remoteIdIndex));
        return product;
    }

}
