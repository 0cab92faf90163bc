/*
 * Tests CacheManager against a real SQLite database that DBOpenHelper opens in the Robolectric
 * application, with a new manager per test and the database closed after each. cartLine builds
 * cart lines whose price, minimum, inventory and image are fixed, so the round trips can check
 * that these fields survive. The tests cover cart rows kept apart per user, the collect table's
 * handling of a repeated product, and categories read back with their image and removed in one
 * call.
 */
package com.sellavo.cache;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.sellavo.data.Category;
import com.sellavo.data.Image;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private SQLiteDatabase mDatabase;
    private CacheManager mCacheManager;

    @Before
    public void setUp() {
        // The manager is given the writable database that this helper opens.
        mDatabase = new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        mCacheManager = new CacheManager(mDatabase);
    }

    @After
    public void tearDown() {
        // Closing after every test releases the database before the next setUp opens it again.
        mDatabase.close();
    }

    /**
     * Only user, product id and quantity vary; the other product fields are fixed so that reads
     * can compare them.
     */
    private static OrderProduct cartLine(String user, long productId, String quantity) {
        Product product = new Product();
        product.setRemote_id(productId);
        product.setProductName("羔羊奶粉" + productId);
        product.setRetailPrice("12.50");
        product.setLowBuy("2");
        product.setInventory("50");
        Image image = new Image();
        image.remotePath = "/images/red.png";
        product.setImage(image);
        OrderProduct orderProduct = new OrderProduct();
        orderProduct.product = product;
        orderProduct.username = user;
        orderProduct.quantity = quantity;
        return orderProduct;
    }

    @Test
    public void cartRowsAreKeptPerUser() {
        // Two lines for the first user and one for the second, both holding product 1.
        mCacheManager.addProductIntoShoppingCart(cartLine("alice", 1, "2"));
        mCacheManager.addProductIntoShoppingCart(cartLine("alice", 2, "3"));
        mCacheManager.addProductIntoShoppingCart(cartLine("bob", 1, "5"));

        List<OrderProduct> alice = mCacheManager.getAllShoppingCartProduct("alice");
        assertEquals(2, alice.size());
        // A read fills the user name, the product's image path and its inventory, not just the
        // quantity.
        assertEquals("alice", alice.get(0).username);
        assertEquals("/images/red.png", alice.get(0).product.getImage().remotePath);
        assertEquals("50", alice.get(0).product.getInventory());

        // Deleting by a matching line removes only the first user's product 1; the second user's
        // product 1 keeps quantity 5.
        mCacheManager.deleteShoppingCarProduct(cartLine("alice", 1, "2"));
        assertEquals(1, mCacheManager.getAllShoppingCartProduct("alice").size());
        assertEquals("5", mCacheManager.getAllShoppingCartProduct("bob").get(0).quantity);

        // Update changes the first user's remaining line from 3 to 7.
        mCacheManager.updateShoppingCartProduct(cartLine("alice", 2, "7"));
        assertEquals("7", mCacheManager.getAllShoppingCartProduct("alice").get(0).quantity);
        // Both update methods get product 1, which the first user no longer has; the second user's
        // product 1 must stay at 5.
        mCacheManager.updateShoppingCartProduct(cartLine("alice", 1, "8"));
        mCacheManager.updateShoppingCarProduct(cartLine("alice", 1, "9"));
        assertEquals("5", mCacheManager.getAllShoppingCartProduct("bob").get(0).quantity);

        // Clearing one user's cart leaves the other user's line.
        mCacheManager.deleteAllShoppingCart("alice");
        assertEquals(0, mCacheManager.getAllShoppingCartProduct("alice").size());
        assertEquals(1, mCacheManager.getAllShoppingCartProduct("bob").size());
    }

    @Test
    public void repeatedCollectIsReplacedAndRemovable() {
        Product product = cartLine("alice", 9, "1").product;
        mCacheManager.addCollect(product);
        // Collecting the same product twice and then another leaves two rows, so the repeat did
        // not add a third.
        mCacheManager.addCollect(product);
        mCacheManager.addCollect(cartLine("alice", 10, "1").product);
        assertEquals(2, mCacheManager.getAllCollect().size());

        // Deleting product 9 leaves only product 10.
        mCacheManager.deleteCollectProduct(product);
        List<Product> left = mCacheManager.getAllCollect();
        assertEquals(1, left.size());
        assertEquals(10, left.get(0).getRemote_id());
    }

    @Test
    public void categoriesRoundTripAndAreReplacedWhole() {
        Category category = new Category();
        category.setRemote_id(3);
        category.setCategory_name("饲料");
        Image image = new Image();
        image.remotePath = "/images/green.png";
        category.setImages(image);
        mCacheManager.addCategory(category);

        Category read = mCacheManager.getAllCategory().get(0);
        // The read row's cache id must equal the one on the object that was added.
        assertEquals(category.getCache_id(), read.getCache_id());
        assertEquals("饲料", read.getCategory_name());
        assertEquals("/images/green.png", read.getImages().remotePath);

        // One call empties every category.
        mCacheManager.deleteAllCategory();
        assertEquals(0, mCacheManager.getAllCategory().size());
    }
}
