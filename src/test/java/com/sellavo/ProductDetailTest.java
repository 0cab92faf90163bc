/*
 * Checks the product detail screen and its two "more" screens, mostly against server data. The
 * last test instead changes the screen's comment and consult lists in place and reads the
 * adapter's rows. The tests expect this row order: head, goods, comment title, up to three
 * comments, then a comment "more" row if there are more than three. Next come the consult title,
 * up to three consults, a consult "more" row whenever any consult exists, and a footer. rowsOf
 * finds rows by view type, so the checks hold however many comments and consults other tests have
 * added. Products are opened through the categories tab's drawer, or directly with a remote id
 * extra.
 */
package com.sellavo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.sellavo.data.Comment;
import com.sellavo.data.Consult;
import com.sellavo.net.ServerRequest;
import com.sellavo.widget.AutoPageController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sellavo.ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_COMMENT_CONTENT;
import static com.sellavo.ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_COMMENT_LOAD_MORE;
import static com.sellavo.ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_COMMENT_TITLE;
import static com.sellavo.ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_CONSULT_CONTENT;
import static com.sellavo.ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_CONSULT_LOAD_MORE;
import static com.sellavo.ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_CONSULT_TITLE;
import static com.sellavo.ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_FOOTER;
import static com.sellavo.ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_GOODS;
import static com.sellavo.ProductDetailActivity.ProductDetailViewHolder.VIEW_TYPE_HEAD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A product's detail, and all of its comments and consults. */
public class ProductDetailTest extends AppTest {
    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view_goods_desc);
    }

    private static View row(RecyclerView list, int position) {
        return holder(list, position).itemView;
    }

    /** Positions of the rows of one type, in order. */
    private static List<Integer> rowsOf(RecyclerView list, int type) {
        // Reads view types from the adapter rather than from laid-out children, so rows off screen
        // are counted too.
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** Opens a product from the categories tab: the drawer row, then the product's row. */
    private ProductDetailActivity openFromCategoriesTab(int drawerRow, int productRow) {
        NavigationActivity activity = launch();
        click(activity.findViewById(R.id.navigate_item_type));
        final RecyclerView goods = (RecyclerView) activity.findViewById(R.id.recycler_view_goods);
        // The category button is used only after the tab's product list is visible.
        waitFor("the product list", () -> goods.getVisibility() == View.VISIBLE);
        click(actionBar(activity).findViewById(R.id.image_view_title_choose_category));
        // The drawer fills with the categories the home tab's load chain brings.
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.recycler_view_type);
        // Waits until a child exists at drawerRow, so the click lands on a laid-out category.
        waitFor("the drawer's categories", () -> drawer.getChildCount() > drawerRow);
        click(drawer.getChildAt(drawerRow));
        waitFor("the category's products", () -> goods.getVisibility() == View.VISIBLE
                && goods.getAdapter().getItemCount() > productRow + 1);
        // Scrolling first makes sure the product row has a holder before it is clicked.
        goods.scrollToPosition(productRow);
        idle();
        click(goods.findViewHolderForAdapterPosition(productRow).itemView);
        final ProductDetailActivity detail = next(activity, ProductDetailActivity.class);
        // The detail counts as loaded once its progress bar is gone.
        waitFor("the detail", () -> detail.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return detail;
    }

    private static int pages(Activity activity) {
        // Header page count, which the tests compare with the number of indicator views beside the
        // pager.
        return ((AutoPageController) ((ViewPager) activity.findViewById(R.id.goods_desc_header_vp)).getAdapter())
                .getPageCount();
    }

    private static int indicators(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.goods_desc_header_ll)).getChildCount();
    }

    @Test
    public void detailShowsTheProductAndItsFirstCommentsAndConsults() {
        ProductDetailActivity detail = openFromCategoriesTab(0, 0);
        RecyclerView list = list(detail);
        assertEquals(mApp.getString(R.string.product_detail_title), title(detail));
        assertEquals(1, pages(detail));
        assertEquals(1, indicators(detail));
        View goods = row(list, 1);
        assertEquals("羔羊开口料", text(goods, R.id.text_view_goods_desc_name));
        assertEquals("40.00元/袋", text(goods, R.id.text_view_goods_desc_price_tv));
        assertTrue(text(goods, R.id.text_view_goods_desc_detail).startsWith("羔羊开口料，营养均衡，适口性好。"));
        assertTrue(((RatingBar) goods.findViewById(R.id.rating_bar)).getRating() >= 1);
        // Other tests may have commented since the seed: at most three rows, "more" past three.
        int total = Integer.parseInt(text(goods, R.id.text_view_goods_desc_comment_value));
        List<Integer> comments = rowsOf(list, VIEW_TYPE_COMMENT_CONTENT);
        assertEquals(Math.min(total, 3), comments.size());
        assertEquals(total > 3 ? 1 : 0, rowsOf(list, VIEW_TYPE_COMMENT_LOAD_MORE).size());
        // The first two comments are seeded ones, with user names shown masked.
        assertEquals(Arrays.asList("138*****000", "5分", "羔羊很爱吃，长得快。"), texts(row(list, comments.get(0))));
        assertEquals(Arrays.asList("139*****001", "4分", "质量不错，物流也快。"), texts(row(list, comments.get(1))));
        List<Integer> consults = rowsOf(list, VIEW_TYPE_CONSULT_CONTENT);
        // The consult count can vary with other runs, but the consult "more" row is expected
        // either way.
        assertTrue(consults.size() >= 2 && consults.size() <= 3);
        View first = row(list, consults.get(0));
        assertEquals("这个开口料适合几日龄的羔羊？", text(first, R.id.text_view_issue));
        assertEquals("建议7日龄开始少量诱食，逐步增加。", text(first, R.id.text_view_reply));
        assertEquals("按10只羔羊计算约可饲喂15天。", text(row(list, consults.get(1)), R.id.text_view_reply));
        assertEquals(1, rowsOf(list, VIEW_TYPE_CONSULT_LOAD_MORE).size());
    }

    private static String masked(String name) {
        // Keeps the first three characters and everything from index 8 onward, with five stars
        // between. An 11-character name like "abcdefghijk" becomes "abc*****ijk". Names must have
        // at least 8 characters.
        return name.substring(0, 3) + "*****" + name.substring(8);
    }

    @Test
    public void moreRowsOpenAllCommentsAndAllConsults() throws Exception {
        // A fresh user comments on and asks about 牧草种子（黑麦草）(product 40) four times each.
        String name = newUser();
        logIn(name, PASSWORD);
        JSONArray comments = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            // All four comments go into one JSON array sent in a single commit below, while each
            // consult is committed on its own.
            comments.put(new JSONObject().put("productid", 40).put("star", "4").put("content", "评论" + i + name));
            Consult consult = new Consult();
            consult.product_id = 40;
            consult.issue = "问题" + i + name;
            assertEquals(0, send(new ServerRequest.Builder(mApp).prepareForCommitConsult(consult)).resultCode);
        }
        assertEquals(0, send(new ServerRequest.Builder(mApp)
                .prepareForCommitComment("", comments.toString())).resultCode);

        // Drawer row 2, product row 1 is expected to reach product 40, whose header has three
        // pages.
        ProductDetailActivity detail = openFromCategoriesTab(2, 1);
        RecyclerView list = list(detail);
        assertEquals(3, pages(detail));
        assertEquals(3, indicators(detail));
        int total = Integer.parseInt(text(row(list, 1), R.id.text_view_goods_desc_comment_value));
        // With four new comments and four new consults, both exceed three, so each shows exactly
        // three rows.
        assertEquals(3, rowsOf(list, VIEW_TYPE_COMMENT_CONTENT).size());
        assertEquals(3, rowsOf(list, VIEW_TYPE_CONSULT_CONTENT).size());

        click(row(list, rowsOf(list, VIEW_TYPE_COMMENT_LOAD_MORE).get(0)).findViewById(R.id.text_view_more));
        ProductMoreCommentActivity moreComments = next(detail, ProductMoreCommentActivity.class);
        final RecyclerView all = list(moreComments);
        // The list holds every comment plus four other rows, and comments start at position 3.
        // After waiting, animate() runs past the list's delayed appearance.
        waitFor("all comments", () -> all.getAdapter().getItemCount() == 4 + total);
        animate(1000);
        assertEquals(mApp.getString(R.string.comment), title(moreComments));
        assertEquals("牧草种子（黑麦草）", text(row(all, 1), R.id.text_view_goods_desc_name));
        assertEquals(String.valueOf(total), text(row(all, 1), R.id.text_view_goods_desc_comment_value));
        for (int i = 1; i <= 4; i++) {
            // The four new comments come last, oldest first. With a total of 10 they sit at
            // positions 9 to 12, and the list has 14 rows.
            assertEquals(Arrays.asList(masked(name), "4分", "评论" + i + name),
                    texts(row(all, 2 + total - 4 + i)));
        }

        View consultMore = row(list, rowsOf(list, VIEW_TYPE_CONSULT_LOAD_MORE).get(0));
        assertEquals(View.VISIBLE, consultMore.findViewById(R.id.text_view_more).getVisibility());
        click(consultMore.findViewById(R.id.text_view_more));
        ProductMoreConsultActivity moreConsults = next(detail, ProductMoreConsultActivity.class);
        final RecyclerView asked = list(moreConsults);
        // Uses at least rather than exactly, since consults from other runs also count. count is
        // the consult total after removing the four other rows.
        waitFor("all consults", () -> asked.getAdapter().getItemCount() >= 4 + 4);
        animate(1000);
        assertEquals(mApp.getString(R.string.consult), title(moreConsults));
        int count = asked.getAdapter().getItemCount() - 4;
        for (int i = 1; i <= 4; i++) {
            // Same indexing as for comments: the newest four consults sit at the end of the list.
            View consult = row(asked, 2 + count - 4 + i);
            // Consults show the full user name, not a masked one.
            assertEquals(name, text(consult, R.id.text_view_user_name_value));
            assertEquals("问题" + i + name, text(consult, R.id.text_view_issue));
            assertEquals(mApp.getString(R.string.no_reply_yet), text(consult, R.id.text_view_reply));
        }
    }

    @Test
    public void aShortUserNameIsMaskedAndAProductThatFailsToLoadIsReported() {
        // Product 39 has one comment, by the old account "admin": row 3 in both lists.
        for (Class<? extends Activity> screen : Arrays.asList(ProductDetailActivity.class, ProductMoreCommentActivity.class)) {
            // Each screen is started directly with product id 39 in the remote id extra.
            Activity shown = start(screen, new Intent(mApp, screen).putExtra(mApp.getString(R.string.remote_id_key), 39L));
            waitFor("the comment", () -> { // the more-comments list shows after a second
                animate(50);
                // Position 3 is scrolled into view on every check, so its holder exists as soon as
                // the list shows.
                list(shown).scrollToPosition(3);
                idle();
                RecyclerView.ViewHolder comment = list(shown).findViewHolderForAdapterPosition(3);
                return comment != null && comment.itemView.findViewById(R.id.text_view_user_name_value) != null;
            });
            // A five-character name keeps its first three characters followed by five stars, with
            // nothing after. masked() could not build this string, since it needs at least eight
            // characters.
            assertEquals("adm*****", text(row(list(shown), 3), R.id.text_view_user_name_value));
        }

        ProductDetailActivity missing = start(ProductDetailActivity.class, new Intent(mApp, ProductDetailActivity.class)
                .putExtra(mApp.getString(R.string.remote_id_key), 9999L));
        // Product 9999 is expected not to load: a failure toast with -1 appears, and the progress
        // bar is still hidden.
        waitForToast("失败(-1)");
        assertEquals(View.GONE, missing.findViewById(R.id.progress_bar).getVisibility());
    }

    private static Comment comment() {
        Comment comment = new Comment();
        comment.userName = "13800000000";
        comment.star = "5";
        comment.content = "好";
        return comment;
    }

    @Test
    public void detailRowsFollowCommentsAndConsultsWithTheirMoreRows() throws Exception {
        Intent intent = new Intent(mApp, ProductDetailActivity.class)
                .putExtra(mApp.getString(R.string.remote_id_key), 1L);
        final ProductDetailActivity detail = start(ProductDetailActivity.class, intent);
        waitFor("the detail", () -> detail.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The adapter reads these lists, so clearing and filling them changes the rows it reports
        // without another load.
        List<Comment> comments = field(detail, "mComments");
        List<Consult> consults = field(detail, "mConsults");
        RecyclerView.Adapter<?> adapter = list(detail).getAdapter();
        int head = VIEW_TYPE_HEAD, goods = VIEW_TYPE_GOODS, commentTitle = VIEW_TYPE_COMMENT_TITLE;
        int comment = VIEW_TYPE_COMMENT_CONTENT, consultTitle = VIEW_TYPE_CONSULT_TITLE;
        int consult = VIEW_TYPE_CONSULT_CONTENT, footer = VIEW_TYPE_FOOTER;

        // The example of getItemHolder's comment: 5 comments and 2 consults.
        comments.clear();
        consults.clear();
        for (int i = 0; i < 5; i++) {
            comments.add(comment());
        }
        consults.add(new Consult());
        consults.add(new Consult());
        // The items are snapshotted so each comment row can be matched against the exact object
        // expected at its position.
        Comment[] c = comments.toArray(new Comment[0]);
        // The second array gives the item expected at each position, with null for title, "more"
        // and fixed rows.
        assertRows(adapter, new int[]{head, goods, commentTitle, comment, comment, comment,
                        VIEW_TYPE_COMMENT_LOAD_MORE, consultTitle, consult, consult, VIEW_TYPE_CONSULT_LOAD_MORE, footer},
                new Object[]{null, null, null, c[0], c[1], c[2], null, null, consults.get(0), consults.get(1), null, null});

        // Neither: the two titles only.
        comments.clear();
        consults.clear();
        assertRows(adapter, new int[]{head, goods, commentTitle, consultTitle, footer},
                new Object[]{null, null, null, null, null});

        // Two comments, no consult: no "more" row at all.
        comments.add(comment());
        comments.add(comment());
        assertRows(adapter, new int[]{head, goods, commentTitle, comment, comment, consultTitle, footer},
                new Object[]{null, null, null, comments.get(0), comments.get(1), null, null});

        // No comment, four consults: three shown, then the consult "more" row.
        comments.clear();
        // Comments are gone and consults start empty, so four consults give three consult rows and
        // then the consult "more" row.
        for (int i = 0; i < 4; i++) {
            consults.add(new Consult());
        }
        assertRows(adapter, new int[]{head, goods, commentTitle, consultTitle, consult, consult, consult,
                        VIEW_TYPE_CONSULT_LOAD_MORE, footer},
                new Object[]{null, null, null, null, consults.get(0), consults.get(1), consults.get(2), null, null});
    }
}
