/*
 * Base PagerAdapter that makes a ViewPager loop endlessly and advance itself. It reports a huge
 * item count and starts in the middle, then maps every adapter position into the range zero to
 * getPageCount() minus one before asking the subclass for a view. Views removed by the pager go
 * into a scrap list and are handed back to getView for reuse. A self-reposting runnable advances
 * one item every interval; it is posted when the pager is attached or settles idle, and removed on
 * detach or when a drag or settle begins.
 */
package com.sellavo.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 自动播放控制器
 */
public abstract class AutoPageController extends PagerAdapter implements ViewPager.OnPageChangeListener,
        View.OnAttachStateChangeListener {

    /**
     * Delay in milliseconds between automatic page advances.
     */
    private static final int AUTO_PAGE_INTERVAL = 3000;

    private ViewPager mViewPager;

    /**
     * Views removed from the pager, reused last-in first-out by instantiateItem.
     */
    private LinkedList<View> mScrappedViews;

    private Runnable mAutoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            int currentItem = mViewPager.getCurrentItem() + 1;
            // Only reached at the very end of the huge item range, where it jumps back to item
            // zero.
            if (currentItem >= mViewPager.getAdapter().getCount()) {
                currentItem = 0;
            }
            mViewPager.setCurrentItem(currentItem);
            // Keeps the chain going until removeCallbacks cancels it.
            mViewPager.postDelayed(this, AUTO_PAGE_INTERVAL);
        }
    };

    public AutoPageController(ViewPager viewPager) {
        mScrappedViews = new LinkedList<>();
        mViewPager = viewPager;
        mViewPager.setAdapter(this);
        // Starting mid-range lets the user swipe backwards for a very long way before reaching
        // item zero.
        mViewPager.setCurrentItem(Integer.MAX_VALUE / 2);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.addOnAttachStateChangeListener(this);
    }

    public int getCurrentPage() {
        int pageCount = getPageCount();
        int currentPage = mViewPager.getCurrentItem();
        if (pageCount != 0) {
            // Example: three pages and item MAX/2+4 give 4 % 3 = 1; item MAX/2-1 gives -1, which
            // the check below turns into 2. With no pages the raw item is returned.
            currentPage = (currentPage - Integer.MAX_VALUE / 2) % pageCount;
        }
        if (currentPage < 0) {
            currentPage += pageCount;
        }
        return currentPage;
    }

    public abstract int getPageCount();

    public abstract View getView(View convertView, int position);

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int pageCount = getPageCount();
        if (pageCount != 0) {
            position = (position - Integer.MAX_VALUE / 2) % pageCount;
        }
        if (position < 0) {
            position += pageCount;
        }
        View convertView = null;
        // Reuses a scrapped view when one exists; otherwise getView receives null and must
        // inflate.
        if (mScrappedViews.size() > 0) {
            convertView = mScrappedViews.removeLast();
        }
        View view = getView(convertView, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Kept so a later instantiateItem can pass it to getView as convertView.
        mScrappedViews.addLast(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages made before the data arrived are made anew on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mViewPager.removeCallbacks(mAutoPlayRunnable);
            // Removing first keeps at most one runnable pending after repeated idle events.
            mViewPager.postDelayed(mAutoPlayRunnable, AUTO_PAGE_INTERVAL);
        } else {
            mViewPager.removeCallbacks(mAutoPlayRunnable);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        mViewPager.postDelayed(mAutoPlayRunnable, AUTO_PAGE_INTERVAL);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        mViewPager.removeCallbacks(mAutoPlayRunnable);
    }
}
