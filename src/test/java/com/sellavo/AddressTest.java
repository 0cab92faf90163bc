/*
 * Exercises the address screens for a newly registered user: opening the list from the mine tab,
 * adding through the action bar's form, long-pressing a row for its modify and delete menu,
 * setting a default, and the forms' refusals of incomplete input. Each add waits for the form to
 * close and the list to grow by one, so later steps see reloaded rows.
 */
package com.sellavo;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My addresses, and adding and modifying one, for a fresh user.
 */
public class AddressTest extends ShopTest {
    /** Logs in a fresh user and opens my addresses from the mine tab. */
    private MyAddressActivity openMyAddresses() {
        NavigationActivity nav = launch();
        // A new user starts with no addresses, so positions and counts below start from zero.
        logIn(newUser(), PASSWORD);
        click(nav.findViewById(R.id.navigate_item_mine));
        click(nav.findViewById(R.id.mine_line_address));
        return next(nav, MyAddressActivity.class);
    }

    /** Adds an address through the action bar's add button and waits until the list shows it. */
    private void add(final MyAddressActivity list, String consignee, String postCode) {
        // Taken before adding, so the wait can tell the reloaded list from the old one.
        final int before = count(list);
        click(actionBar(list).findViewById(R.id.text_view_title_add));
        AddAddressActivity add = next(list, AddAddressActivity.class);
        saveAddress(add, consignee, "13912345678", consignee + "的牧场", postCode);
        waitFor("the form to close", add::isFinishing);
        assertEquals(mApp.getString(R.string.address_add_success), ShadowToast.getTextOfLatestToast());
        waitFor("the new address", () -> count(list) == before + 1);
    }

    private static int count(MyAddressActivity list) {
        // The adapter holds one item beyond the addresses, so one is subtracted: two addresses
        // give an item count of 3 and a result of 2.
        return ((RecyclerView) list.findViewById(R.id.recycler_view_address)).getAdapter().getItemCount() - 1;
    }

    /** What the address row shows: consignee, phone, address, post code, then default or "set default". */
    private static List<String> shown(MyAddressActivity list, int position) {
        return texts(row(list, R.id.recycler_view_address, position).itemView);
    }

    /** Long-presses the address row and picks an item of its menu (0 modify, 1 delete). */
    private static void longPress(MyAddressActivity list, int position, int item) {
        // The menu is the AlertDialog's list; clicking an item needs its view from the list's
        // adapter, then an idle so the chosen action runs.
        row(list, R.id.recycler_view_address, position).itemView.performLongClick();
        ListView menu = ((AlertDialog) latestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        idle();
    }

    @Test
    public void myAddressesShowTheDefaultSetAnotherAndDeleteAfterConfirming() {
        final MyAddressActivity list = openMyAddresses();
        // The first address added becomes the default, and the second shows the set-default link.
        add(list, "李四", "010010");
        add(list, "王五", "010020");
        assertEquals(Arrays.asList("李四", "13912345678", "李四的牧场", "010010", "默认地址"), shown(list, 0));
        assertEquals(Arrays.asList("王五", "13912345678", "王五的牧场", "010020", "设为默认"), shown(list, 1));

        // The default mark must move to the second row, and the first must turn back into the
        // link.
        click(row(list, R.id.recycler_view_address, 1).itemView.findViewById(R.id.text_view_set_default_address));
        waitForToast(mApp.getString(R.string.set_success));
        waitFor("the new default", () -> shown(list, 1).contains("默认地址"));
        assertEquals("设为默认", shown(list, 0).get(4));
        assertFalse(list.isFinishing());

        // The same address is confirmed twice before the list reloads: the second delete is refused.
        longPress(list, 0, 1);
        AlertDialog confirm = (AlertDialog) latestDialog();
        // A second long press on the same row, before the first confirm is answered, opens another
        // confirm for the same address.
        longPress(list, 0, 1);
        AlertDialog again = (AlertDialog) latestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(mApp.getString(R.string.delete_success));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(mApp.getString(R.string.delete_failed));
        // After the reload only the former second address remains, now at position 0.
        waitFor("the list without it", () -> count(list) == 1);
        assertEquals("王五", shown(list, 0).get(0));
    }

    @Test
    public void anAddressIsAddedThenModified() {
        final MyAddressActivity list = openMyAddresses();
        add(list, "李四", "010010");
        longPress(list, 0, 0);
        ModifyAddressActivity modify = next(list, ModifyAddressActivity.class);
        assertEquals(mApp.getString(R.string.modify_address_menu), title(modify));
        assertEquals(Arrays.asList("李四", "13912345678", "李四的牧场", "010010"),
                texts(modify.findViewById(R.id.address_fl)));
        type(modify, R.id.text_view_address_value, "草原路8号");
        click(actionBar(modify).findViewById(R.id.text_view_title_add));
        waitFor("the form to close", modify::isFinishing);
        assertEquals(mApp.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        waitFor("the changed address", () -> shown(list, 0).contains("草原路8号"));
    }

    /** Saves the form with the four values and returns the toast it answers with. */
    private static String save(Activity form, String... values) {
        // Resetting first keeps an earlier toast from being taken as this save's answer.
        ShadowToast.reset();
        saveAddress(form, values[0], values[1], values[2], values[3]);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formsRefuseAnEmptyFieldAndAPostCodeNotOfSixCharacters() {
        MyAddressActivity list = openMyAddresses();
        click(actionBar(list).findViewById(R.id.text_view_title_add));
        AddAddressActivity add = next(list, AddAddressActivity.class);
        String incomplete = mApp.getString(R.string.please_enter_complete_address);
        String[] good = {"李四", "13912345678", "草原路1号", "010010"};
        // Blanks each of the four fields in turn while the others stay valid; each case must give
        // the same toast.
        for (int blank = 0; blank < good.length; blank++) {
            String[] values = good.clone();
            values[blank] = "";
            assertEquals(incomplete, save(add, values));
        }
        // the post code field takes at most 6 characters, so only a short one can be typed
        assertEquals(mApp.getString(R.string.please_enter_correct_postcode), save(add, "李四", "13912345678", "草原路1号", "01001"));
        assertFalse(add.isFinishing());
        // Closes the add form unsaved so the list can add through a new one.
        add.finish();

        add(list, "李四", "010010");
        longPress(list, 0, 0);
        ModifyAddressActivity modify = next(list, ModifyAddressActivity.class);
        // The modify form applies the same empty-field check as the add form.
        assertEquals(incomplete, save(modify, "李四", "", "草原路1号", "010010"));
        assertFalse(modify.isFinishing());
    }
}
