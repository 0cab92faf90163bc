/*
 * Robolectric tests that drive the cart through the app's screens: adding a product from its
 * detail via the quantity dialog, the cart tab's login prompt, listing, editing and deleting, and
 * the bounds the quantity dialog enforces. Each test launches the navigation screen, logs in a
 * fresh user, and waits with waitFor or waitForToast wherever a server reply has to arrive before
 * it asserts. The private helper assertEmptiedCountIsZero checks how an emptied count field is
 * handled and is shared by the edit dialog and the add dialog.
 */
package com.sellavo;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Adding a product to the cart from its detail, and the cart tab.
 */
public class CartTest extends ShopTest {
    @Test
    public void addToCartAsksForLoginThenAddsOnceAndRefusesTheSameProductAgain() {
        NavigationActivity nav = launch();
        ProductDetailActivity detail = openProduct(nav, PRODUCT_4_ROW);
        // Logged out, the add link starts the login screen instead of showing the dialog;
        // finishing that screen returns to the same detail.
        click(detail.findViewById(R.id.text_view_add_car));
        UserLoginActivity login = next(detail, UserLoginActivity.class);
        login.finish();

        // The login happens while the detail is still open, so the same detail screen is tapped
        // again, now logged in.
        logIn(newUser(), PASSWORD);
        click(detail.findViewById(R.id.text_view_add_car));
        Dialog dialog = latestDialog();
        assertEquals("母羊妊娠料", text(dialog, R.id.text_view_product_name_value));
        assertEquals("62.50元/袋", text(dialog, R.id.text_view_product_price_value));
        assertEquals("最低购买量：1袋", text(dialog, R.id.text_view_low_buy));
        // The count field opens on the product's minimum purchase, here 1.
        assertEquals("1", text(dialog, R.id.edit_text_buy_count));
        click(dialog.findViewById(R.id.button_left));
        assertTrue(!dialog.isShowing());
        waitForToast(mApp.getString(R.string.add_shopping_car_success));
        final TextView badge = (TextView) nav.findViewById(R.id.text_view_car_quantity);
        // The badge changes only after the add reply arrives, so it is polled rather than asserted
        // at once.
        waitFor("the cart badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // A second add of the same product still shows the dialog; the refusal only comes after
        // OK, as the has_add toast.
        click(detail.findViewById(R.id.text_view_add_car));
        click(latestDialog().findViewById(R.id.button_left));
        waitForToast(mApp.getString(R.string.has_add));
    }

    @Test
    public void cartTabAsksForLoginShowsItemsAndEditsAndDeletesThemOnTheServer() {
        final NavigationActivity nav = launch();
        click(nav.findViewById(R.id.navigate_item_car));
        // Logged out, the cart tab shows its no-login layout, and tapping it opens the login
        // screen.
        View noLogin = nav.findViewById(R.id.no_login_ll);
        assertEquals(View.VISIBLE, noLogin.getVisibility());
        click(noLogin);
        next(nav, UserLoginActivity.class).finish();

        logIn(newUser(), PASSWORD);
        // A fresh user's cart is empty, but the empty layout appears only once the cart load has
        // answered.
        waitFor("the empty cart", () -> nav.findViewById(R.id.no_product_ll).getVisibility() == View.VISIBLE);
        // The empty cart's button switches to the products tab.
        click(nav.findViewById(R.id.button_go));
        assertTrue(shownTab(nav) instanceof ProductFragment);

        addToCart(nav, 0, null);
        showCart(nav);
        View item = row(nav, R.id.recycler_view_car, 0).itemView;
        // The row's first five texts are name, unit price, unit, count and subtotal: 2 × 40.00
        // gives 80.0, which is also the footer total.
        assertEquals(Arrays.asList("羔羊开口料", "40.00", "元/袋", "2袋", "80.0元"), texts(item).subList(0, 5));
        assertEquals("合计：80.0元", text(nav, R.id.text_view_car_total_price));

        click(item.findViewById(R.id.text_view_car_edit));
        Dialog dialog = latestDialog();
        // This product's minimum is 2, and the edit dialog's refusal text is given literally
        // rather than as a resource.
        assertEmptiedCountIsZero(dialog, "低于最低购买数量", "2");
        // The helper leaves the count at the minimum 2, so plus makes 3, and the total below
        // becomes 3 × 40.00 = 120.0.
        click(dialog.findViewById(R.id.button_add));
        click(dialog.findViewById(R.id.button_left));
        waitForToast(mApp.getString(R.string.modify_success));
        // The row is fetched again on each poll because the list is rebound after the modify
        // reply.
        waitFor("the new count", () -> texts(row(nav, R.id.recycler_view_car, 0).itemView).contains("3袋"));
        assertEquals("合计：120.0元", text(nav, R.id.text_view_car_total_price));

        click(row(nav, R.id.recycler_view_car, 0).itemView.findViewById(R.id.image_view_car_list_item_delete));
        dialog = latestDialog();
        assertEquals(mApp.getString(R.string.confirm_delete), text(dialog, R.id.text_view_dialog_message));
        // The dialog's right button confirms the delete; the empty layout returning shows the
        // server dropped the only line.
        click(dialog.findViewById(R.id.button_my_right));
        waitForToast(mApp.getString(R.string.delete_success));
        waitFor("the empty cart", () -> nav.findViewById(R.id.no_product_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void quantityDialogKeepsTheCountBetweenMinimumAndInventory() {
        NavigationActivity nav = launch();
        logIn(newUser(), PASSWORD);
        ProductDetailActivity detail = openProduct(nav, PRODUCT_4_ROW);
        click(detail.findViewById(R.id.text_view_add_car));
        Dialog dialog = latestDialog();
        // Minus at the minimum of 1 leaves the count at 1.
        click(dialog.findViewById(R.id.button_reduce));
        assertEquals("1", text(dialog, R.id.edit_text_buy_count));
        // Plus climbs from 1 to 2 and 3, then stays at 3, the highest count this product's dialog
        // allows.
        for (String expected : new String[]{"2", "3", "3"}) {
            click(dialog.findViewById(R.id.button_add));
            assertEquals(expected, text(dialog, R.id.edit_text_buy_count));
        }
        ((EditText) dialog.findViewById(R.id.edit_text_buy_count)).setText("9");
        click(dialog.findViewById(R.id.button_add));
        assertEquals("3", text(dialog, R.id.edit_text_buy_count));

        ((EditText) dialog.findViewById(R.id.edit_text_buy_count)).setText("0");
        // A typed 0 is below the minimum: OK shows the under_low_buy toast at once and leaves the
        // dialog open.
        click(dialog.findViewById(R.id.button_left));
        assertEquals(mApp.getString(R.string.under_low_buy), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Minus from 0 sets the count to the minimum 1 rather than going lower.
        click(dialog.findViewById(R.id.button_reduce));
        assertEquals("1", text(dialog, R.id.edit_text_buy_count));
        assertEmptiedCountIsZero(dialog, mApp.getString(R.string.under_low_buy), "1");
    }

    /** An emptied count is refused on OK, minus makes it the minimum and plus 1; the minimum is left. */
    private static void assertEmptiedCountIsZero(Dialog dialog, String refusal, String minimum) {
        EditText count = (EditText) dialog.findViewById(R.id.edit_text_buy_count);
        count.setText("");
        // Clearing the recorded toasts makes the next read come from this OK tap alone.
        ShadowToast.reset();
        click(dialog.findViewById(R.id.button_left));
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        count.setText("");
        // Plus on an empty field counts from zero, giving 1 even when the minimum is higher, such
        // as 2 in the cart's edit dialog.
        click(dialog.findViewById(R.id.button_add));
        assertEquals("1", count.getText().toString());
        count.setText("");
        // Minus on an empty field jumps straight to the minimum, e.g. 2 in the edit dialog or 1 in
        // the add dialog.
        click(dialog.findViewById(R.id.button_reduce));
        assertEquals(minimum, count.getText().toString());
    }
}
