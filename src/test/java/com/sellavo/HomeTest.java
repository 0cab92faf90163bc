/*
 * Robolectric tests for the home tab once its chain of loads has finished: the advertisement pager
 * and its indicators, the type of each list row, where advertisements, tiles, knowledge, eat and
 * "load more" rows lead, and pull to refresh. A second test changes the fragment's backing lists
 * by reflection and checks the rows HomeAdapter maps from them. launchHome must run first, since
 * it sets mActivity, which every helper reads, and it holds the request queue until the first
 * frame has been drawn.
 */
package com.sellavo;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sellavo.data.Category;
import com.sellavo.widget.AutoPageController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static com.sellavo.HomeFragment.HomeViewHolder.VIEW_TYPE_CARE_EAT;
import static com.sellavo.HomeFragment.HomeViewHolder.VIEW_TYPE_CARE_KNOW;
import static com.sellavo.HomeFragment.HomeViewHolder.VIEW_TYPE_CARE_TITLE;
import static com.sellavo.HomeFragment.HomeViewHolder.VIEW_TYPE_FOOTER;
import static com.sellavo.HomeFragment.HomeViewHolder.VIEW_TYPE_HEADER;
import static com.sellavo.HomeFragment.HomeViewHolder.VIEW_TYPE_HORIZONTAL_CATEGORY;
import static com.sellavo.HomeFragment.HomeViewHolder.VIEW_TYPE_ITEM;
import static com.sellavo.HomeFragment.HomeViewHolder.VIEW_TYPE_LOAD;
import static com.sellavo.HomeFragment.HomeViewHolder.VIEW_TYPE_TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab after its load chain, and where each of its rows leads. */
public class HomeTest extends AppTest {
    /**
     * Set by launchHome; each helper reads it, so none works before launchHome has run.
     */
    private NavigationActivity mActivity;

    private RecyclerView homeList() {
        return (RecyclerView) mActivity.findViewById(R.id.recycler_view_home);
    }

    private View row(int position) {
        // The holder is used as is, so the position must be one that can be bound.
        return holder(homeList(), position).itemView;
    }

    private void launchHome() {
        // As on a phone, the first frame lays out the (hidden) list and its advertisement pager
        // before the server answers: the requests wait until then.
        RequestQueue queue = HYApplication.instance(mApp).getGlobalRequestQueue();
        // With the queue stopped, no reply can arrive before the first layout.
        queue.stop();
        mActivity = launch();
        // The first frame counts as drawn once the pager has a child.
        waitFor("the first frame", () ->
                ((ViewGroup) mActivity.findViewById(R.id.home_header_vp)).getChildCount() > 0);
        // Restarting the queue releases the requests that were waiting.
        queue.start();
        // The chain ends with the second care's knowledge: all 19 rows of the seed.
        waitFor("the home list", () -> homeList().getVisibility() == View.VISIBLE
                && homeList().getAdapter().getItemCount() == 19);
    }

    /** The advertisement page the pager shows: the child lying where the pager is scrolled. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page lying where the pager is scrolled is the one the user sees.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Turns the pager to one advertisement, as a swipe does. The pager starts in the middle of its
     * range on the first one, and also turns by itself every 3 s of the host's clock.
     */
    private static void showAdvertisement(ViewPager pager, int advertisement) {
        pager.setCurrentItem(Integer.MAX_VALUE / 2 + advertisement, false);
        // Idling lets the pager lay out the new page before shownPage compares positions.
        idle();
    }

    private Intent started() {
        // Each call takes the next started intent, so every click's intent is read once, in order.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private String firstProductOfCategoriesTab() {
        final RecyclerView goods = (RecyclerView) mActivity.findViewById(R.id.recycler_view_goods);
        // Polls until the tab's list is visible, then reads the name from row 0.
        waitFor("the categories tab's list", () -> goods.getVisibility() == View.VISIBLE);
        return ((TextView) goods.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_view_goods_name)).getText().toString();
    }

    @Test
    public void homeShowsItsRowsAndEachOpensItsScreen() {
        launchHome();
        // Advertisements: one page and one indicator each; product, web page, wrong url.
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.home_header_vp);
        ViewGroup indicators = (ViewGroup) mActivity.findViewById(R.id.home_header_ll);
        // Three advertisements give three pages and three indicator dots.
        assertEquals(3, ((AutoPageController) pager.getAdapter()).getPageCount());
        assertEquals(3, indicators.getChildCount());
        showAdvertisement(pager, 0);
        click(shownPage(pager));
        ProductDetailActivity detail = next(mActivity, ProductDetailActivity.class);
        // The first advertisement opens the detail of product 1.
        assertEquals(1L, detail.getIntent().getLongExtra(mApp.getString(R.string.remote_id_key), 0));
        click(detail.findViewById(R.id.text_view_school));
        // The detail's school link closes it, and its result switches the navigation screen to the
        // school tab.
        returnResult(mActivity, detail);
        assertTrue(shownTab(mActivity) instanceof SchoolFragment);
        click(mActivity.findViewById(R.id.navigate_item_home));
        waitFor("home again", () -> homeList().getVisibility() == View.VISIBLE);
        // The pager and indicators are looked up again after switching back, since the tab's views
        // may have been made anew.
        pager = (ViewPager) mActivity.findViewById(R.id.home_header_vp);
        indicators = (ViewGroup) mActivity.findViewById(R.id.home_header_ll);
        assertEquals(3, indicators.getChildCount());
        showAdvertisement(pager, 1);
        // Turning to advertisement 1 selects indicator 1.
        assertTrue(indicators.getChildAt(1).isSelected());
        click(shownPage(pager));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The second advertisement opens its web page through a view intent.
        assertEquals("https://api.shopserver.example/help", view.getDataString());
        showAdvertisement(pager, 2);
        click(shownPage(pager));
        // The third advertisement's url is refused with the wrong_url toast.
        assertEquals(mApp.getString(R.string.wrong_url), ShadowToast.getTextOfLatestToast());

        // Rows: both tile kinds, the first care's knowledge, the second care's eat tiles.
        int[] types = {VIEW_TYPE_HEADER, VIEW_TYPE_TITLE, VIEW_TYPE_HORIZONTAL_CATEGORY,
                VIEW_TYPE_HORIZONTAL_CATEGORY, VIEW_TYPE_ITEM, VIEW_TYPE_ITEM, VIEW_TYPE_ITEM, VIEW_TYPE_ITEM,
                VIEW_TYPE_CARE_TITLE, VIEW_TYPE_CARE_KNOW, VIEW_TYPE_CARE_KNOW, VIEW_TYPE_LOAD,
                VIEW_TYPE_CARE_TITLE, VIEW_TYPE_CARE_EAT, VIEW_TYPE_CARE_EAT, VIEW_TYPE_CARE_EAT,
                VIEW_TYPE_CARE_EAT, VIEW_TYPE_LOAD, VIEW_TYPE_FOOTER};
        // Each of the 19 rows is checked against its expected type, and the index is used as the
        // failure message.
        for (int i = 0; i < types.length; i++) {
            assertEquals("row " + i, types[i], homeList().getAdapter().getItemViewType(i));
        }
        // Rows 8 and 12 are the two care titles; rows 9 and 13 are the first knowledge and eat
        // entries under them.
        assertEquals("羊的养殖", texts(row(8)).get(0));
        assertEquals("羔羊出生后的护理", texts(row(9)).get(0));
        assertEquals("牛的养殖", texts(row(12)).get(0));
        assertEquals("犊牛的饲养管理", texts(row(13)).get(0));

        // Knowledge and eat rows open their detail, "load more" its care's list.
        click(row(9));
        // The knowledge row opens the school content detail with remote id 1 and care id 1.
        Intent knowledge = started();
        assertEquals(SchoolContentDetailActivity.class.getName(), knowledge.getComponent().getClassName());
        assertEquals(1L, knowledge.getLongExtra(mApp.getString(R.string.remote_id_key), 0));
        assertEquals(1L, knowledge.getLongExtra(mApp.getString(R.string.care_id_key), 0));
        // The eat row at 13 opens remote id 24.
        click(row(13));
        assertEquals(24L, started().getLongExtra(mApp.getString(R.string.remote_id_key), 0));
        // Row 11's "load more" opens the first care's content list with id 1; row 17's opens the
        // second care's with id 2.
        click(row(11).findViewById(R.id.text_view_load));
        Intent more = started();
        assertEquals(SchoolContentListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1L, more.getLongExtra(mApp.getString(R.string.id_key), 0));
        click(row(17).findViewById(R.id.text_view_load));
        assertEquals(2L, started().getLongExtra(mApp.getString(R.string.id_key), 0));

        // Pull to refresh: the header shows while refreshing and closes after it.
        row(0);
        // The row(0) call just above scrolls the list back to its top, so the drag starts a pull
        // to refresh.
        PtrFrameLayout ptr = (PtrFrameLayout) mActivity.findViewById(R.id.ptr_frameLayout_home);
        long now = SystemClock.uptimeMillis();
        // A drag starting at y 100 moves down in 10 px steps to 500, a pull of 400 px, and is then
        // released.
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 500; y += 10) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 500, 0));
        animate(300);
        // After 300 ms the refresh is running and the header rests fully open at top 0.
        assertTrue(ptr.isRefreshing());
        assertEquals(0, ptr.getHeaderView().getTop());
        // It closes 1.5 s later over a second; nothing may be left running before the next idle.
        for (int i = 0; i < 30 && ptr.isRefreshing(); i++) {
            animate(100);
        }
        assertFalse(ptr.isRefreshing());
        // 1200 ms more lets the closing animation finish, which leaves the header's bottom at 0.
        animate(1200);
        assertEquals(0, ptr.getHeaderView().getBottom());

        // Tiles open the categories tab on their category.
        click(row(2).findViewById(R.id.image_view_horizontal_category));
        // A horizontal tile selects the categories tab and opens it on that tile's category.
        assertTrue(mActivity.findViewById(R.id.view_category).isSelected());
        assertEquals("羔羊奶瓶奶嘴套装", firstProductOfCategoriesTab());
        click(mActivity.findViewById(R.id.navigate_item_home));
        // A general item tile does the same for its own category.
        click(row(4).findViewById(R.id.image_view_home_item));
        assertEquals("羔羊开口料", firstProductOfCategoriesTab());

        click(mActivity.findViewById(R.id.navigate_item_home));
        // The title bar's icon switches to the mine tab.
        click(actionBar(mActivity).findViewById(R.id.image_view_title_mine));
        assertTrue(shownTab(mActivity) instanceof MineFragment);
    }

    /** HomeAdapter's row map for the example in getItemHolder's comment, and for a single care. */
    @Test
    public void homeRowsFollowTheSectionsWithTheirCaps() throws Exception {
        launchHome();
        HomeFragment home = (HomeFragment) shownTab(mActivity);
        // These are the fragment's own lists, so editing them changes what the adapter reports
        // when it is asked next.
        List<Category> horizontal = field(home, "mCategoryListHorizontal");
        List<Category> general = field(home, "mCategoryListGeneral");
        List<Object> cares = field(home, "mCareList");
        List<Object> know = field(home, "mCareKnowList");
        List<Object> eat = field(home, "mCareEatList");
        // 3 horizontal, 4 general, 2 cares, 5 knowledge and 6 eat entries.
        Category third = new Category();
        // A third horizontal tile is made by copying general entry 0 into a new Category.
        third.fill(general.get(0));
        horizontal.add(third);
        // Cares are cut to 2 and knowledge entries to 5; the seed already has 6 eat entries.
        cares.subList(2, cares.size()).clear();
        know.subList(5, know.size()).clear();
        assertEquals(6, eat.size());
        RecyclerView.Adapter<?> adapter = homeList().getAdapter();
        // Short names for the three row types that repeat in the expected rows.
        int h = VIEW_TYPE_HORIZONTAL_CATEGORY, g = VIEW_TYPE_ITEM, e = VIEW_TYPE_CARE_EAT;
        // Of 5 knowledge entries only 2 rows show, and of 6 eat entries only 4; each "load more"
        // maps to its care, the title to its string resource, and the header and footer to null,
        // for 20 rows.
        assertRows(adapter, new int[]{VIEW_TYPE_HEADER, VIEW_TYPE_TITLE, h, h, h, g, g, g, g,
                        VIEW_TYPE_CARE_TITLE, VIEW_TYPE_CARE_KNOW, VIEW_TYPE_CARE_KNOW, VIEW_TYPE_LOAD,
                        VIEW_TYPE_CARE_TITLE, e, e, e, e, VIEW_TYPE_LOAD, VIEW_TYPE_FOOTER},
                new Object[]{null, R.string.title_type, horizontal.get(0), horizontal.get(1), third,
                        general.get(0), general.get(1), general.get(2), general.get(3),
                        cares.get(0), know.get(0), know.get(1), cares.get(0),
                        cares.get(1), eat.get(0), eat.get(1), eat.get(2), eat.get(3), cares.get(1), null});

        // One care with one knowledge entry: no second section.
        horizontal.remove(third);
        // With the second care removed, 1 knowledge entry and no eat entries, the map drops to 12
        // rows with a single care section.
        cares.remove(1);
        know.subList(1, know.size()).clear();
        eat.clear();
        assertRows(adapter, new int[]{VIEW_TYPE_HEADER, VIEW_TYPE_TITLE, h, h, g, g, g, g,
                        VIEW_TYPE_CARE_TITLE, VIEW_TYPE_CARE_KNOW, VIEW_TYPE_LOAD, VIEW_TYPE_FOOTER},
                new Object[]{null, R.string.title_type, horizontal.get(0), horizontal.get(1),
                        general.get(0), general.get(1), general.get(2), general.get(3),
                        cares.get(0), know.get(0), cares.get(0), null});
    }
}
