/*
 * Hosts the app's five bottom tabs, each tied in sNavigateItems to a fragment class, and swaps the
 * matching fragment into the Navigation_fy container when a tab is chosen. Fragments are added
 * once under a tag derived from the tab's view id and afterwards detached and reattached. The
 * current tab index is saved in the instance state, so a recreated activity only restores
 * highlights. A DataObserver keeps the cart-count badge in step with the operator's shopping cart
 * and login state, and the back key asks for confirmation before killing the process.
 */
package com.sellavo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

public class NavigationActivity extends AppCompatActivity {

    /**
     * Static table whose order defines tab positions 0 to 4; selectItem's switch relies on the
     * same order of home, type, school, car and mine. Being static, its itemView references are
     * rebound to the current activity's views in every onCreate.
     */
    private static NavigateItem sNavigateItems[] = {
            new NavigateItem(R.id.navigate_item_home, HomeFragment.class, R.string.app_name),
            new NavigateItem(R.id.navigate_item_type, ProductFragment.class, R.string.title_type),
            new NavigateItem(R.id.navigate_item_school, SchoolFragment.class, R.string.title_school),
            new NavigateItem(R.id.navigate_item_car, CarFragment.class, R.string.title_car),
            new NavigateItem(R.id.navigate_item_mine, MineFragment.class, R.string.title_mine),
    };

    private ActionBar mActionBar;

    private TextView mTextViewTitle, mTextViewCarQuantity;

    /**
     * Index into sNavigateItems of the shown tab, or -1 before any tab has been shown.
     */
    private int mCurrentNavigateItemPosition;

    /**
     * Highlight views toggled by selectItem; mSelectView holds whichever is currently highlighted
     * so the next call can clear it.
     */
    private View mHomeView, mSelectView, mCategoryView, mCarView, mSchoolView, mMineView;

    private DataOperator mDataOperator;

    private DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onUserStateChanged(boolean isLogin) {
            // After login the cart list is refreshed from the server; on logout the badge is
            // hidden without touching the list.
            if (isLogin) {
                mDataOperator.updateShoppingCarListOnServer();
            } else {
                mTextViewCarQuantity.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShoppingCartProductSetChanged() {
            // The badge counts entries in the cart list, not item quantities, and is hidden when
            // the list is empty.
            if (mDataOperator.getShoppingCarList().size() > 0) {
                mTextViewCarQuantity.setVisibility(View.VISIBLE);
                mTextViewCarQuantity.setText(String.valueOf(mDataOperator.getShoppingCarList().size()));
            } else {
                mTextViewCarQuantity.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigate);
        // Checks for updates, turns off automatic activity duration tracking for analytics,
        // enables push and reports app start, then logs the push registration id.
        UmengUpdateAgent.update(this);
        MobclickAgent.openActivityDurationTrack(false);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.enable();
        PushAgent.getInstance(this).onAppStart();
        final String device_token = UmengRegistrar.getRegistrationId(this);
        Log.v("device_token", device_token);
        mTextViewCarQuantity = (TextView) findViewById(R.id.text_view_car_quantity);
        mHomeView = findViewById(R.id.view_home);
        mCategoryView = findViewById(R.id.view_category);
        mCarView = findViewById(R.id.view_car);
        mSchoolView = findViewById(R.id.view_school);
        mMineView = findViewById(R.id.view_mine);
        mDataOperator = DataManager.instance(this).obtainOperator();
        // Registers the badge observer, then refreshes the cart from the server only when a user
        // is already logged in.
        mDataOperator.setDataObserver(mDataObserver);
        if (mDataOperator.hasLogin()) {
            mDataOperator.updateShoppingCarListOnServer();
        }
        // Home starts highlighted so mSelectView is set before selectItem first clears it.
        mSelectView = mHomeView;
        mHomeView.setSelected(true);
        // Binds each table entry to its tab view in this layout; navigateToPosition toggles these,
        // separately from the views handled by selectItem.
        for (int index = 0; index < sNavigateItems.length; index++) {
            NavigateItem item = sNavigateItems[index];
            item.itemView = findViewById(item.resId);
        }
        // -1 means no tab is shown yet. After recreation the saved position is restored and no
        // navigation happens here, since the fragment manager restores the fragments itself; only
        // the restored tab's highlight is set.
        mCurrentNavigateItemPosition = -1;
        if (savedInstanceState != null) {
            mCurrentNavigateItemPosition = savedInstanceState.getInt("mCurrentNavigateItemPosition");
        }
        if (mCurrentNavigateItemPosition == -1) {
            navigateToPosition(0);
        } else {
            selectItem(mCurrentNavigateItemPosition);
            sNavigateItems[mCurrentNavigateItemPosition].itemView.setSelected(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Releases the operator obtained in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDataOperator.release();
    }

    /**
     * Stores the tab index so onCreate can tell a recreation from a first start.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentNavigateItemPosition", mCurrentNavigateItemPosition);
    }

    /**
     * Installs the custom navigation action bar layout and keeps its title view; returns false
     * without changes when there is no support action bar.
     */
    private boolean initActionBar() {
        boolean isActionBarExist;
        mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            isActionBarExist = false;
        } else {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(R.layout.view_actionbar_navigate);
            mTextViewTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.text_view_title);
            isActionBarExist = true;
        }
        return isActionBarExist;
    }

    /**
     * Shows the tab whose fragment class equals clazz, merging argument into that fragment's
     * arguments. For a class not in the table, selectItem(-1) clears the current highlight through
     * its default branch and then IllegalStateException is thrown.
     */
    void navigateToFragment(final Class<? extends Fragment> clazz, Bundle argument) {
        int position = -1;
        for (int i = 0; i < sNavigateItems.length; i++) {
            final NavigateItem navigateItem = sNavigateItems[i];
            if (navigateItem.fragmentClass.equals(clazz)) {
                position = i;
                break;
            }
        }
        selectItem(position);
        if (position < 0) {
            throw new IllegalStateException("No such NavigateItem, Fragment class : " + clazz);
        }
        navigateToPosition(position, argument);
    }

    /**
     * Maps a tab view id to its index; an id not in the table throws IllegalArgumentException.
     */
    private int findNavigateItemPosition(int resId) {
        int position = -1;
        for (int i = 0; i < sNavigateItems.length; i++) {
            final NavigateItem navigateItem = sNavigateItems[i];
            if (resId == navigateItem.resId) {
                position = i;
                break;
            }
        }
        if (position < 0) {
            throw new IllegalArgumentException();
        } else {
            return position;
        }
    }

    /**
     * Click handler for the tab views: switches the fragment, then moves the highlight to the
     * clicked tab.
     */
    public void onNavigateItemClick(View view) {
        int position = findNavigateItemPosition(view.getId());
        navigateToPosition(position);
        selectItem(position);
    }

    /**
     * Clears the previous highlight, then highlights the view for position; positions outside 0 to
     * 4 leave nothing highlighted.
     */
    private void selectItem(int position) {
        mSelectView.setSelected(false);
        switch (position) {
            case 0:
                mHomeView.setSelected(true);
                mSelectView = mHomeView;
                break;
            case 1:
                mCategoryView.setSelected(true);
                mSelectView = mCategoryView;
                break;
            case 2:
                mSchoolView.setSelected(true);
                mSelectView = mSchoolView;
                break;
            case 3:
                mCarView.setSelected(true);
                mSelectView = mCarView;
                break;
            case 4:
                mMineView.setSelected(true);
                mSelectView = mMineView;
                break;
            default:
                break;
        }
    }

    private void navigateToPosition(int position) {
        navigateToPosition(position, null);
    }

    private void navigateToPosition(int position, Bundle argument) {
        // Does nothing when position is already shown, so tapping the current tab again keeps its
        // fragment as it is.
        if (mCurrentNavigateItemPosition != position) {
            final int oldPosition = mCurrentNavigateItemPosition;
            final boolean hasOldItem = oldPosition >= 0;
            NavigateItem oldItem = null;
            if (hasOldItem) {
                oldItem = sNavigateItems[mCurrentNavigateItemPosition];
                oldItem.itemView.setSelected(false);
            }
            mCurrentNavigateItemPosition = position;
            final NavigateItem newItem = sNavigateItems[position];
            newItem.itemView.setSelected(true);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The slide direction follows tab order: moving to a lower index, e.g. from 3 to 1,
            // slides in from the left; a higher index slides in from the right. The very first
            // navigation has no old item and gets no animation.
            if (hasOldItem) {
                if (oldPosition > position) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                // The old fragment is detached rather than removed, so it stays in the fragment
                // manager under its tag and is reattached on a later visit.
                final Fragment oldFragment = fragmentManager.findFragmentByTag(oldItem.getFragmentTag());
                if (oldFragment != null) {
                    fragmentTransaction.detach(oldFragment);
                }
            }
            final String fragmentTag = newItem.getFragmentTag();
            Fragment newFragment = fragmentManager.findFragmentByTag(fragmentTag);
            // First visit: the fragment is built through its public no-argument constructor, any
            // reflection failure is rethrown as RuntimeException, and an arguments bundle is
            // always set so later visits can merge into it.
            if (newFragment == null) {
                try {
                    newFragment = newItem.fragmentClass.getConstructor().newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                newFragment.setArguments(new Bundle());
                if (argument != null) {
                    newFragment.getArguments().putAll(argument);
                }
                fragmentTransaction.add(R.id.Navigation_fy, newFragment, fragmentTag);
            } else {
                // Later visits add the new argument entries to the existing arguments, overwriting
                // equal keys and keeping the rest.
                if (argument != null) {
                    newFragment.getArguments().putAll(argument);
                }
                fragmentTransaction.attach(newFragment);
            }
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirmation dialog; OK kills this process and exits, Cancel just closes
        // the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(R.string.system_prompt)
                    .setMessage(R.string.system_black)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    })
                    .show();
        }
        return false;
    }

    /**
     * One tab: its view id, the view bound in onCreate, the fragment class it shows and a title
     * string id.
     */
    private static class NavigateItem {

        int resId;

        View itemView;

        Class<? extends Fragment> fragmentClass;

        int titleResId;

        NavigateItem(int resId, Class<? extends Fragment> fragmentClass, int titleResId) {
            this.resId = resId;
            this.fragmentClass = fragmentClass;
            this.titleResId = titleResId;
        }

        /**
         * The tag depends only on the view id, so it stays the same across recreation and lets
         * findFragmentByTag find fragments the manager restored.
         */
        String getFragmentTag() {
            return "Navigate fragment" + resId;
        }
    }
}
