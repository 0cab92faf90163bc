package com.sellavo;

import android.view.View;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The app's start here: Robolectric is its host. Run with
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the launcher activity, waits for the home tab to load from the shop server stand-in,
 * and prints what each tab shows. The normal test run leaves it out (its name is not a test's).
 */
public class Start extends AppTest {
    @Test
    public void run() {
        final NavigationActivity activity = launch();
        waitFor("the home tab to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.recycler_view_home).getVisibility() == View.VISIBLE;
            }
        });
        int[] tabs = {R.id.navigate_item_home, R.id.navigate_item_type, R.id.navigate_item_school,
                R.id.navigate_item_car, R.id.navigate_item_mine};
        for (int tab : tabs) {
            click(activity.findViewById(tab));
            settle(1500);
            System.out.println("== " + title(activity) + " ==");
            System.out.println(texts(activity.getWindow().getDecorView()));
        }
    }
}
