/*
 * Tests the school tab and the screens it leads to: the list of cares, a care's paged knowledge
 * list, the knowledge detail with its image, and knowledge search in SearchActivity. Every test
 * but the search race starts with openSchool, which launches the app, scrolls the home list until
 * the second care's knowledge shows, and only then opens the school tab, so that tab reads
 * knowledge the home tab already loaded. Paging is driven by scrollToEnd, and footer reads the
 * last item to see whether a list has reached its end. One test counts sent requests to prove a
 * short list stops asking.
 */
package com.sellavo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavo.net.ServerRequest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school tab, a care's knowledge list with its detail, and knowledge search. */
public class SchoolTest extends AppTest {
    /** Launches, lets the home tab load both cares' knowledge as a user waits for it, opens the school tab. */
    private NavigationActivity openSchool() {
        NavigationActivity activity = launch();
        RecyclerView home = (RecyclerView) activity.findViewById(R.id.recycler_view_home);
        waitFor("the home tab to show both cares", () -> {
            // Scans from the last position to the first, scrolling each into view and letting
            // layout run, since only rows on screen have views whose texts can be read.
            for (int position = home.getAdapter().getItemCount() - 1; position >= 0; position--) {
                home.scrollToPosition(position);
                idle();
                if (texts(home).contains("犊牛的饲养管理")) {
                    return true;
                }
            }
            // Returning false lets waitFor repeat the whole scan after more has loaded.
            return false;
        });
        click(activity.findViewById(R.id.navigate_item_school));
        return activity;
    }

    /** The 64-pixel image from the stand-in, not the 48-pixel placeholder. */
    private static boolean showsImage(View view, int id) {
        // Any drawable that is not a bitmap, or a bitmap of another width, counts as not yet
        // loaded.
        ImageView image = (ImageView) view.findViewById(id);
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
    }

    private static String footer(RecyclerView list) {
        // Null when the footer position has no holder, that is when it is not laid out, so callers
        // keep waiting instead of failing on a missing view.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return holder == null ? null : ((TextView) holder.itemView).getText().toString();
    }

    /** Scrolls to the end as a user does; the list settles there. */
    private static void scrollToEnd(RecyclerView list) {
        // A smooth scroll runs over many frames, so the main looper is advanced by one second for
        // it and for any page load it starts.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertDetail(SchoolContentDetailActivity detail, String title) {
        // Besides the title, the content must begin with the title and a full-width colon.
        assertEquals(title, ((TextView) detail.findViewById(R.id.text_view_detail_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.text_view_detail_content)).getText().toString()
                .startsWith(title + "："));
        // The image is looked up from the decor view, the window's root.
        View content = detail.getWindow().getDecorView();
        waitFor("the knowledge image", () -> showsImage(content, R.id.image_view_detail));
    }

    @Test
    public void schoolTabShowsEachCareAndOpensItsKnowledge() {
        NavigationActivity activity = openSchool();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_school);
        // Four cares in the list.
        assertEquals(4, list.getAdapter().getItemCount());
        // The first care's texts are its name and its first three knowledge titles.
        View sheep = list.getChildAt(0);
        assertEquals(Arrays.asList("羊的养殖", "1.羔羊出生后的护理", "2.初乳的重要性", "3.羔羊早期断奶技术"),
                texts(sheep));
        waitFor("the care image", () -> showsImage(sheep, R.id.image_view_home_school));

        // The last care's knowledge is not loaded yet: its row has only the name.
        list.scrollToPosition(3);
        idle();
        // After the scroll, the last child on screen is the fourth care.
        View poultry = list.getChildAt(list.getChildCount() - 1);
        assertEquals(Arrays.asList("家禽养殖"), texts(poultry));
        waitFor("the care image", () -> showsImage(poultry, R.id.image_view_home_school));

        // Back to the top, so child 0 is the first care again before it is tapped.
        list.scrollToPosition(0);
        idle();
        click(list.getChildAt(0));
        SchoolContentListActivity knowledge = next(activity, SchoolContentListActivity.class);
        // The knowledge list keeps the school title.
        assertEquals(mApp.getString(R.string.title_school), title(knowledge));
        RecyclerView knowledgeList = (RecyclerView) knowledge.findViewById(R.id.recycler_view_school_content);
        // Idle lets the list lay out before its first child is read.
        idle();
        assertEquals("羔羊出生后的护理", texts(knowledgeList.getChildAt(0)).get(0));
    }

    @Test
    public void aTapWhileTheCaresChangeOpensNothing() {
        NavigationActivity activity = openSchool();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_school);
        list.getAdapter().notifyDataSetChanged(); // as when the cares load again; not laid out yet
        // Until the next layout pass the tapped child has no known adapter position, and nothing
        // starts, so no next activity is recorded.
        click(list.getChildAt(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void knowledgeListPagesToTheEndAndOpensTheDetail() {
        NavigationActivity activity = openSchool();
        click(((RecyclerView) activity.findViewById(R.id.recycler_view_school)).getChildAt(0));
        SchoolContentListActivity knowledge = next(activity, SchoolContentListActivity.class);
        RecyclerView list = (RecyclerView) knowledge.findViewById(R.id.recycler_view_school_content);
        idle();
        // 21 items: a first page of 20 and the footer.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("羔羊出生后的护理", texts(list.getChildAt(0)).get(0));

        // The second page adds three items, taking the count from 21 to 24.
        scrollToEnd(list);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 24);
        // The next scroll brings no items: the footer turns to 没有更多了 and the count stays 24.
        scrollToEnd(list);
        waitFor("no more", () -> "没有更多了".equals(footer(list)));
        assertEquals(24, list.getAdapter().getItemCount());

        // The last child is the footer, so the one before it is the last knowledge item.
        View last = list.getChildAt(list.getChildCount() - 2);
        assertEquals("羊的日常巡查要点", texts(last).get(0));
        click(last);
        assertDetail(next(knowledge, SchoolContentDetailActivity.class), "羊的日常巡查要点");
    }

    /**
     * The 1400dp height fits all seven rows at once, so every layout reaches the end; the test
     * checks that this does not ask again.
     */
    @Test
    @Config(qualifiers = "h1400dp")
    public void aShortKnowledgeListStopsAskingOnceItsEndIsReached() {
        NavigationActivity activity = openSchool();
        RecyclerView cares = (RecyclerView) activity.findViewById(R.id.recycler_view_school);
        // Taken before the tap; its size is compared at the end.
        List<String> pages = sentBodies(ServerRequest.TYPE_GET_KNOWLEDGE_LIST);
        click(cares.getChildAt(1)); // cattle: six items, loaded by the home tab
        SchoolContentListActivity knowledge = next(activity, SchoolContentListActivity.class);
        RecyclerView list = (RecyclerView) knowledge.findViewById(R.id.recycler_view_school_content);
        waitFor("no more", () -> "没有更多了".equals(footer(list)));
        // Seven items: the six knowledge items and the footer.
        assertEquals(7, list.getAdapter().getItemCount());
        // Records the count at the end, forces a new layout and waits a second; an unchanged count
        // means the reached end stops further requests.
        int asked = pages.size();
        list.requestLayout();
        settle(1000);
        assertEquals(asked, pages.size());
    }

    @Test
    public void aNewWordWhileAPageIsOnItsWayListsOnlyTheNewWord() {
        // Starts SearchActivity directly and submits two words in a row, so the second comes while
        // the first word's page may still be on its way.
        SearchActivity search = start(SearchActivity.class, new Intent(mApp, SearchActivity.class));
        SearchView searchView = (SearchView) search.getSupportActionBar().getCustomView();
        searchView.setQuery("兽医", true);
        searchView.setQuery("猪", true);
        RecyclerView list = (RecyclerView) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        // Five items for the new word: four results and the footer.
        waitFor("the results for the new word", () -> list.getAdapter().getItemCount() == 5);
        // Another half second gives a late page for the first word time to land; the count must
        // still be 5.
        settle(500);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("仔猪保温技术", texts(list.getChildAt(0)).get(0));
    }

    @Test
    public void searchListsMatchingKnowledgeOfAllCares() {
        NavigationActivity activity = openSchool();
        // Browsing the categories tab first fills the product list, which the search checks before
        // its first page; the page still comes, from the layout after the submitted word.
        click(activity.findViewById(R.id.navigate_item_type));
        RecyclerView goods = (RecyclerView) activity.findViewById(R.id.recycler_view_goods);
        // Waits until the goods list has an adapter and more items than its footer.
        waitFor("products", () -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 1);
        click(activity.findViewById(R.id.navigate_item_school));

        // From the school tab the search icon starts SearchActivity.
        click(actionBar(activity).findViewById(R.id.image_view_title_search));
        SearchActivity search = next(activity, SearchActivity.class);
        SearchView searchView = (SearchView) search.getSupportActionBar().getCustomView();
        searchView.setQuery("兽医", true);
        RecyclerView list = (RecyclerView) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        // 21 items: 20 results and the footer; the second page then adds 16, reaching 37.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 21);
        assertEquals("羔羊出生后的护理", texts(list.getChildAt(0)).get(0));
        scrollToEnd(list);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 37);
        scrollToEnd(list);
        waitFor("no more", () -> "没有更多了".equals(footer(list)));
        // The next-to-last child is the last result, as the footer comes after it.
        assertEquals("鸭鹅的放养要点", texts(list.getChildAt(list.getChildCount() - 2)).get(0));

        // A new word replaces the results; an item of a care whose own list was never opened.
        searchView.setQuery("猪", true);
        waitFor("the results for the new word", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("仔猪保温技术", texts(list.getChildAt(0)).get(0));
        scrollToEnd(list);
        waitFor("no more", () -> "没有更多了".equals(footer(list)));
        View last = list.getChildAt(list.getChildCount() - 2);
        assertEquals("育肥猪饲喂方法", texts(last).get(0));
        // A search result opens the same detail screen as the care's own list does.
        click(last);
        assertDetail(next(search, SchoolContentDetailActivity.class), "育肥猪饲喂方法");

        // Home: the action bar's up button.
        Toolbar bar = (Toolbar) search.findViewById(R.id.action_bar);
        // Clicks each image button in the toolbar, the up button among them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                click(bar.getChildAt(i));
            }
        }
        // Up finishes SearchActivity instead of starting another screen.
        assertTrue(search.isFinishing());
    }
}
