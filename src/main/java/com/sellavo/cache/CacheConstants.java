/*
 * Holds the table and column names of the local SQLite cache, so each name is spelled once.
 * DBOpenHelper builds the schema from them and CacheManager's queries and writes use them. Each
 * nested class lists the columns of one table: OrderProduct names the shopping-cart table's
 * columns and Collect names the collect table's. DBOpenHelper creates the tables only when the
 * database file is new, so changing a value here makes the code ask for a name that an existing
 * database does not have.
 */
package com.sellavo.cache;

final class CacheConstants {
    final static String TABLE_CATEGORY = "category";
    final static String TABLE_CARE = "care";
    /**
     * Only the string value reaches SQL, and that value is what existing databases were created
     * with; the constant's name is never seen by SQLite.
     */
    final static String TABLE_SHOPPING_CART_PRODUCT = "shopping_car_product";
    final static String TABLE_COLLECT = "collect";

    final static class Category {
        final static String _ID = "_id";
        final static String REMOTE_ID = "remote_id";
        final static String CATEGORY_NAME = "category_name";
        final static String IMAGES = "images";
        final static String VERSION = "version";
        final static String FLAG = "flag";
    }

    final static class Care {
        final static String _ID = "_id";
        final static String REMOTE_ID = "remote_id";
        final static String CARE_NAME = "care_name";
        final static String IMAGES = "images";
        final static String VERSION = "version";
        final static String FLAG = "flag";
    }

    /**
     * Columns of the shopping-cart table; each row maps to one OrderProduct together with its
     * Product.
     */
    final static class OrderProduct {
        final static String _ID = "_id";
        final static String REMOTE_ID = "remote_id";
        final static String USER_NAME = "user_name";
        final static String DESCRIPTION = "description";
        final static String PRODUCT_NAME = "product_name";
        final static String CATEGORY_ID = "category_id";
        final static String BRAND_ID = "brand_id";
        final static String LEVEL = "level";
        final static String COST_PRICE = "cost_price";
        final static String RETAIL_PRICE = "retail_price";
        final static String TRADE_PRICE = "trade_price";
        final static String FLAG = "flag";
        final static String VERSION = "version";
        final static String INVENTORY = "inventory";
        final static String LOW_BUY = "low_buy";
        final static String IMAGES = "images";
        final static String UNIT = "unit";
        final static String QUANTITY = "quantity";
    }

    final static class Collect {
        final static String _ID = "_id";
        final static String REMOTE_ID = "remote_id";
    }
}
