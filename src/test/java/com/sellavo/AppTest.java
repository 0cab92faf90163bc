package com.sellavo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataManager;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the host gives the device an id, the shop server stand-in answers,
 * and screens are started from the intents the app sends. Replies reach the main thread only
 * while its looper is idled, so every wait idles it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The user the shop server stand-in is seeded with (stubs/shopserver/seed.json). */
    protected static final String USER = "13800000000";
    protected static final String PASSWORD = "123456";
    private static int sUserCounter;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    protected Application mApp;

    @Before
    public void startHost() {
        mApp = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        ShopServer.ensureRunning("stubs/shopserver");
    }

    @After
    public void stopApp() throws Exception {
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = mControllers.get(i);
            if (!controller.get().isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException alreadyPaused) {
                    controller.destroy();
                }
            }
        }
        ImageLoader.getInstance().destroy();
        // A reply still on its way would reach the next test's main looper and its callbacks
        // would remake the data manager from this test's state.
        RequestQueue queue = HYApplication.instance(mApp).getGlobalRequestQueue();
        queue.cancelAll((RequestQueue.RequestFilter) request -> true);
        queue.stop();
        // Screens that keep their operator leave the process-wide manager alive; a new test is a
        // new process.
        Field instance = DataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER, as the phone's launcher does. */
    protected NavigationActivity launch() {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertNotNull(intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> clazz =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (NavigationActivity) start(clazz, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T start(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /** Makes a started screen again from its saved state, as a rotation does. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : mControllers) {
            if (controller.get() == activity) {
                return (T) controller.recreate().get();
            }
        }
        throw new AssertionError("not started by this test");
    }

    /** Starts the screen the given one asked for, checking it is of the expected class. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for a while, so replies already on their way arrive. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper until the condition holds, failing after 20 seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets animations and delayed posts run: the host's clock stands still, so it is moved on a
     * frame at a time, running what falls due (a plain idle would spin on a running scroller).
     */
    protected static void animate(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    /** The action bar's custom view of a screen, where titles and bar buttons live. */
    protected static View actionBar(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
    }

    protected static String title(Activity activity) {
        return ((TextView) actionBar(activity).findViewById(R.id.text_view_title)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The holder at a list position, scrolled into view; null while a reply is changing the list. */
    protected static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The tab the five-tab screen shows. */
    protected static Fragment shownTab(NavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.Navigation_fy);
    }

    /** A private field's value, as the screen holds it. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** The adapter's getItemHolder type and payload for each row, checked against the count. */
    protected static void assertRows(RecyclerView.Adapter<?> adapter, int[] types, Object[] objects)
            throws Exception {
        adapter.notifyDataSetChanged();
        idle();
        assertEquals(types.length, adapter.getItemCount());
        Method getItemHolder = adapter.getClass().getDeclaredMethod("getItemHolder", int.class);
        getItemHolder.setAccessible(true);
        for (int i = 0; i < types.length; i++) {
            Object holder = getItemHolder.invoke(adapter, i);
            assertEquals("row " + i, types[i], adapter.getItemViewType(i));
            assertEquals("row " + i, objects[i], field(holder, "object"));
        }
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A laid-out view of no width shows nothing (a hidden icon button's word).
        if (view.getVisibility() != View.VISIBLE || view.isLaidOut() && view.getWidth() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Logs in through the login screen, as a user does; the screen closes on success. */
    protected void logIn(String name, String password) {
        final UserLoginActivity login = start(UserLoginActivity.class, new Intent(mApp, UserLoginActivity.class));
        type(login, R.id.edit_text_username, name);
        type(login, R.id.edit_text_password, password);
        click(login.findViewById(R.id.text_view_login));
        waitFor("the login screen to close", login::isFinishing);
    }

    /** Registers a new user on the shop server (password PASSWORD) and returns the name. */
    protected String newUser() {
        String name = newUserName();
        final ServerRequestResult[] result = new ServerRequestResult[1];
        HYApplication.instance(mApp).getGlobalRequestQueue().add(new ServerRequest.Builder(mApp)
                .prepareForRegister(name, PASSWORD, null)
                .setRequestResultListener(r -> result[0] = r)
                .build());
        waitFor("registration", () -> result[0] != null);
        assertEquals(0, result[0].resultCode);
        return name;
    }

    /** Sends a request through the app's queue, as the logged-in user if any, and waits for its result. */
    protected ServerRequestResult send(ServerRequest.Builder request) {
        final ServerRequestResult[] result = new ServerRequestResult[1];
        HYApplication.instance(mApp).getGlobalRequestQueue().add(
                request.setRequestResultListener(r -> result[0] = r).build());
        waitFor("the server's reply", () -> result[0] != null);
        return result[0];
    }

    /** A cart line of one of the product, to add with a request. */
    protected static OrderProduct cartLine(long productId) {
        OrderProduct line = new OrderProduct();
        line.product = new Product();
        line.product.setRemote_id(productId);
        line.quantity = "1";
        return line;
    }

    /** Bodies of the requests of one type that go through the app's queue from now on. */
    protected List<String> sentBodies(final int type) {
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        HYApplication.instance(mApp).getGlobalRequestQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) request -> {
                    ServerRequest sent = (ServerRequest) (Request<?>) request;
                    try {
                        if (sent.getType() == type) {
                            bodies.add(new String(sent.getBody(), "UTF-8"));
                        }
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                });
        return bodies;
    }

    /** A user name no earlier test has taken: 11 digits, as registration wants. */
    protected static String newUserName() {
        sUserCounter++;
        return String.format("139%04d%04d", System.currentTimeMillis() % 10000, sUserCounter);
    }
}
