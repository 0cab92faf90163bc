/*
 * Drives the account screens as a user would: it taps views, types into fields, starts the screens
 * the app asked for and waits on the main looper for server replies before checking toasts, rows
 * and texts. Newly registered users start at 0 points while the seeded user carries 1280, which
 * lets the tests tell whose data a screen shows.
 */
package com.sellavo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, the mine tab, the referral QR code, about, help and share. */
public class AccountTest extends AppTest {
    /**
     * The page the help screen must load first; a sub-page URL is built from it by appending /faq.
     */
    private static final String HELP = "https://api.shopserver.example/help";

    /**
     * Returns the root view, so later lookups reach any view of the screen by id; tests keep using
     * it after login and logout and expect it to update.
     */
    private View mineTab(NavigationActivity activity) {
        click(activity.findViewById(R.id.navigate_item_mine));
        return activity.findViewById(R.id.mine_user_info).getRootView();
    }

    private static boolean shows(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Copies the pixels as ARGB ints with a row stride of w and lets ZXing find a QR code; the
     * decode call throws if none is found, failing the test.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /**
     * Taps commit without waiting, so a toast from a local check is already there on return; a
     * server reply still needs a wait.
     */
    private UserRegisterActivity register(String name, String password, String confirm) {
        UserRegisterActivity register = start(UserRegisterActivity.class, new Intent(mApp, UserRegisterActivity.class));
        type(register, R.id.edit_text_register_username, name);
        type(register, R.id.edit_text_register_password, password);
        type(register, R.id.edit_text_register_confirm_password, confirm);
        click(register.findViewById(R.id.text_view_login));
        return register;
    }

    /**
     * Success must finish the register screen with RESULT_OK, and handing that result back must
     * close the login screen and show the new name on the tab.
     */
    @Test
    public void registerFromTheLoginScreenLogsInAndClosesBothScreens() {
        NavigationActivity activity = launch();
        View mine = mineTab(activity);
        click(mine.findViewById(R.id.no_login_ll));
        UserLoginActivity login = next(activity, UserLoginActivity.class);
        click(login.findViewById(R.id.text_view_login_register));
        UserRegisterActivity register = next(login, UserRegisterActivity.class);
        String name = newUserName();
        type(register, R.id.edit_text_register_username, name);
        type(register, R.id.edit_text_register_password, PASSWORD);
        type(register, R.id.edit_text_register_confirm_password, PASSWORD);
        click(register.findViewById(R.id.text_view_login));

        waitFor("registration and login", register::isFinishing);
        assertEquals(mApp.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Delivers the register screen's result to the login screen, which is expected to finish
        // on it.
        returnResult(login, register);
        assertTrue(login.isFinishing());
        assertTrue(shows(mine, R.id.mine_user_info));
        assertEquals(name, text(mine, R.id.text_view_mine_name_value));
    }

    @Test
    public void registerChecksRunInOrderAndATakenNameFails() {
        // Each input breaks its own rule and every later one, so only the order picks the toast.
        String[][] inputs = {
                {"", "1", "2", "register_commit_please_write"},
                {"1380000000", "1380000000", "2", "register_username_not_phone"},
                {"13900000000", "13900000000", "2", "register_password_not_same"},
                {"13900000000", "13900000000", "13900000000", "register_username_password_not_same"},
                {"13900000000", "12345", "12345", "register_username_length_wrong"},
                {"13900000000", "123456789", "123456789", "register_username_length_wrong"},
        };
        // Rows are name, password, confirmation and the resource name of the expected toast; for
        // example, the second row's ten-digit name fails the phone check before its mismatched
        // confirmation counts.
        for (String[] input : inputs) {
            UserRegisterActivity register = register(input[0], input[1], input[2]);
            // Resolves the resource name at run time and uses it as the assert message, so a
            // failure names the row.
            int id = mApp.getResources().getIdentifier(input[3], "string", mApp.getPackageName());
            assertEquals(input[3], mApp.getString(id), ShadowToast.getTextOfLatestToast());
            assertFalse(register.isFinishing());
        }
        // USER is already registered, so a valid form is refused by the server and its toast
        // arrives only with the reply.
        UserRegisterActivity taken = register(USER, "654321", "654321");
        waitForToast(mApp.getString(R.string.register_failed));
        assertFalse(taken.isFinishing());
    }

    /**
     * The logged-out row must be visible first; afterwards the tab must switch to the user's info
     * with the given name.
     */
    private void logInFromTab(NavigationActivity activity, View mine, String name) {
        assertTrue(shows(mine, R.id.no_login_ll));
        click(mine.findViewById(R.id.no_login_ll));
        UserLoginActivity login = next(activity, UserLoginActivity.class);
        type(login, R.id.edit_text_username, name);
        type(login, R.id.edit_text_password, PASSWORD);
        click(login.findViewById(R.id.text_view_login));
        waitFor("the login screen to close", login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(mine, R.id.mine_user_info));
        assertEquals(name, text(mine, R.id.text_view_mine_name_value));
    }

    /**
     * The points must change from 1280 to 0 across a logout and a second login, and the referral
     * dialog opened afterwards must show the new user's 0.
     */
    @Test
    public void logInFromTheMineTabShowsNameThenThatUsersPoints() {
        String fresh = newUser();
        NavigationActivity activity = launch();
        View mine = mineTab(activity);
        logInFromTab(activity, mine, USER);
        waitFor("the points", () -> "1280".equals(text(mine, R.id.text_view_mine_score_value)));

        click(mine.findViewById(R.id.mine_line_back));
        click(latestDialog().findViewById(R.id.button_my_right));
        logInFromTab(activity, mine, fresh);
        waitFor("the new user's points", () -> "0".equals(text(mine, R.id.text_view_mine_score_value)));
        click(mine.findViewById(R.id.mine_line_recommend));
        assertEquals("0", text(latestDialog().getWindow().getDecorView(), R.id.text_view_score_value));
    }

    /**
     * The first two rows leave a field empty; the last two send a name the server does not know,
     * then the seeded user with a wrong password.
     */
    @Test
    public void logInRefusesEmptyFieldsUnknownNamesAndWrongPasswords() {
        String[][] inputs = {
                {"", "", "请输入用户名"},
                {USER, "", "请输入密码"},
                {"13911112222", PASSWORD, "账号不存在"},
                {USER, "000000", "密码错误"},
        };
        for (String[] input : inputs) {
            // A fresh login screen per row keeps one row's text from reaching the next.
            UserLoginActivity login = start(UserLoginActivity.class, new Intent(mApp, UserLoginActivity.class));
            type(login, R.id.edit_text_username, input[0]);
            type(login, R.id.edit_text_password, input[1]);
            click(login.findViewById(R.id.text_view_login));
            waitForToast(input[2]);
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void mineTabShowsTheUserAndItsRowsAndLogsOutAfterAsking() {
        String name = newUser();
        logIn(name, PASSWORD);
        NavigationActivity activity = launch();
        View mine = mineTab(activity);
        assertTrue(shows(mine, R.id.mine_user_info));
        assertFalse(shows(mine, R.id.no_login_ll));
        assertEquals(name, text(mine, R.id.text_view_mine_name_value));
        waitFor("the points", () -> "0".equals(text(mine, R.id.text_view_mine_score_value)));

        // Parallel arrays: tapping rows[i] must start screens[i].
        int[] rows = {R.id.mine_line_order, R.id.mine_line_address, R.id.mine_line_ask, R.id.mine_line_collect,
                R.id.mine_line_help};
        Class<?>[] screens = {MyOrderActivity.class, MyAddressActivity.class, MyConsultActivity.class,
                MyCollectActivity.class, HelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(mine.findViewById(rows[i]));
            // Reading the next started intent removes it from the queue, so each tap's intent is
            // checked before the next tap.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        click(mine.findViewById(R.id.mine_line_back));
        Dialog ask = latestDialog();
        assertEquals(mApp.getString(R.string.confirm_out), text(ask.getWindow().getDecorView(),
                R.id.text_view_dialog_message));
        click(ask.findViewById(R.id.button_my_right));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(mine, R.id.no_login_ll));
        assertFalse(shows(mine, R.id.mine_user_info));
        // The default passed is true, so reading false proves the app stored false.
        assertFalse(HYApplication.instance(mApp).getUserPreference().getBoolean("has_login", true));
    }

    /**
     * Waiting for 1280 first lets the card's points be checked; the scan screen draws its own QR
     * code, whose URL differs from the dialog's.
     */
    @Test
    public void referralCodeHoldsTheUsersUrlInTheDialogAndOnItsOwnPage() throws Exception {
        logIn(USER, PASSWORD);
        NavigationActivity activity = launch();
        View mine = mineTab(activity);
        waitFor("the points", () -> "1280".equals(text(mine, R.id.text_view_mine_score_value)));
        click(mine.findViewById(R.id.mine_line_recommend));
        View card = latestDialog().getWindow().getDecorView();
        assertEquals("http://referral.example/referrer.jsp?referrer=" + USER,
                decode((ImageView) card.findViewById(R.id.image_view_scan_bar_code)));
        assertEquals(USER, text(card, R.id.text_view_name_value));
        assertEquals("1280", text(card, R.id.text_view_score_value));

        ScanBarCodeActivity page = start(ScanBarCodeActivity.class, new Intent(mApp, ScanBarCodeActivity.class));
        assertEquals("http://app.example/referrer.jsp?/referrer=" + USER,
                decode((ImageView) page.findViewById(R.id.image_view_scan_bar_code)));
    }

    @Test
    public void aboutHelpAndShare() {
        logIn(USER, PASSWORD);
        NavigationActivity activity = launch();
        View mine = mineTab(activity);

        click(mine.findViewById(R.id.mine_line_about));
        // texts keeps only visible, non-empty views, so the about text must be shown, not just
        // set.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(mApp.getString(R.string.mine_about_text)));

        click(mine.findViewById(R.id.mine_line_help));
        HelpActivity help = next(activity, HelpActivity.class);
        WebView web = help.findViewById(R.id.web_view_help);
        assertEquals(HELP, shadowOf(web).getLastLoadedUrl());
        // A link on the same host stays in the WebView; back returns to the first page, then closes.
        // The shadow keeps no history by itself: the pages shown are pushed as a WebView does.
        shadowOf(web).pushEntryToHistory(HELP);
        // Returning true means the client took the link itself and loaded it in the same WebView,
        // which the shadow records as the last loaded URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HELP + "/faq"));
        assertEquals(HELP + "/faq", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(HELP + "/faq");
        // With two history entries the first back press goes back a page; the second, with nothing
        // left, finishes the screen.
        help.onBackPressed();
        assertFalse(help.isFinishing());
        assertEquals(HELP, web.getUrl());
        help.onBackPressed();
        assertTrue(help.isFinishing());

        // Clearing the log first means only the two share taps below are counted.
        ShadowLog.clear();
        click(mine.findViewById(R.id.image_view_wx));
        click(mine.findViewById(R.id.image_view_circle));
        List<String> shared = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
            shared.add(item.msg);
        }
        // Both share lines carry the same title, text, link and image; only the platform word
        // before them differs.
        String content = "title=Sellavo商城, content=" + mApp.getString(R.string.umeng_share_content)
                + ", url=https://api.shopserver.example/, image=https://api.shopserver.example/images/orange.png";
        assertEquals(2, shared.size());
        assertEquals("WEIXIN " + content, shared.get(0));
        assertEquals("WEIXIN_CIRCLE " + content, shared.get(1));
    }
}
