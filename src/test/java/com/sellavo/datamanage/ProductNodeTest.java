package com.sellavo.datamanage;

import com.sellavo.AppTest;
import com.sellavo.data.Category;
import com.sellavo.data.Product;
import com.sellavo.net.ServerRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** ProductNode's paging, through a DataOperator as the screens use it. */
public class ProductNodeTest extends AppTest {
    private final List<Integer> mPages = new ArrayList<>();
    private int mListChanges;

    private static Category category(long id) {
        Category category = new Category();
        category.setRemote_id(id);
        return category;
    }

    private void listMore(DataOperator operator, int pages) {
        operator.listMoreProduct();
        waitFor("page " + pages, () -> mPages.size() == pages);
    }

    private static List<Long> ids(List<Product> products) {
        List<Long> ids = new ArrayList<>();
        for (Product product : products) {
            ids.add(product.getRemote_id());
        }
        return ids;
    }

    private static List<Long> range(long from, long to) {
        List<Long> ids = new ArrayList<>();
        for (long id = from; id <= to; id++) {
            ids.add(id);
        }
        return ids;
    }

    @Test
    public void pagesAreAppendedByOffsetAndANewQueryStartsOver() {
        List<String> sent = sentBodies(ServerRequest.TYPE_LIST_PRODUCTS);
        DataOperator operator = DataManager.instance(mApp).obtainOperator();
        operator.setDataClient(new DataClient() {
            @Override
            public void onListProductResult(boolean success, int loadedCount, int errorCode) {
                mPages.add(loadedCount);
            }
        });
        operator.setDataObserver(new DataObserver() {
            @Override
            public void onProductListChanged() {
                mListChanges++;
            }
        });

        // 饲料 holds products 1-25: 20, then 5, then none ("no more").
        operator.configListProduct(category(1), null);
        listMore(operator, 1);
        listMore(operator, 2);
        listMore(operator, 3);
        assertEquals(Arrays.asList(20, 5, 0), mPages);
        assertEquals(range(1, 25), ids(operator.getProductList()));
        assertEquals(Arrays.asList("pagestart=0&pageend=20&categoryid=1", "pagestart=20&pageend=40&categoryid=1",
                "pagestart=25&pageend=45&categoryid=1"), pageParameters(sent));
        assertEquals(3, mListChanges); // the reset by the first config, then the two pages that brought products

        // The same query again keeps the list.
        operator.configListProduct(category(1), null);
        assertEquals(25, operator.getProductList().size());

        // Another category empties the list and drops the page still on its way for the old one.
        operator.listMoreProduct();
        operator.configListProduct(category(2), null);
        assertEquals(0, operator.getProductList().size());
        assertEquals(4, mListChanges);
        listMore(operator, 4);
        assertEquals(4, (int) mPages.get(3));
        assertEquals(range(26, 29), ids(operator.getProductList()));
        // Search words over all categories start over too.
        operator.configListProduct(null, "疫苗");
        assertEquals(0, operator.getProductList().size());
        listMore(operator, 5);
        assertEquals(range(34, 36), ids(operator.getProductList()));
        // The dropped page may finish before or after the next one.
        waitFor("every request to finish", () -> sent.size() == 6);
        assertEquals(new HashSet<>(Arrays.asList("pagestart=25&pageend=45&categoryid=1",
                "pagestart=0&pageend=20&categoryid=2", "pagestart=0&pageend=20&productname=疫苗")),
                new HashSet<>(pageParameters(sent).subList(3, sent.size())));
        operator.release();
    }

    /** The paging part of each sent body, without the device id. */
    private static List<String> pageParameters(List<String> sent) {
        List<String> parameters = new ArrayList<>();
        for (String body : sent) {
            parameters.add(body.substring(body.indexOf("pagestart")));
        }
        return parameters;
    }
}
