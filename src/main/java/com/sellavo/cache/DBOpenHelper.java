/*
 * Creates the local cache database through SQLiteOpenHelper and, when the file is first created,
 * builds four tables from the CacheConstants names: categories, care regions, shopping-cart items
 * and collected products. Each table gets an AUTOINCREMENT integer _id as its local key, separate
 * from the remote_id taken from server data. Prices, low-buy, unit and quantity are TEXT columns,
 * which is why CacheManager reads them as strings.
 */
package com.sellavo.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * File name in the app's database directory; a different name opens a new, empty cache.
     */
    private final static String DB_NAME = "db_cache";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes an
     * existing database call onUpgrade instead of onCreate.
     */
    private final static int DB_VERSION = 1;

    public DBOpenHelper(Context context) {
        // A null factory selects the default cursor type.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so edits to these statements reach only
     * newly created databases.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sqlCategory = new StringBuilder();
        sqlCategory.append("CREATE TABLE ").append(CacheConstants.TABLE_CATEGORY).append(" (");
        // AUTOINCREMENT stops ids from being reused after deletes, so a cache id held by an object
        // never points at a later row.
        sqlCategory.append(CacheConstants.Category._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sqlCategory.append(CacheConstants.Category.REMOTE_ID).append(" INTEGER,");
        sqlCategory.append(CacheConstants.Category.CATEGORY_NAME).append(" TEXT,");
        sqlCategory.append(CacheConstants.Category.IMAGES).append(" TEXT,");
        sqlCategory.append(CacheConstants.Category.VERSION).append(" INTEGER,");
        sqlCategory.append(CacheConstants.Category.FLAG).append(" INTEGER");
        sqlCategory.append(");");
        sqLiteDatabase.execSQL(sqlCategory.toString());

        StringBuilder sqlCare = new StringBuilder();
        sqlCare.append("CREATE TABLE ").append(CacheConstants.TABLE_CARE).append(" (");
        sqlCare.append(CacheConstants.Care._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sqlCare.append(CacheConstants.Care.REMOTE_ID).append(" INTEGER,");
        sqlCare.append(CacheConstants.Care.CARE_NAME).append(" TEXT,");
        sqlCare.append(CacheConstants.Care.IMAGES).append(" TEXT,");
        sqlCare.append(CacheConstants.Care.VERSION).append(" INTEGER,");
        sqlCare.append(CacheConstants.Care.FLAG).append(" INTEGER");
        sqlCare.append(");");
        sqLiteDatabase.execSQL(sqlCare.toString());

        StringBuilder shoppingCarProductSql = new StringBuilder();
        shoppingCarProductSql.append("CREATE TABLE ").append(CacheConstants.TABLE_SHOPPING_CART_PRODUCT).append(" (");
        shoppingCarProductSql.append(CacheConstants.OrderProduct._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.USER_NAME).append(" TEXT,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.REMOTE_ID).append(" INTEGER,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.PRODUCT_NAME).append(" TEXT,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.DESCRIPTION).append(" TEXT,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.CATEGORY_ID).append(" INTEGER,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.BRAND_ID).append(" INTEGER,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.LEVEL).append(" INTEGER,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.COST_PRICE).append(" TEXT,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.RETAIL_PRICE).append(" TEXT,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.TRADE_PRICE).append(" TEXT,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.FLAG).append(" INTEGER,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.VERSION).append(" INTEGER,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.LOW_BUY).append(" TEXT,");
        // This column has INTEGER affinity, while CacheManager reads it back with getString.
        shoppingCarProductSql.append(CacheConstants.OrderProduct.INVENTORY).append(" INTEGER,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.IMAGES).append(" TEXT,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.UNIT).append(" TEXT,");
        shoppingCarProductSql.append(CacheConstants.OrderProduct.QUANTITY).append(" TEXT");
        shoppingCarProductSql.append(");");
        sqLiteDatabase.execSQL(shoppingCarProductSql.toString());

        StringBuilder collectSql = new StringBuilder();
        collectSql.append("CREATE TABLE ").append(CacheConstants.TABLE_COLLECT).append(" (");
        collectSql.append(CacheConstants.Collect._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        collectSql.append(CacheConstants.Collect.REMOTE_ID).append(" INTEGER,");
        // With ON CONFLICT REPLACE, inserting an existing remote_id deletes the old row and adds a
        // new one, so each remote id appears at most once.
        collectSql.append("UNIQUE (").append(CacheConstants.Collect.REMOTE_ID).append(") ON CONFLICT REPLACE");
        collectSql.append(");");
        sqLiteDatabase.execSQL(collectSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


}
