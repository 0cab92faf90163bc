/*
 * Computes per-item spacing for a home grid RecyclerView. Inner edges get half a divider each,
 * outer left and right edges a full divider, and the first row gets no top gap and the last row no
 * bottom gap, swapped when reversed. The first and last adapter items receive no offsets here. An
 * adapter data observer recomputes the last row index whenever items change, because
 * getItemOffsets compares each item's row against it.
 */
package com.sellavo.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvarix.widgets.PaddingItemDecoration;

/**
 * 首页的分格控制器
 */
public class HomePaddingItemDecoration extends PaddingItemDecoration {

    /**
     * Fallback lookup: every item takes one span, its row is position / spanCount and its column
     * is position % spanCount. Position 0 returns -1, but getItemOffsets skips that item anyway.
     */
    private static final GridLayoutManager.SpanSizeLookup sDefaultSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }

        @Override
        public int getSpanIndex(int position, int spanCount) {
            return position == 0 ? -1 : position % spanCount;
        }

        @Override
        public int getSpanGroupIndex(int adapterPosition, int spanCount) {
            return adapterPosition / spanCount;
        }
    };

    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup = sDefaultSpanSizeLookup;
    private int mHalfDividerHeight;
    private int mSpanCount;
    private RecyclerView.Adapter<?> mAdapter;
    private int mLastSpanGroupIndex;
    private boolean mReverseLayout = false;

    public HomePaddingItemDecoration(GridLayoutManager.SpanSizeLookup spanSizeLookup, int spanCount, int dividerHeight,
                                     RecyclerView.Adapter<?> adapter) {
        super(spanSizeLookup, spanCount, dividerHeight, adapter);
        mSpanSizeLookup = spanSizeLookup == null ? sDefaultSpanSizeLookup : spanSizeLookup;
        mSpanCount = spanCount;
        // Rounded up, so a divider of 5 gives 3: two neighbours leave 6 between them, and an outer
        // edge also gets 6.
        mHalfDividerHeight = (dividerHeight + 1) / 2;
        mAdapter = adapter;
        adapter.registerAdapterDataObserver(mDataObserver);
        updateLastSpanGroupIndex();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The head and tail items keep whatever offsets the item decoration leaves in outRect by
        // default.
        int childAdapterPosition = parent.getChildPosition(view);
        if (childAdapterPosition == 0 || childAdapterPosition == mAdapter.getItemCount() - 1) {
            // 头部与尾部使用默认
            return;
        }
        int groupIndex = mSpanSizeLookup.getSpanGroupIndex(childAdapterPosition, mSpanCount);
        int spanIndex = mSpanSizeLookup.getSpanIndex(childAdapterPosition, mSpanCount);
        int spanSize = mSpanSizeLookup.getSpanSize(childAdapterPosition);

        outRect.left = spanIndex == 0 ? mHalfDividerHeight * 2 : mHalfDividerHeight;
        outRect.top = groupIndex == (mReverseLayout ? mLastSpanGroupIndex : 0) ? 0 : mHalfDividerHeight;
        // Example with two spans under the default lookup: position 3 has column 1 and span size
        // 1, and 1+1 equals 2, so it gets the full right gap.
        outRect.right = spanIndex + spanSize == mSpanCount ? mHalfDividerHeight * 2 : mHalfDividerHeight;
        outRect.bottom = groupIndex == (mReverseLayout ? 0 : mLastSpanGroupIndex) ? 0 : mHalfDividerHeight;
    }

    private void updateLastSpanGroupIndex() {
        int count = mAdapter.getItemCount();
        if (count != 0) {
            // With an empty adapter the previous last row index is kept.
            mLastSpanGroupIndex = mSpanSizeLookup.getSpanGroupIndex(count - 1, mSpanCount);
        }
    }

    /**
     * Field initializers run before the constructor body, so this observer already exists when the
     * constructor registers it.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateLastSpanGroupIndex();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateLastSpanGroupIndex();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateLastSpanGroupIndex();
        }
    };
}
