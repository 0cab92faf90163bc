/*
 * Shows search results for care knowledge in a full-screen RecyclerView whose last row is always a
 * load-more row. Submitting a query in the action bar's search field stores it, configures the
 * shared DataOperator with it and requests pages. A global-layout listener and a scroll-idle
 * listener both call extendsKnowledgeListIfNeed, which fetches another page whenever the load-more
 * row sits fully on screen. The list is filled again and again until it is taller than the screen.
 * Load results come back through the DataClient, which updates the load-more text, while the
 * DataObserver redraws the list.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavo.data.Care;
import com.sellavo.data.CareKnowledge;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Implements OnGlobalLayoutListener so the activity can register itself on the window's decor view
 * and run the fill check after each layout pass.
 */
public class SearchActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    private DataOperator mDataOperator;
    private RecyclerView mRecyclerView;
    /**
     * Runs the fill check only once a drag or fling has settled, so a page is requested when the
     * user stops at the bottom of the list.
     */
    private RecyclerView.OnScrollListener mKnowledgeListOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                extendsKnowledgeListIfNeed();
            }
        }

    };
    private ContentAdapter mContentAdapter;
    /**
     * Last submitted query, null until the first submit; extendsKnowledgeListIfNeed shows "no
     * more" instead of loading while it is null.
     */
    private String mQuery;
    private DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onCareKnowledgeSetChange(Care care) {
            if (care == null) {
                mContentAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushAgent.getInstance(this).onAppStart();

        mContentAdapter = new ContentAdapter();
        // The RecyclerView is the whole content view, so its height is the visible area that the
        // fill check compares against.
        mRecyclerView = new RecyclerView(this);
        setContentView(mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mContentAdapter);
        mRecyclerView.addOnScrollListener(mKnowledgeListOnScrollListener);

        // Observer and client are set before any request is made, so list changes and load results
        // reach this activity.
        mDataOperator = DataManager.instance(this).obtainOperator();
        mDataOperator.setDataObserver(mDataObserver);
        mDataOperator.setDataClient(mDataClient);

        ActionBar actionBar = getSupportActionBar();
        // The search field is placed in the action bar, so the screen cannot work without one.
        if (actionBar == null) {
            throw new RuntimeException();
        }

        SearchView searchView = new SearchView(actionBar.getThemedContext());
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(searchView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Expands the SearchView at once, so it shows as an open text field rather than a search
        // icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Kept so that later page loads from scrolling reuse the same query.
                mQuery = query;
                mDataOperator.configListKnowledge(query);
                // A first page is requested here only when that list is empty. Otherwise the
                // layout listener re-registered below starts loading once the load-more row fits
                // on screen.
                if (mDataOperator.getProductList().size() == 0) {
                    mDataOperator.listMoreKnowledge(null);
                }
                View decorView = SearchActivity.this.getWindow().getDecorView();
                if (decorView == null) {
                    throw new IllegalStateException();
                }
                // Listens again for layout, since hiding the keyboard resizes the window. Each new
                // layout can then fetch further pages until the list is taller than the screen.
                // Removed first, as the listener may still be registered, so it runs once a pass.
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(SearchActivity.this);
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(SearchActivity.this);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hiding the keyboard changes the window size and triggers the layout pass that
                // the listener just re-registered will handle.
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing happens per keystroke; a search starts only on submit.
                return false;
            }
        });
        View decorView = getWindow().getDecorView();
        if (decorView == null) {
            throw new IllegalStateException();
        }
        // Registered at start so the first layout already runs the fill check; the listener stays
        // until onGlobalLayout removes it.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.SearchActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.SearchActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGlobalLayout() {
        // While the list is hidden, the listener neither checks nor unregisters and simply waits
        // for a later layout.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            // Stop listening once the list is scrolling or no further loading was triggered.
            if (mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || !extendsKnowledgeListIfNeed()) {
                View decorView = getWindow().getDecorView();
                if (decorView == null) {
                    throw new IllegalStateException();
                }
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    /**
     * Returns true when the load-more row, the adapter's last item, is the lowest child and its
     * bottom is within the list's height. In that case it either requests another page for mQuery
     * or marks the end. Example: 3 items make a count of 4. If the last child's position is 3 and
     * its bottom is 900 in a 1200-high list, loading starts. At a bottom of 1300 it returns false.
     */
    private boolean extendsKnowledgeListIfNeed() {
        boolean extended;
        // With a vertical LinearLayoutManager the last child is the lowest one on screen.
        View lastChild = mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1);
        int lastChildPosition = mRecyclerView.getChildAdapterPosition(lastChild);

        if ((lastChildPosition == mContentAdapter.getItemCount() - 1) &&
                (lastChild.getBottom() <= mRecyclerView.getHeight())) {
            // The load-more item is fully visible.
            if (mQuery != null) {
                mLoadMoreTextView.setText(R.string.loading);
                // The query is configured again before each listMoreKnowledge, as on submit.
                mDataOperator.configListKnowledge(mQuery);
                mDataOperator.listMoreKnowledge(null);
            } else {
                mLoadMoreTextView.setText(R.string.no_more);
            }
            extended = true;
        } else {
            extended = false;
        }

        return extended;
    }

    /**
     * Reads the list from the DataOperator on every call instead of keeping its own copy, and adds
     * one load-more row at the end.
     */
    public class ContentAdapter extends RecyclerView.Adapter<ContentViewHolder> {
        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ContentViewHolder holder;
            LayoutInflater layoutInflater = LayoutInflater.from(SearchActivity.this);
            if (viewType == ContentViewHolder.VIEW_TYPE_KNOWLEDGE) {
                View knowledgeCard = layoutInflater.inflate(R.layout.activity_school_content_list_item,
                        parent, false);
                holder = new ContentViewHolder(knowledgeCard, viewType);
            } else {
                // The load-more view is kept in a field so the fill check and load results can
                // change its text without a rebind.
                mLoadMoreTextView = (TextView) layoutInflater.inflate(R.layout.view_list_item_load_more,
                        parent, false);
                holder = new ContentViewHolder(mLoadMoreTextView, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ContentViewHolder holder, int position) {
            // The load-more row needs no binding; its text is set only through mLoadMoreTextView.
            if (getItemViewType(position) == ContentViewHolder.VIEW_TYPE_KNOWLEDGE) {
                CareKnowledge careKnowledge =
                        mDataOperator.getCareKnowledgeList(null).get(position);
                holder.nameTextView.setText(careKnowledge.getTitle());
                holder.contentTextView.setText(Html.fromHtml(careKnowledge.getContent()));

                // Cancels any image load still pending for this recycled holder, so an older
                // request cannot draw into the reused view.
                mDataOperator.cancelLoadingImageView(holder.imageView);
                mDataOperator.loadImage(holder.imageView,
                        careKnowledge.getImages(), R.drawable.ic_action_search, 0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            // The last position is always load-more. With an empty list the count is 1 and
            // position 0 is the load-more row.
            if (position == getItemCount() - 1) {
                viewType = ContentViewHolder.VIEW_TYPE_LOAD_MORE;
            } else {
                viewType = ContentViewHolder.VIEW_TYPE_KNOWLEDGE;
            }

            return viewType;
        }

        @Override
        public int getItemCount() {
            // List More
            return mDataOperator.getCareKnowledgeList(null).size() + 1;
        }
    }

    /**
     * Holds views for both row types; the view fields are filled only for knowledge rows and stay
     * null for the load-more row.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView timeTextView;
        TextView contentTextView;

        static final int VIEW_TYPE_KNOWLEDGE = 1;
        static final int VIEW_TYPE_LOAD_MORE = 2;

        ContentViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == VIEW_TYPE_KNOWLEDGE) {
                imageView = (ImageView) itemView.findViewById(R.id.image_view_school_content_item);
                nameTextView = (TextView) itemView.findViewById(R.id.text_view_school_content_item_title);
                contentTextView = (TextView) itemView.findViewById(R.id.text_view_school_content_item_content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time rather than captured at bind
                        // time, so it still matches after the list has grown.
                        int position = mRecyclerView.getChildAdapterPosition(v);
                        CareKnowledge careKnowledge = mDataOperator.getCareKnowledgeList(null)
                                .get(position);

                        long remote_id = careKnowledge.getRemote_id();
                        long care_id = careKnowledge.getCare_id();

                        // The detail screen receives the item's remote id and care id under keys
                        // taken from string resources.
                        Intent intent = new Intent(SearchActivity.this, SchoolContentDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong(getString(R.string.remote_id_key), remote_id);
                        bundle.putLong(getString(R.string.care_id_key), care_id);
                        intent.putExtras(bundle);
                        SearchActivity.this.startActivity(intent);
                    }
                });
            }
        }
    }

    private TextView mLoadMoreTextView;
    private DataClient mDataClient = new DataClient() {
        @Override
        public void onListCareKnowledgeResult(boolean success, int loadedCount, int error) {
            // Makes the list visible once any load result arrives.
            mRecyclerView.setVisibility(View.VISIBLE);
            if (success) {
                // A successful load of 0 items means the end is reached, so the row shows "no
                // more". On failure the row keeps its text and a toast shows the error code.
                mLoadMoreTextView.setText(loadedCount > 0 ? R.string.load_more : R.string.no_more);
            } else {
                Toast.makeText(SearchActivity.this, "失败(" + error + ")",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
}
