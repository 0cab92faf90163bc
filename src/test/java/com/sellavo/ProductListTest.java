/*
 * Drives the categories tab of the navigation activity through the goods RecyclerView. It checks
 * image loading, twenty-item paging, switching category from a home tile or the drawer, the detail
 * screen's cart and school buttons, and product search. Each test sets mActivity first, with
 * openCategoriesTab or launch, and every row helper reads goods() from it. The last adapter
 * position is a footer whose first text is the load-more or no-more string, so names() leaves it
 * out. scrollToFooter imitates a finger swipe to ask for the next page.
 */
package com.sellavo;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavo.net.ServerRequest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Product images, the categories tab's paged list, and its search. */
public class ProductListTest extends AppTest {
    /**
     * Set at the start of each test; every helper below reads its views from it, so none may run
     * before the activity is launched.
     */
    private NavigationActivity mActivity;

    /**
     * Looked up again on each call, so it follows the list the activity shows now, even after
     * switching to another tab and back.
     */
    private RecyclerView goods() {
        return (RecyclerView) mActivity.findViewById(R.id.recycler_view_goods);
    }

    /**
     * Rows are read only after this wait has seen the goods list become visible.
     */
    private void openCategoriesTab() {
        mActivity = launch();
        click(mActivity.findViewById(R.id.navigate_item_type));
        waitFor("the product list", () -> goods().getVisibility() == View.VISIBLE);
    }

    private View row(int position) {
        return holder(goods(), position).itemView;
    }

    /**
     * The footer is the adapter's last item, so with 21 items it is position 20; its first text
     * says whether more pages can come.
     */
    private String footer() {
        return texts(row(goods().getAdapter().getItemCount() - 1)).get(0);
    }

    /** Goes to the footer and swipes up there, so the list comes to rest on it as after a finger. */
    private void scrollToFooter() {
        RecyclerView list = goods();
        // The jump brings the footer on screen, and idle lets layout run before any touch is sent,
        // so the swipe acts on laid-out rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        // All events share one timestamp; only the y coordinate changes between them.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Twenty moves, from y 290 down to 100 in steps of 10, make an upward drag of 200 pixels
        // from the down point at 300, so the list handles it as a scroll.
        for (int y = 290; y >= 100; y -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        // Half a second of animation lets the list settle after ACTION_UP before the caller checks
        // the adapter.
        animate(500);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Stops one short of the item count to skip the footer, so with 6 items it reads positions
        // 0 to 4.
        for (int i = 0; i < goods().getAdapter().getItemCount() - 1; i++) {
            names.add(texts(row(i)).get(0));
        }
        return names;
    }

    @Test
    public void productImageIsFetchedFromTheServerThroughTheRequestQueue() {
        // Asked for before the tab opens so that it records the image requests that opening sends.
        List<String> images = sentBodies(ServerRequest.TYPE_DOWNLOAD_IMAGE);
        openCategoriesTab();
        // Product 1's image is the stand-in's 64 x 64 green.png; the placeholder is 48 x 48.
        final ImageView image = (ImageView) row(0).findViewById(R.id.image_view_goods);
        // Waits on the bitmap width, because the placeholder is a drawable too; only a 64-pixel
        // width shows the download arrived.
        waitFor("the product image", () -> {
            Drawable drawable = image.getDrawable();
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 64;
        });
        // Checking the height as well confirms the full 64 by 64 image, not just a matching width.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        // The body is form encoded, so the path's slashes appear as %2F; on failure the message
        // prints every body.
        assertTrue(images.toString(), images.toString().contains("images=%2Fimages%2Fgreen.png"));
    }

    @Test
    public void categoryListsTwentyAtATimeAndARowOpensTheDetail() {
        openCategoriesTab();
        // Opens the category drawer from the action bar's choose-category icon.
        click(actionBar(mActivity).findViewById(R.id.image_view_title_choose_category));
        RecyclerView drawer = (RecyclerView) mActivity.findViewById(R.id.recycler_view_type);
        // The drawer fills with the categories the home tab's load chain brings.
        waitFor("the drawer's categories", () -> drawer.getChildCount() == 7);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            categories.add(((TextView) drawer.getChildAt(i)).getText().toString());
        }
        // Compares the drawer's seven row texts in display order.
        assertEquals(Arrays.asList("全部", "羔羊专区", "新品推荐", "饲料", "兽药", "养殖工具", "疫苗"), categories);
        // Child 3 is the fourth drawer row, 饲料.
        click(drawer.getChildAt(3));
        // 21 items: a first page of 20 products plus the footer.
        waitFor("饲料's first page", () -> goods().getVisibility() == View.VISIBLE
                && goods().getAdapter().getItemCount() == 21);
        // A row's texts come back in view order: name, description, then price.
        assertEquals(Arrays.asList("羔羊开口料", "羔羊开口料，营养均衡，适口性好。规格：20公斤/袋，适用于规模养殖场和农户。",
                "40.00元/袋"), texts(row(0)));
        assertEquals("47.50元/袋", texts(row(1)).get(2));

        // The first swipe loads a second page of 5, taking the count from 21 to 26, and the footer
        // still offers more.
        scrollToFooter();
        waitFor("the second page", () -> goods().getAdapter().getItemCount() == 26);
        assertEquals(mApp.getString(R.string.load_more), footer());
        // A second swipe adds nothing: the count stays 26 and the footer turns to the no-more
        // text.
        scrollToFooter();
        waitFor("the end", () -> mApp.getString(R.string.no_more).equals(footer()));
        assertEquals(26, goods().getAdapter().getItemCount());
        // Pages are appended, so the first product stays at row 0.
        assertEquals("羔羊开口料", texts(row(0)).get(0));

        // The detail's school and cart buttons bring the user to those tabs.
        click(row(1));
        // Row 1 is product 2; its id travels as a long extra under the remote-id key, read with 0
        // as the default.
        ProductDetailActivity detail = next(mActivity, ProductDetailActivity.class);
        assertEquals(2L, detail.getIntent().getLongExtra(mApp.getString(R.string.remote_id_key), 0));
        click(detail.findViewById(R.id.text_view_car));
        // Hands the detail's result back to mActivity; after that the cart tab must be shown and
        // its bar item selected.
        returnResult(mActivity, detail);
        assertTrue(shownTab(mActivity) instanceof CarFragment);
        assertTrue(mActivity.findViewById(R.id.view_car).isSelected());
        // Back to the categories tab, whose list must be visible again before row 0 can be tapped.
        click(mActivity.findViewById(R.id.navigate_item_type));
        waitFor("the product list", () -> goods().getVisibility() == View.VISIBLE);
        click(row(0));
        detail = next(mActivity, ProductDetailActivity.class);
        click(detail.findViewById(R.id.text_view_school));
        returnResult(mActivity, detail);
        assertTrue(shownTab(mActivity) instanceof SchoolFragment);
        assertTrue(mActivity.findViewById(R.id.view_school).isSelected());
    }

    /**
     * The 240dp screen height keeps the lower drawer rows off screen, which the null holder check
     * below relies on.
     */
    @Test
    @Config(qualifiers = "h240dp")
    public void aTileOpensItsCategoryAndADrawerRowStillChangesIt() {
        mActivity = launch();
        RecyclerView home = (RecyclerView) mActivity.findViewById(R.id.recycler_view_home);
        // More than seven home items means the tiles reach position 7.
        waitFor("the category tiles", () -> home.getAdapter().getItemCount() > 7);
        home.scrollToPosition(7); // the fourth general category: drawer row 6, below this screen
        idle();
        click(home.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.image_view_home_item));
        waitFor("the category's products", () -> goods().getVisibility() == View.VISIBLE);
        click(actionBar(mActivity).findViewById(R.id.image_view_title_choose_category));
        RecyclerView drawer = (RecyclerView) mActivity.findViewById(R.id.recycler_view_type);
        // On this short screen drawer position 6, the row the tile chose, has no holder when the
        // drawer opens.
        assertNull(drawer.findViewHolderForAdapterPosition(6));
        // Choosing the first row must still replace the tile's category: the list then shows 羔羊开口料
        // in row 0 and that row's title is selected.
        click(drawer.getChildAt(0));
        waitFor("every product", () -> goods().getVisibility() == View.VISIBLE
                && texts(row(0)).contains("羔羊开口料"));
        assertTrue(drawer.getChildAt(0).findViewById(R.id.text_view_category_title).isSelected());
    }

    @Test
    public void searchListsMatchingProductsOfAllCategories() {
        openCategoriesTab();
        // After the search icon is tapped, the action bar view is cast to a SearchView on the next
        // line.
        click(actionBar(mActivity).findViewById(R.id.image_view_title_search));
        ((SearchView) actionBar(mActivity)).setQuery("羔羊", true);
        // Six items: five matching products and the footer.
        waitFor("the results", () -> goods().getVisibility() == View.VISIBLE
                && goods().getAdapter().getItemCount() == 6);
        assertEquals(Arrays.asList("羔羊开口料", "羔羊代乳粉", "羔羊腹泻口服液", "羔羊奶瓶奶嘴套装", "羔羊保温灯"), names());
        // All five results fit in one page, so the swipe only turns the footer to no-more while
        // the count stays 6.
        scrollToFooter();
        waitFor("the end", () -> mApp.getString(R.string.no_more).equals(footer()));
        assertEquals(6, goods().getAdapter().getItemCount());

        // The bar's home button puts the title bar back.
        Toolbar bar = (Toolbar) mActivity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Clicks every image button child of the toolbar, the home button among them; the loop
        // does not stop at the first.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                click(bar.getChildAt(i));
            }
        }
        assertEquals(mApp.getString(R.string.title_type), title(mActivity));
    }
}
