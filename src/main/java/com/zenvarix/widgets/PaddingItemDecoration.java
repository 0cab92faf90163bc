/*
 * Spaces items in a RecyclerView grid or list by giving each item half the divider height on every
 * side that faces another item and nothing on the outer edges, so two neighbours together make one
 * divider. A span-size lookup maps adapter positions to columns and rows. The index of the final
 * row is cached, and an observer registered on the adapter keeps it current. getItemOffsets reads
 * that cached index to leave the last row's outer edge flush.
 */
package com.zenvarix.widgets;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
	private int mSpanCount;
	/**
	 * Rounded up, so a divider height of 5 gives 3 on each side and an odd height is never lost.
	 */
	private int mHalfDividerHeight;
	/**
	 * While the adapter is empty this keeps its previous value, which starts at 0.
	 */
	private int mLastSpanGroupIndex;
	private boolean mReverseLayout = false;
	private GridLayoutManager.SpanSizeLookup mSpanSizeLookup = sDefaultSpanSizeLookup;
	private RecyclerView.Adapter<?> mAdapter;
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

	/**
	 * Used when no lookup is supplied: every item takes one span, so with 3 spans position 7 sits
	 * at span 1 of row 2.
	 */
	private static final GridLayoutManager.SpanSizeLookup sDefaultSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
	    @Override
	    public int getSpanSize(int position) {
		return 1;
	    }

	    @Override
	    public int getSpanIndex(int position, int spanCount) {
		return position % spanCount;
	    }

	    @Override
	    public int getSpanGroupIndex(int adapterPosition, int spanCount) {
		return adapterPosition / spanCount;
	    }
	};

	public PaddingItemDecoration(GridLayoutManager.SpanSizeLookup spanSizeLookup, int spanCount,
	        int dividerHeight, RecyclerView.Adapter<?> adapter) {
	    mSpanSizeLookup = spanSizeLookup == null ? sDefaultSpanSizeLookup : spanSizeLookup;
	    mSpanCount = spanCount;
	    mHalfDividerHeight = (dividerHeight + 1) / 2;
	    mAdapter = adapter;
	    // The adapter must be non-null; the observer recomputes the last row after inserts,
	    // removals and full changes.
	    mAdapter.registerAdapterDataObserver(mDataObserver);

	    updateLastSpanGroupIndex();
	}

	public PaddingItemDecoration(int dividerHeight, RecyclerView.Adapter<?> adapter) {
	    this(null, 1, dividerHeight, adapter);
	}

	public PaddingItemDecoration(int dividerHeight, RecyclerView.Adapter<?> adapter,
	        boolean reverseLayout) {
	    this(null, 1, dividerHeight, adapter);
	    mReverseLayout = reverseLayout;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
	    final int position = parent.getChildPosition(view);
	    final int spanGroupIndex = mSpanSizeLookup.getSpanGroupIndex(position, mSpanCount);
	    final int spanIndex = mSpanSizeLookup.getSpanIndex(position, mSpanCount);
	    final int spanSize = mSpanSizeLookup.getSpanSize(position);
	    outRect.left = spanIndex == 0 ? 0 : mHalfDividerHeight;
	    // A reversed layout puts the last row at the top, so the flush top and bottom edges swap.
	    outRect.top = spanGroupIndex == (mReverseLayout ? mLastSpanGroupIndex : 0) ? 0
	            : mHalfDividerHeight;

	    // An item whose spans end at the last column touches the right edge: with 3 spans, span
	    // index 1 and size 2 get 0.
	    outRect.right = spanIndex + spanSize == mSpanCount ? 0 : mHalfDividerHeight;
	    outRect.bottom = spanGroupIndex == (mReverseLayout ? 0 : mLastSpanGroupIndex) ? 0
	            : mHalfDividerHeight;
	}

	private void updateLastSpanGroupIndex() {
	    final int itemCount = mAdapter.getItemCount();
	    if (itemCount != 0) {
		mLastSpanGroupIndex = mSpanSizeLookup.getSpanGroupIndex(itemCount - 1, mSpanCount);
	    }
	}
}
