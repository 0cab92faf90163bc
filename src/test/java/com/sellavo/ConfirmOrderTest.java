/*
 * Robolectric tests for checking out the cart through ConfirmOrderActivity: the confirm screen
 * must mirror the cart line and total, an address is required, added and then chosen, and the
 * placed order must show in the orders list and leave the cart. A second test places an order with
 * a user who has no default address and checks the amount sent to the server. A third checks that
 * an order above the inventory is refused once and the cart is kept. Each child screen's result is
 * handed back by hand with returnResult before the parent screen's reaction is asserted.
 */
package com.sellavo;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellavo.net.ServerRequest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart's checkout, its address and the order it places.
 */
public class ConfirmOrderTest extends ShopTest {
    @Test
    public void checkoutAddsAnAddressChoosesAnotherAndPlacesTheOrder() {
        final NavigationActivity nav = launch();
        logIn(newUser(), PASSWORD);
        addToCart(nav, anyProductRow(), null);
        showCart(nav);
        // The cart row's texts are saved before checkout so that the confirm screen can be
        // compared with them.
        List<String> line = texts(row(nav, R.id.recycler_view_car, 0).itemView);
        String total = text(nav, R.id.text_view_car_total_price);
        click(nav.findViewById(R.id.text_view_car_play_tv));
        final ConfirmOrderActivity confirm = next(nav, ConfirmOrderActivity.class);
        // Row 1 of the confirm list is the first product line; the address header sits in its own
        // row at ADDRESS_ROW.
        List<String> shown = texts(row(confirm, R.id.recycler_view_confirm, 1).itemView);
        assertEquals(line.get(0), shown.get(0)); // name
        // The cart shows the count with its unit and the confirm screen shows "x" plus the digits
        // alone, e.g. "2袋" becomes "x2".
        assertEquals("x" + line.get(3).replaceAll("\\D", ""), shown.get(2)); // count
        assertEquals(line.get(4), shown.get(3)); // subtotal
        assertEquals(total, text(confirm, R.id.text_view_confirm_total_price));

        // A new user has no address, so the header's no-address layout appears once the address
        // request has answered.
        waitFor("the no-address row", () -> row(confirm, R.id.recycler_view_confirm, ADDRESS_ROW).itemView
                .findViewById(R.id.confirm_head_no_address_rl).getVisibility() == View.VISIBLE);
        // Submitting without an address is refused at once with a toast.
        click(confirm.findViewById(R.id.text_view_confirm_submit));
        assertEquals(mApp.getString(R.string.please_write_address_info), ShadowToast.getTextOfLatestToast());
        click(row(confirm, R.id.recycler_view_confirm, ADDRESS_ROW).itemView.findViewById(R.id.confirm_head_no_address_rl));
        AddAddressActivity add = next(confirm, AddAddressActivity.class);
        saveAddress(add, "李四", "13912345678", "草原路1号", "010010");
        // The confirm screen picks up the saved address as its consignee.
        waitFor("the first address", () -> "李四".equals(consigneeShown(confirm)));

        // With an address present, tapping the header opens the address chooser instead of the add
        // screen.
        click(row(confirm, R.id.recycler_view_confirm, ADDRESS_ROW).itemView.findViewById(R.id.confirm_head_rl));
        final MyAddressActivity choose = next(confirm, MyAddressActivity.class);
        click(actionBar(choose).findViewById(R.id.text_view_title_add));
        saveAddress(next(choose, AddAddressActivity.class), "王五", "13987654321", "牧场路2号", "010020");
        // The list holds 3 rows once the second address has been added; the new address then
        // appears in row 1.
        waitFor("the second address", () -> ((RecyclerView) choose.findViewById(R.id.recycler_view_address))
                .getAdapter().getItemCount() == 3);
        assertEquals("王五", text(row(choose, R.id.recycler_view_address, 1).itemView, R.id.text_view_receiver_name_value));
        // Setting an address as default in the chooser also chooses it and closes the chooser.
        click(row(choose, R.id.recycler_view_address, 1).itemView.findViewById(R.id.text_view_set_default_address));
        waitFor("the choice to close", choose::isFinishing);
        // The chooser's result is given to the confirm screen by hand, and only then does it show
        // the new consignee.
        returnResult(confirm, choose);
        waitFor("the chosen address", () -> "王五".equals(consigneeShown(confirm)));

        click(confirm.findViewById(R.id.text_view_confirm_submit));
        // A placed order finishes the confirm screen; passing its result to the navigation screen
        // brings up the success dialog.
        waitFor("the order", confirm::isFinishing);
        returnResult(nav, confirm);
        Dialog success = latestDialog();
        assertEquals(mApp.getString(R.string.product_order_success), text(success, R.id.text_view_dialog_message));
        click(success.findViewById(R.id.button_my_right));
        final MyOrderActivity orders = next(nav, MyOrderActivity.class);
        // The new order is polled for at row 1, the first order row of the list.
        waitFor("the new order", () -> row(orders, R.id.recycler_view_order, 1) != null);
        assertEquals(line.get(0), text(row(orders, R.id.recycler_view_order, 1).itemView, R.id.text_view_order_item_goods_name));

        // Switching to another tab and back reloads the cart, which the ordered line has now left.
        click(nav.findViewById(R.id.navigate_item_mine));
        click(nav.findViewById(R.id.navigate_item_car));
        waitFor("the empty cart", () -> nav.findViewById(R.id.no_product_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void withNoDefaultAddressTheFirstIsShownAndTakenEvenBeforeItsRowIsSeen() {
        final NavigationActivity nav = launch();
        // This seeded user has one address, not set as default.
        logIn("13800000001", PASSWORD); // one address, not the default
        for (long id = 38; id <= 40; id++) {
            // Three products are put in the cart straight through the server request; a result
            // code of 0 marks each add as accepted.
            assertEquals(0, send(new ServerRequest.Builder(mApp).prepareForAddShoppingCart(cartLine(id))).resultCode);
        }
        showCart(nav);
        // Three cart lines plus the footer make 4 rows.
        waitFor("three lines and the footer", () -> ((RecyclerView) nav.findViewById(R.id.recycler_view_car)).getAdapter().getItemCount() == 4);
        click(nav.findViewById(R.id.text_view_car_play_tv));
        ConfirmOrderActivity confirm = next(nav, ConfirmOrderActivity.class);
        // With three product lines the address row is position 4, and it shows the user's only
        // address even though it is not the default.
        assertEquals("李娜", text(row(confirm, R.id.recycler_view_confirm, 4).itemView, R.id.text_view_receiver_name_value));
        confirm.finish();

        // The second checkout is left unscrolled, so its address row is never bound.
        click(nav.findViewById(R.id.text_view_car_play_tv));
        final ConfirmOrderActivity unseen = next(nav, ConfirmOrderActivity.class);
        // A null holder confirms the address row was never bound before submitting.
        assertNull(((RecyclerView) unseen.findViewById(R.id.recycler_view_confirm)).findViewHolderForAdapterPosition(4));
        List<String> sent = sentBodies(ServerRequest.TYPE_ADD_ORDER);
        click(unseen.findViewById(R.id.text_view_confirm_submit));
        waitFor("the order", unseen::isFinishing);
        // The order still goes through, so the address was taken without its row being seen; the
        // request body read afterwards carries the exact cent sum.
        assertEquals(Activity.RESULT_OK, shadowOf(unseen).getResultCode());
        // 68.80 + 980.00 + 55.30, to the cent (summed in float it came to 1104.1001).
        assertTrue(sent.get(0).contains("orderamount=1104.10&"));
    }

    @Test
    public void anOrderOverTheInventoryIsRefusedOnceAndTheCartKept() {
        final NavigationActivity nav = launch();
        logIn(newUser(), PASSWORD);
        // A count of 5 is put in the cart, more than the inventory the order is checked against.
        addToCart(nav, PRODUCT_4_ROW, "5");
        ConfirmOrderActivity confirm = checkout(nav);

        // Clearing the toasts first lets the count below cover only this submit.
        ShadowToast.reset();
        click(confirm.findViewById(R.id.text_view_confirm_submit));
        waitForToast(mApp.getString(R.string.order_product_change));
        // Exactly one toast shows that the refusal is reported once.
        assertEquals(1, ShadowToast.shownToastCount());
        // The refusal closes the confirm screen as well.
        assertTrue(confirm.isFinishing());
        returnResult(nav, confirm);
        showCart(nav);
        // The cart line still holds all 5, so the refused order did not empty the cart.
        assertEquals("5袋", text(row(nav, R.id.recycler_view_car, 0).itemView, R.id.text_view_buy_count_value));
    }
}
