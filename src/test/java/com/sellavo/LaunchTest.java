/*
 * Tests the five-tab navigation screen and its cart badge. The first test launches the app, clicks
 * through every tab, and checks each step's fragment, action-bar title and which views are
 * selected. It then recreates the screen on the mine tab. The second test signs up a fresh user
 * and adds a cart line through a direct server request. It then follows the badge through logging
 * out, logging in again and the cart being emptied.
 */
package com.sellavo;

import android.view.View;
import android.widget.TextView;

import com.sellavo.net.ServerRequest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The launcher starts the five-tab screen on the home tab, and each tab view shows its
 * fragment, its title and its highlight; the cart badge follows the logged-in user's cart.
 */
public class LaunchTest extends AppTest {
    @Test
    public void launcherOpensHomeAndEachTabShowsItsFragment() {
        NavigationActivity activity = launch();
        assertTrue(mApp instanceof HYApplication);
        assertTrue(shownTab(activity) instanceof HomeFragment);
        assertEquals(mApp.getString(R.string.app_name), title(activity));
        assertTrue(activity.findViewById(R.id.view_home).isSelected());

        // The four arrays are parallel: index i pairs a tab item with its highlight view, fragment
        // class and title. Home comes last, so the loop ends on the tab the launcher opened.
        int[] tabs = {R.id.navigate_item_type, R.id.navigate_item_school, R.id.navigate_item_car,
                R.id.navigate_item_mine, R.id.navigate_item_home};
        int[] highlights = {R.id.view_category, R.id.view_school, R.id.view_car, R.id.view_mine, R.id.view_home};
        Class<?>[] fragments = {ProductFragment.class, SchoolFragment.class, CarFragment.class,
                MineFragment.class, HomeFragment.class};
        int[] titles = {R.string.title_type, R.string.title_school, R.string.title_car, R.string.title_mine,
                R.string.app_name};
        for (int i = 0; i < tabs.length; i++) {
            click(activity.findViewById(tabs[i]));
            assertEquals(fragments[i], shownTab(activity).getClass());
            assertEquals(mApp.getString(titles[i]), title(activity));
            assertTrue(activity.findViewById(highlights[i]).isSelected());
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }
        // The loop ended on home, so the mine highlight must have been cleared rather than left
        // selected.
        assertFalse(activity.findViewById(R.id.view_mine).isSelected());
        // Nobody is logged in during this test, so the badge stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_car_quantity).getVisibility());

        // Made again on the mine tab, as a rotation does: that tab stays shown and highlighted.
        click(activity.findViewById(R.id.navigate_item_mine));
        // recreate hands back a new instance; the old reference is dropped so later lookups use
        // the rebuilt views.
        activity = recreate(activity);
        assertTrue(shownTab(activity) instanceof MineFragment);
        assertTrue(activity.findViewById(R.id.view_mine).isSelected());
        assertTrue(activity.findViewById(R.id.navigate_item_mine).isSelected());
        assertFalse(activity.findViewById(R.id.view_home).isSelected());
    }

    @Test
    public void cartBadgeCountsTheUsersCartAndHidesWhenEmptyOrLoggedOut() {
        String name = newUser();
        logIn(name, PASSWORD);
        // A resultCode of 0 is what these tests treat as success for a server request.
        assertEquals(0, send(new ServerRequest.Builder(mApp).prepareForAddShoppingCart(cartLine(2))).resultCode);
        NavigationActivity activity = launch();
        final TextView badge = (TextView) activity.findViewById(R.id.text_view_car_quantity);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        click(activity.findViewById(R.id.navigate_item_mine));
        // On the mine tab this line opens a dialog, and its right button confirms logging out. The
        // badge is expected to be gone at once, with no wait.
        click(activity.findViewById(R.id.mine_line_back));
        click(latestDialog().findViewById(R.id.button_my_right));
        assertEquals(View.GONE, badge.getVisibility());

        // The same user logs in on the running screen, with no relaunch, and the badge has to come
        // back by itself.
        logIn(name, PASSWORD);
        waitFor("the badge after logging in", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // Emptied elsewhere: the cart tab reloads the cart and the badge goes.
        assertEquals(0, send(new ServerRequest.Builder(mApp).prepareForDeleteShoppingCart(cartLine(2))).resultCode);
        // The cart was emptied on the server only, so the badge changes only once the cart tab
        // reloads the cart.
        click(activity.findViewById(R.id.navigate_item_car));
        waitFor("the badge to hide", () -> badge.getVisibility() == View.GONE);
    }
}
