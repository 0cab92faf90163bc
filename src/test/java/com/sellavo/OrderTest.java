/*
 * Exercises the order screens against the server. It opens my orders from the mine tab, locates
 * the seeded order's rows and follows a line into the detail and logistic tracking screens. It
 * also switches the received and not-received filters and submits comments. The helpers read the
 * order list row by row through row() and collect texts, so lists taken under different filters
 * can be compared directly. A fresh user's newly placed order gives a not-received case with known
 * counts, and the seeded user's orders give received ones.
 */
package com.sellavo;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders with their filters, an order's detail and logistics, and comments on
 * a received order. The seeded user's received order is read, never changed.
 */
public class OrderTest extends ShopTest {
    /**
     * Order number of the seeded user's received order, matched against the order-number text of
     * each row.
     */
    private static final String SEEDED_ORDER = "20240305093015123456789";

    /** Opens my orders from the mine tab and waits for them. */
    private MyOrderActivity openMyOrders(NavigationActivity nav) {
        click(nav.findViewById(R.id.navigate_item_mine));
        click(nav.findViewById(R.id.mine_line_order));
        final MyOrderActivity orders = next(nav, MyOrderActivity.class);
        // The all-orders label gets its "(count)" suffix only after the orders load, so that
        // prefix serves as the ready signal.
        waitFor("the orders", () -> ((TextView) orders.findViewById(R.id.text_view_order_all)).getText().toString()
                .startsWith(mApp.getString(R.string.all_order) + "("));
        return orders;
    }

    /** The list position of the order's first row. */
    private static int positionOf(MyOrderActivity orders, String orderSn) {
        // There is no end check, so the order must be in the list. Rows without an order-number
        // view are passed over.
        for (int i = 0; ; i++) {
            View number = row(orders, R.id.recycler_view_order, i).itemView.findViewById(R.id.text_view_order_number_value);
            if (number != null && ((TextView) number).getText().toString().equals(orderSn)) {
                return i;
            }
        }
    }

    /** The order numbers and state texts the order list shows, in list order. */
    private static List<String> shown(MyOrderActivity orders) {
        List<String> texts = new ArrayList<>();
        // Only rows holding the number or state view add text. Each order contributes two texts,
        // which is why the filter test divides the size by 2 to get an order count.
        int count = ((RecyclerView) orders.findViewById(R.id.recycler_view_order)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View item = row(orders, R.id.recycler_view_order, i).itemView;
            for (int id : new int[]{R.id.text_view_order_number_value, R.id.text_view_order_state}) {
                if (item.findViewById(id) != null) {
                    texts.add(text(item, id));
                }
            }
        }
        return texts;
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void anOrderShowsItsLinesDetailAndLogistics() {
        NavigationActivity nav = launch();
        logIn(USER, PASSWORD);
        MyOrderActivity orders = openMyOrders(nav);
        // Rows are located by offset from the order's header row: +1 is its first goods line and
        // +4 the row with the order time and total.
        int header = positionOf(orders, SEEDED_ORDER);
        assertEquals(Arrays.asList("羔羊开口料", "¥40.00", "×1袋"),
                texts(row(orders, R.id.recycler_view_order, header + 1).itemView));
        assertEquals(Arrays.asList("2024-03-05 09:30:15", "¥160.00"),
                texts(row(orders, R.id.recycler_view_order, header + 4).itemView));

        // Clicking a goods line opens the detail screen, whose list only becomes visible once the
        // logistics have loaded.
        click(row(orders, R.id.recycler_view_order, header + 1).itemView);
        final MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
        waitFor("the order's logistics", () -> detail.findViewById(R.id.recycler_view_order).getVisibility() == View.VISIBLE);
        assertEquals("不锈钢饲料槽", text(row(detail, R.id.recycler_view_order, 2).itemView, R.id.text_view_order_item_goods_name));
        assertEquals("¥160.00元", text(row(detail, R.id.recycler_view_order, 3).itemView, R.id.text_view_order_item_goods_amount_value));
        // Row 4 of the detail is the logistics row, showing order number, state and time; clicking
        // it opens the tracking screen.
        View logistics = row(detail, R.id.recycler_view_order, 4).itemView;
        assertEquals(Arrays.asList(SEEDED_ORDER, "已签收", "2024-03-08 11:30:00"), Arrays.asList(
                text(logistics, R.id.text_view_order_sn_value), text(logistics, R.id.text_view_logistic_state),
                text(logistics, R.id.text_view_time)));
        assertEquals("张三", text(row(detail, R.id.recycler_view_order, 5).itemView, R.id.text_view_receiver_name_value));

        click(logistics);
        final LogisticActivity track = next(detail, LogisticActivity.class);
        waitFor("the tracking", () -> track.findViewById(R.id.recycler_view_logistic).getVisibility() == View.VISIBLE);
        View info = row(track, R.id.recycler_view_logistic, 0).itemView;
        // The header and the highlighted first row show the latest entry.
        assertEquals(Arrays.asList("已签收", "SF1234567890", "赵快递", "13900000003"), Arrays.asList(
                text(info, R.id.text_view_logistic_state_vale), text(info, R.id.text_view_sent_sn_value),
                text(info, R.id.text_view_logistic_player_value), text(info, R.id.text_view_logistic_phone_value)));
        // Positions 2 through 7 hold the tracking entries from latest to oldest, and only position
        // 2 takes the primary colour.
        assertEquals(8, ((RecyclerView) track.findViewById(R.id.recycler_view_logistic)).getAdapter().getItemCount());
        TextView latest = row(track, R.id.recycler_view_logistic, 2).itemView.findViewById(R.id.text_view_logistic_content);
        assertEquals("已签收，签收人：张三", latest.getText().toString());
        assertEquals(mApp.getResources().getColor(R.color.color_primary), latest.getCurrentTextColor());
        assertEquals("订单已提交，等待发货", text(row(track, R.id.recycler_view_logistic, 7).itemView, R.id.text_view_logistic_content));

        // Scrolled back and down a row at a time, the highlighted holder is used for other entries.
        RecyclerView tracking = (RecyclerView) track.findViewById(R.id.recycler_view_logistic);
        // First 40 steps of 60 upward, then 40 downward, each followed by idle(). Holders go off
        // screen and are rebound to other positions. Any laid-out entry past position 2 must then
        // show the plain text colour, so a highlight left on a recycled holder fails the check.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 40; i++) {
                tracking.scrollBy(0, pass == 0 ? -60 : 60);
                idle();
            }
        }
        for (int i = 0; i < tracking.getChildCount(); i++) {
            View child = tracking.getChildAt(i);
            TextView content = child.findViewById(R.id.text_view_logistic_content);
            // Rows without a content view are skipped, and position 2 may keep its highlight.
            if (content != null && tracking.getChildAdapterPosition(child) > 2) {
                assertEquals(mApp.getResources().getColor(R.color.text_primary), content.getCurrentTextColor());
            }
        }
    }

    private static String label(MyOrderActivity orders, int id) {
        return ((TextView) orders.findViewById(id)).getText().toString();
    }

    @Test
    public void filtersListReceivedAndNotReceivedOrdersWithTheirCounts() {
        NavigationActivity nav = launch();
        // A fresh user will have exactly one order, which fixes every count: one in all, none
        // received, one not received.
        logIn(newUser(), PASSWORD);
        addToCart(nav, anyProductRow(), null);
        ConfirmOrderActivity confirm = checkout(nav);
        click(confirm.findViewById(R.id.text_view_confirm_submit));
        // The confirm screen finishes once the order is placed; my orders is then opened again
        // from the navigation screen.
        waitFor("the order", confirm::isFinishing);
        MyOrderActivity orders = openMyOrders(nav);
        assertEquals(Arrays.asList("全部订单(1)", "已收货(0)", "未收货(1)"), Arrays.asList(label(orders, R.id.text_view_order_all),
                label(orders, R.id.text_view_order_has_send), label(orders, R.id.text_view_order_no_send)));
        List<String> placed = shown(orders);
        assertEquals("订单状态：未收货", placed.get(1));
        // Nothing is tracked yet: the detail shows the order's logistics row with no time.
        click(row(orders, R.id.recycler_view_order, 1).itemView);
        final MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
        waitFor("the order's logistics", () -> detail.findViewById(R.id.recycler_view_order).getVisibility() == View.VISIBLE);
        // The new order has no tracking yet, so its logistics row shows an empty time.
        assertEquals("", text(row(detail, R.id.recycler_view_order, 2).itemView, R.id.text_view_time));
        // The filters work on the same list. Received shows nothing, and switching back to not
        // received must give exactly the earlier texts in the same order.
        click(orders.findViewById(R.id.text_view_order_has_send));
        assertEquals(Arrays.asList(), shown(orders));
        click(orders.findViewById(R.id.text_view_order_no_send));
        assertEquals(placed, shown(orders));

        // The seeded user has orders in both states. Each filter is therefore checked by what it
        // excludes and by its label count matching the rows shown.
        logIn(USER, PASSWORD);
        orders = openMyOrders(nav);
        click(orders.findViewById(R.id.text_view_order_has_send));
        List<String> received = shown(orders);
        assertTrue(received.contains(SEEDED_ORDER));
        assertFalse(received.contains("订单状态：未收货"));
        assertEquals("已收货(" + received.size() / 2 + ")", label(orders, R.id.text_view_order_has_send));
        click(orders.findViewById(R.id.text_view_order_no_send));
        List<String> notReceived = shown(orders);
        assertFalse(notReceived.contains(SEEDED_ORDER));
        assertFalse(notReceived.contains("订单状态：已收货"));
        assertEquals("未收货(" + notReceived.size() / 2 + ")", label(orders, R.id.text_view_order_no_send));
        click(orders.findViewById(R.id.text_view_order_all));
        // Every order falls under exactly one of the two filters, so together they must make up
        // the whole list.
        assertEquals(received.size() + notReceived.size(), shown(orders).size());
        assertEquals("全部订单(" + shown(orders).size() / 2 + ")", label(orders, R.id.text_view_order_all));
    }

    /** The comment texts of a list's rows, from first to last. */
    private static List<String> comments(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Comment rows are recognised by their content view. Each entry reads "content score", the
        // form the comment test searches for.
        int count = ((RecyclerView) activity.findViewById(R.id.recycler_view_goods_desc)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View item = row(activity, R.id.recycler_view_goods_desc, i).itemView;
            View content = item.findViewById(R.id.text_view_content_value);
            if (content != null) {
                texts.add(((TextView) content).getText() + " " + text(item, R.id.text_view_score_value));
            }
        }
        return texts;
    }

    @Test
    public void aReceivedOrderIsCommentedAndASensitiveWordRefused() {
        NavigationActivity nav = launch();
        logIn(USER, PASSWORD);
        MyOrderActivity orders = openMyOrders(nav);
        // Offset +5 from the seeded order's header is the row that holds the comment button.
        click(row(orders, R.id.recycler_view_order, positionOf(orders, SEEDED_ORDER) + 5).itemView.findViewById(R.id.text_view_comment));
        CommitCommentActivity comment = next(orders, CommitCommentActivity.class);
        View first = row(comment, R.id.recycler_comment, 0).itemView;
        assertEquals("羔羊开口料", text(first, R.id.text_view_comment_product_name));
        ((RatingBar) first.findViewById(R.id.comment_star)).setRating(4);
        assertEquals("4分", text(first, R.id.text_view_comment_score));
        EditText content = (EditText) first.findViewById(R.id.text_view_comment_content);
        // The server refuses this text as sensitive. The toast names the product, and the screen
        // stays open so the text can be edited.
        content.setText("卖家是骗子");
        click(comment.findViewById(R.id.text_view_commit_comment_confirm));
        waitForToast("羔羊开口料" + mApp.getString(R.string.sensitive));
        assertFalse(comment.isFinishing());

        // nanoTime makes the text unique, so it can be told apart from comments left by earlier
        // runs.
        String words = "喂了两周，羔羊壮实" + System.nanoTime();
        content.setText(words);
        click(comment.findViewById(R.id.text_view_commit_comment_confirm));
        waitForToast(mApp.getString(R.string.comment_success));
        assertTrue(comment.isFinishing());

        final ProductDetailActivity detail = openProduct(nav, 0);
        Activity shown = detail;
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view_goods_desc);
        // The detail lists at most three comments. Head, goods, title and three comments take
        // positions 0 to 5, so position 6 is the comment "more" row when there are more; the full
        // list is then opened instead.
        if (list.getAdapter().getItemViewType(6) == ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_COMMENT_LOAD_MORE) {
            click(row(detail, R.id.recycler_view_goods_desc, 6).itemView.findViewById(R.id.text_view_more));
            final ProductMoreCommentActivity more = next(detail, ProductMoreCommentActivity.class);
            // Runs the main looper a second ahead so the delayed list can appear, then waits until
            // more than three comments are present.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it shows its list after a second
            waitFor("all comments", () -> more.findViewById(R.id.product_detail_rl).getVisibility() == View.VISIBLE
                    && comments(more).size() > 3);
            shown = more;
        }
        assertTrue(comments(shown).contains(words + " 4分"));
    }
}
