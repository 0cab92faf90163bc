/*
 * Robolectric tests for asking about a product, collecting products and reading the user's own
 * questions. The private helpers look rows up in a RecyclerView by position, by a visible view's
 * id or by text, and treat an unbound row as absent, so they can be polled with waitFor while a
 * reply is rebuilding the list. openProduct and ask chain the categories tab, the product detail
 * and the consult screen. Each test logs in through AppTest's helpers and waits for the screens to
 * fill before it asserts.
 */
package com.sellavo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellavo.widget.AutoPageController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ask about a product, the collection, my consults. */
public class ConsultCollectTest extends AppTest {
    /** The row at the position, scrolled into view; null while a reply is changing the list. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = holder(list, position);
        // A holder that is not bound gives null here instead of throwing, and callers skip it.
        return holder == null ? null : holder.itemView;
    }

    private static List<String> rowTexts(RecyclerView list) {
        // Texts are collected in adapter order from every bound row; an unbound row contributes
        // nothing, so a poll simply tries again later.
        List<String> all = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null) {
                all.addAll(texts(row));
            }
        }
        return all;
    }

    /** The shown view with the given id in the first row that has one. */
    private static View find(RecyclerView list, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            View view = row == null ? null : row.findViewById(id);
            // Only a visible match counts, so a hidden copy of the view in an earlier row is
            // passed over.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        // Failing at once, rather than returning null, stops callers from clicking nothing.
        throw new AssertionError("nothing shown with id " + id);
    }

    private static RecyclerView detailList(Activity detail) {
        RecyclerView list = detail.findViewById(R.id.recycler_view_goods_desc);
        // The list is fetched first, but it is returned only after the detail layout has become
        // visible.
        waitFor("the product detail", () -> detail.findViewById(R.id.product_detail_rl).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Opens the categories tab and the detail of the product in the given row of its list. */
    private ProductDetailActivity openProduct(NavigationActivity activity, int position) {
        click(activity.findViewById(R.id.navigate_item_type));
        RecyclerView list = activity.findViewById(R.id.recycler_view_goods);
        // The count must exceed position + 1, e.g. at least 2 entries for position 0, before the
        // row is tapped.
        waitFor("the product list", () -> list.getAdapter().getItemCount() > position + 1);
        click(row(list, position));
        return next(activity, ProductDetailActivity.class);
    }

    private ConsultActivity ask(ProductDetailActivity detail, String question) {
        // The consult link lives in one of the detail list's rows, so it is searched for rather
        // than looked up on the screen.
        click(find(detailList(detail), R.id.text_view_consult));
        ConsultActivity consult = next(detail, ConsultActivity.class);
        type(consult, R.id.edit_text_issue, question);
        // The submit is only tapped here; each caller checks whether it was accepted or refused.
        click(consult.findViewById(R.id.text_view_commit_consult));
        return consult;
    }

    /** The "more" link beside the detail's "ask" link, shown past three questions. */
    private static View moreConsults(RecyclerView list) {
        // The "more" link is a sibling of the consult link under the same parent view.
        return ((View) find(list, R.id.text_view_consult).getParent()).findViewById(R.id.text_view_more);
    }

    /** The row of the list showing the text, scrolled into view. */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // The first row whose texts include the given text exactly is returned.
            if (row != null && texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void askAboutAProductFromItsDetail() {
        logIn(newUser(), PASSWORD);
        NavigationActivity activity = launch();
        ProductDetailActivity detail = openProduct(activity, 0);
        // The time suffix makes the question unique, so it cannot be confused with questions
        // stored by earlier runs.
        String question = "一次喂多少？" + System.nanoTime();
        ConsultActivity consult = ask(detail, question);
        // The consult screen names the product from row 0 of the categories list.
        assertEquals("羔羊开口料", ((TextView) consult.findViewById(R.id.text_view_name_value)).getText().toString());
        waitFor("the question to be sent", consult::isFinishing);
        assertEquals(mApp.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
        // The consult screen returns RESULT_OK, and that result is handed to the detail below so
        // it reloads its questions.
        assertEquals(Activity.RESULT_OK, shadowOf(consult).getResultCode());

        // The detail lists the product's first three questions, the rest behind its "more" row.
        returnResult(detail, consult);
        RecyclerView list = detailList(detail);
        // Either the question appears in the detail's first three, or the "more" link shows
        // because there are more questions than that.
        waitFor("the question under the product", () -> rowTexts(list).contains(question)
                || moreConsults(list).getVisibility() == View.VISIBLE);
        if (!rowTexts(list).contains(question)) {
            click(moreConsults(list));
            ProductMoreConsultActivity more = next(detail, ProductMoreConsultActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it shows its list after a second
            RecyclerView all = more.findViewById(R.id.recycler_view_goods_desc);
            waitFor("the question on the more page", () -> rowTexts(all).contains(question));
        }
    }

    @Test
    public void askingNeedsLoginAndTextWithoutSensitiveWords() {
        // From a home advertisement, so the product is not in the cached product list.
        NavigationActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.home_header_vp);
        // Polls until the advertisement reply has given the pager's adapter at least one page.
        waitFor("the advertisements", () -> ((AutoPageController) pager.getAdapter()).getPageCount() > 0);
        // The home tab's pages made before the advertisements arrived take no taps: swiping far away and
        // back to the middle, where the first one (product 1) shows, makes them anew.
        pager.setCurrentItem(Integer.MAX_VALUE / 2 + 300, false);
        idle();
        pager.setCurrentItem(Integer.MAX_VALUE / 2, false);
        idle();
        // The child whose left edge equals the pager's scroll offset is the page on screen, and
        // only that page is tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                click(pager.getChildAt(i));
            }
        }
        // The question is submitted while still logged out.
        ConsultActivity consult = ask(next(activity, ProductDetailActivity.class), "还有货吗？");
        TextView name = consult.findViewById(R.id.text_view_name_value);
        // The name is polled because the product is not cached and must first be fetched for the
        // consult screen.
        waitFor("the product", () -> "羔羊开口料".equals(name.getText().toString()));
        // Logged out, the submit is refused with the please_login toast.
        assertEquals(mApp.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

        // Logging in afterwards lets the same open consult screen submit again.
        logIn(newUser(), PASSWORD);
        type(consult, R.id.edit_text_issue, "");
        click(consult.findViewById(R.id.text_view_commit_consult));
        // Empty text is refused at once with its own toast.
        assertEquals(mApp.getString(R.string.please_write_issue), ShadowToast.getTextOfLatestToast());
        type(consult, R.id.edit_text_issue, "你们是不是骗子？");
        click(consult.findViewById(R.id.text_view_commit_consult));
        // The sensitive-word refusal arrives later and is waited for, and the consult screen stays
        // open.
        waitForToast(mApp.getString(R.string.consult_sensitive));
        assertFalse(consult.isFinishing());
    }

    @Test
    public void collectProductsThenOpenAndRemoveThemInMyCollection() {
        logIn(newUser(), PASSWORD);
        NavigationActivity activity = launch();
        // The first two products of the categories list are each collected from their detail.
        for (int position = 0; position < 2; position++) {
            ProductDetailActivity detail = openProduct(activity, position);
            click(find(detailList(detail), R.id.image_view_goods_desc_collect_iv));
            // The detail is closed so the next openProduct starts again from the navigation
            // screen.
            detail.finish();
        }
        click(activity.findViewById(R.id.navigate_item_mine));
        click(activity.findViewById(R.id.mine_line_collect));
        MyCollectActivity collect = next(activity, MyCollectActivity.class);
        RecyclerView list = collect.findViewById(R.id.recycler_collect);
        // A fresh user has exactly the two products just collected.
        waitFor("the collected products", () -> list.getAdapter().getItemCount() == 2);
        assertTrue(texts(rowWith(list, "羔羊开口料")).contains("40.00/袋"));
        assertTrue(texts(rowWith(list, "羔羊代乳粉")).contains("47.50/袋"));

        click(rowWith(list, "羔羊开口料"));
        // Tapping a collected row opens its product detail.
        ProductDetailActivity opened = next(collect, ProductDetailActivity.class);
        waitFor("its detail", () -> rowTexts(detailList(opened)).contains("羔羊开口料"));

        View removed = rowWith(list, "羔羊代乳粉");
        click(removed.findViewById(R.id.image_view_delete));
        // Taps on the row while it is taken away do nothing.
        click(removed.findViewById(R.id.image_view_delete));
        click(removed);
        // No screen is started by those taps, and the list already holds one entry.
        assertNull(shadowOf(collect).getNextStartedActivity());
        assertEquals(1, list.getAdapter().getItemCount());
        // A new collection screen loads from the server again, which shows the removal was kept
        // there.
        MyCollectActivity again = start(MyCollectActivity.class, new Intent(mApp, MyCollectActivity.class));
        RecyclerView kept = again.findViewById(R.id.recycler_collect);
        waitFor("the kept product", () -> kept.getAdapter().getItemCount() == 1);
        assertTrue(texts(rowWith(kept, "羔羊开口料")).contains("40.00/袋"));
    }

    @Test
    public void myConsultsShowQuestionsUnderTheirProductsAndOpenThem() {
        // USER is a seeded account that already has questions on two products.
        logIn(USER, PASSWORD);
        NavigationActivity activity = launch();
        click(activity.findViewById(R.id.navigate_item_mine));
        click(activity.findViewById(R.id.mine_line_ask));
        MyConsultActivity consults = next(activity, MyConsultActivity.class);
        RecyclerView list = consults.findViewById(R.id.recycler_view_consult);
        // Polls until both products' rows are bound, since their questions load in after the
        // screen opens.
        waitFor("both products", () -> rowTexts(list).containsAll(Arrays.asList("羔羊开口料", "羊用驱虫药（伊维菌素）")));
        List<String> shown = rowTexts(list);
        assertTrue(shown.containsAll(Arrays.asList("这个开口料适合几日龄的羔羊？", "建议7日龄开始少量诱食，逐步增加。",
                "怀孕母羊可以用吗？", "妊娠后期慎用，请遵医嘱。")));
        // Another user's question on the same product is not the user's.
        assertFalse(shown.contains("一袋能喂多少天？"));

        // Tapping a row's product image opens that product's detail.
        click(rowWith(list, "羊用驱虫药（伊维菌素）").findViewById(R.id.image_view_consult_product));
        ProductDetailActivity detail = next(consults, ProductDetailActivity.class);
        waitFor("its detail", () -> rowTexts(detailList(detail)).contains("羊用驱虫药（伊维菌素）"));
    }
}
