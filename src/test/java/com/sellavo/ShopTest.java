package com.sellavo;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Steps the cart, order and address tests share, each taken through the app's screens.
 */
public abstract class ShopTest extends AppTest {
    /** Product 4 of the seed: 62.50 a bag, minimum 1, inventory 3; the list's fourth row. */
    static final int PRODUCT_4_ROW = 3;
    /** The confirm screen's address row when one product is checked out: header, product, address. */
    static final int ADDRESS_ROW = 2;

    /**
     * A row of the list's first page other than product 4's, varied from run to run: each placed
     * order takes stock from the shared stand-in, so orders are spread over 19 products.
     */
    static int anyProductRow() {
        int row = (int) (System.nanoTime() / 1000 % 19);
        return row < PRODUCT_4_ROW ? row : row + 1;
    }

    /** Opens the product at the given row of the categories tab, as a user taps it. */
    ProductDetailActivity openProduct(NavigationActivity nav, int row) {
        click(nav.findViewById(R.id.navigate_item_type));
        final RecyclerView list = (RecyclerView) nav.findViewById(R.id.recycler_view_goods);
        waitFor("the product list", () -> list.getVisibility() == View.VISIBLE
                && list.getAdapter().getItemCount() > row + 1);
        click(row(nav, R.id.recycler_view_goods, row).itemView);
        final ProductDetailActivity detail = next(nav, ProductDetailActivity.class);
        waitFor("the product detail", () -> detail.findViewById(R.id.product_detail_rl).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Adds the product at the row to the cart with the given count (null: the dialog's). */
    void addToCart(NavigationActivity nav, int row, String count) {
        ProductDetailActivity detail = openProduct(nav, row);
        click(detail.findViewById(R.id.text_view_add_car));
        Dialog dialog = latestDialog();
        if (count != null) {
            ((TextView) dialog.findViewById(R.id.edit_text_buy_count)).setText(count);
        }
        click(dialog.findViewById(R.id.button_left));
        waitForToast(mApp.getString(R.string.add_shopping_car_success));
        detail.finish();
    }

    /** Shows the cart tab and waits for its items. */
    void showCart(final NavigationActivity nav) {
        click(nav.findViewById(R.id.navigate_item_car));
        waitFor("the cart", () -> nav.findViewById(R.id.car_play_ll).getVisibility() == View.VISIBLE);
    }

    /** Checks out the cart, adding an address through the confirm screen's no-address row. */
    ConfirmOrderActivity checkout(NavigationActivity nav) {
        showCart(nav);
        click(nav.findViewById(R.id.text_view_car_play_tv));
        final ConfirmOrderActivity confirm = next(nav, ConfirmOrderActivity.class);
        waitFor("the no-address row", () -> consigneeShown(confirm) == null);
        click(row(confirm, R.id.recycler_view_confirm, ADDRESS_ROW).itemView.findViewById(R.id.confirm_head_no_address_rl));
        saveAddress(next(confirm, AddAddressActivity.class), "李四", "13912345678", "草原路1号", "010010");
        waitFor("the address", () -> "李四".equals(consigneeShown(confirm)));
        return confirm;
    }

    /** The consignee the confirm screen's address row shows, null while it asks for an address. */
    static String consigneeShown(ConfirmOrderActivity confirm) {
        View address = row(confirm, R.id.recycler_view_confirm, ADDRESS_ROW).itemView;
        return address.findViewById(R.id.confirm_head_rl).getVisibility() == View.VISIBLE
                ? text(address, R.id.text_view_receiver_name_value) : null;
    }

    /** Fills the address form of an add or modify screen and saves it. */
    static void saveAddress(Activity form, String consignee, String phone, String address, String postCode) {
        type(form, R.id.text_view_name_value, consignee);
        type(form, R.id.text_view_logistic_phone_value, phone);
        type(form, R.id.text_view_address_value, address);
        type(form, R.id.text_view_postal_value, postCode);
        click(actionBar(form).findViewById(R.id.text_view_title_add));
    }

    /** The holder at a list position, scrolled into view. */
    static RecyclerView.ViewHolder row(Activity activity, int listId, int position) {
        return holder((RecyclerView) activity.findViewById(listId), position);
    }
}
