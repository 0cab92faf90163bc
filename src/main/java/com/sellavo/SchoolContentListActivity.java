/*
 * Shows the knowledge entries of one care as a vertical list ending in a footer row, and loads
 * further pages as the footer comes into view. The care is chosen in onCreate by matching the id
 * from the launching intent against the operator's cached cares. A first page is requested if that
 * care has no entries yet. Both the global layout listener and the idle-scroll listener call
 * extendsKnowledgeListIfNeed, which asks the operator for more when the footer is fully on screen.
 * Results return through mDataClient and data changes through mDataObserver, and the adapter reads
 * the operator's list for mCare on every count and bind rather than keeping a copy.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolContentListActivity extends AppCompatActivity implements
        ViewTreeObserver.OnGlobalLayoutListener {
    private ContentAdapter mContentAdapter;
    private RecyclerView mRecyclerView;
    private DataOperator mDataOperator;
    /**
     * The care whose knowledge is listed; it stays null when the intent has no extras or no cached
     * care matches the id, and is passed unchanged to every operator call.
     */
    private Care mCare;
    /**
     * Snapshot of the operator's cached cares, used in onCreate only to look up mCare by remote
     * id.
     */
    private List<Care> mCareList = new ArrayList<Care>();
    /**
     * The footer row's text view, assigned when the adapter inflates a footer; the data client and
     * extendsKnowledgeListIfNeed write its text.
     */
    private TextView mLoadMoreTextView;
    private ProgressBar mProgressBar;

    /**
     * Checking only when scrolling settles gives one footer check per gesture instead of one per
     * scrolled frame.
     */
    private RecyclerView.OnScrollListener mKnowledgeListOnScrollListener =
            new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                extendsKnowledgeListIfNeed();
            }
        }
    };
    private DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onCareKnowledgeSetChange(Care care) {
            // The operator may report changes for other cares; only a change to this screen's care
            // redraws the list.
            if (null != care
                    && care.getRemote_id() == mCare.getRemote_id()) {
                mContentAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Whatever the outcome, the spinner goes and the list shows. On success, the footer reads
     * "load more" if the request returned items and "no more" if it returned none; at the end the
     * layout listener stops asking, and only a scroll asks again.
     */
    private DataClient mDataClient = new DataClient() {
        @Override
        public void onListCareKnowledgeResult(boolean success,
                                              int loadedCount, int errorCode) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            if (success) {
                mLoadMoreTextView.setText(loadedCount > 0
                        ? R.string.load_more
                        : R.string.no_more);
                if (loadedCount == 0) {
                    getWindow().getDecorView().getViewTreeObserver()
                            .removeGlobalOnLayoutListener(SchoolContentListActivity.this);
                }
            } else {
                Toast.makeText(SchoolContentListActivity.this,
                        "失败(" + errorCode + ")", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_content);
        PushAgent.getInstance(this).onAppStart();

        mContentAdapter = new ContentAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_school_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mContentAdapter);
        mRecyclerView.addOnScrollListener(mKnowledgeListOnScrollListener);

        // Observer and client are attached before any load is requested, so the first result of
        // listMoreKnowledge reaches mDataClient; onDestroy releases this operator.
        mDataOperator = DataManager.instance(this).obtainOperator();
        mDataOperator.setDataObserver(mDataObserver);
        mDataOperator.setDataClient(mDataClient);
        mCareList.clear();
        mCareList.addAll(mDataOperator.getCachedAllCare());
        initActionBar();
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            // The key is the same resource string SchoolFragment uses to put the care's id; a
            // missing key makes Bundle.getLong return 0.
            long id = bundle.getLong(getString(R.string.id_key));
            mCare = null;
            for (Care c : mCareList) {
                if (c.getRemote_id() == id) {
                    mCare = c;
                    break;
                }
            }

            // With no entries yet, the spinner replaces the list until mDataClient swaps them
            // back; otherwise the cached entries show at once.
            if (mDataOperator.getCareKnowledgeList(mCare).size() == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
                mDataOperator.listMoreKnowledge(mCare);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        // Listening to every layout lets the screen keep requesting pages after each one lands
        // while the footer still fits on screen, so a short first page fills the screen without
        // the user scrolling.
        View view = getWindow().getDecorView();
        if (null == view) {
            throw new IllegalStateException();
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Puts a custom title view and a back image that finishes the activity into the support action
     * bar; it returns false only when there is no action bar, leaving it untouched.
     */
    private boolean initActionBar() {
        boolean isSuccess = true;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            isSuccess = false;
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.view_actionbar);
            TextView textViewTitle = (TextView) actionBar.getCustomView()
                    .findViewById(R.id.text_view_title);
            textViewTitle.setText(getString(R.string.title_school));
            ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView()
                    .findViewById(R.id.image_view_back);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        return isSuccess;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.SchoolContentListActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.SchoolContentListActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // The operator is released before the superclass tears the activity down, so no further
        // callbacks come from it.
        mDataOperator.release();
        super.onDestroy();
    }

    /**
     * Stays registered while the list is hidden, and while each pass still triggers a load. It
     * removes itself once a visible list either is being scrolled or no longer shows the whole
     * footer, and is removed when a page comes back empty.
     */
    @Override
    public void onGlobalLayout() {
        // While the list is hidden behind the spinner, nothing is checked and the listener stays,
        // so the first layout after data arrives is examined.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                // A true result means a page was requested; keeping the listener lets the layout
                // that follows its arrival be checked again.
                if (extendsKnowledgeListIfNeed()) {
                    return;
                }
            }

            View view = getWindow().getDecorView();
            if (null == view) {
                throw new IllegalStateException();
            }
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * Requests another page only when the last laid-out child is the footer (adapter position
     * itemCount - 1) and its bottom lies within the list's height. Example: 5 entries give 6
     * items; a last child at position 5 with bottom 900 in a 1000-pixel list sets the footer to
     * "loading" and returns true, while position 4 or a bottom of 1100 returns false with no
     * request.
     */
    private boolean extendsKnowledgeListIfNeed() {
        boolean isNeed = false;

        View lastChild = mRecyclerView.getChildAt(
                mRecyclerView.getChildCount() - 1);
        int lastChildPosition = mRecyclerView.getChildAdapterPosition(lastChild);
        if (lastChildPosition == mContentAdapter.getItemCount() - 1
                && lastChild.getBottom() <= mRecyclerView.getHeight()) {
            isNeed = true;
            mLoadMoreTextView.setText(R.string.loading);
            mDataOperator.listMoreKnowledge(mCare);
        }
        return isNeed;
    }

    /**
     * One row per knowledge entry of mCare plus one footer row at the end; with no entries the
     * footer is the only row.
     */
    public class ContentAdapter extends RecyclerView.Adapter<ContentViewHolder> {
        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SchoolContentListActivity.this);
            ContentViewHolder holder;
            if (viewType == ContentViewHolder.VIEW_TYPE_KNOWLEDGE) {
                View view = inflater.inflate(R.layout.activity_school_content_list_item,
                        parent, false);
                holder = new ContentViewHolder(view, viewType);
            } else {
                // Each new footer holder overwrites mLoadMoreTextView, so the field refers to the
                // most recently inflated footer.
                mLoadMoreTextView = (TextView) inflater.inflate(
                        R.layout.view_list_item_load_more, parent, false);
                holder = new ContentViewHolder(mLoadMoreTextView, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ContentViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // Footer rows are not bound here; their text is set by the data client and by
            // extendsKnowledgeListIfNeed.
            if (viewType == ContentViewHolder.VIEW_TYPE_KNOWLEDGE) {
                CareKnowledge careKnowledge =
                        mDataOperator.getCareKnowledgeList(mCare).get(position);
                holder.nameTextView.setText(careKnowledge.getTitle());
                // The entry's content is treated as HTML and shown as styled text.
                holder.contentTextView.setText(Html.fromHtml(careKnowledge.getContent()));
                // Holders are reused across entries, so the view's pending image request is
                // cancelled before this entry's images are requested with the placeholder
                // drawable.
                mDataOperator.cancelLoadingImageView(holder.imageView);
                mDataOperator.loadImage(holder.imageView,
                        careKnowledge.getImages(), R.drawable.ic_action_search, 0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer. Example: 3 entries give 4 items, positions 0
            // to 2 are entries and 3 is the footer.
            return (position == getItemCount() - 1) ?
                    ContentViewHolder.VIEW_TYPE_LOAD_MORE : ContentViewHolder.VIEW_TYPE_KNOWLEDGE;
        }

        @Override
        public int getItemCount() {
            return mDataOperator.getCareKnowledgeList(mCare).size() + 1;
        }
    }

    /**
     * Holds the views of a knowledge row; for a footer row, the view fields stay null and no click
     * listener is set.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder{
        static final int VIEW_TYPE_KNOWLEDGE = 1;
        static final int VIEW_TYPE_LOAD_MORE = 2;
        TextView timeTextView;
        TextView nameTextView;
        TextView contentTextView;
        ImageView imageView;

        ContentViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_KNOWLEDGE) {
                imageView = (ImageView) itemView.findViewById(R.id.image_view_school_content_item);
                nameTextView = (TextView) itemView.findViewById(R.id.text_view_school_content_item_title);
                contentTextView = (TextView) itemView.findViewById(R.id.text_view_school_content_item_content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because the footer is last, a clicked entry's adapter position is also
                        // its index in the operator's knowledge list.
                        int position = mRecyclerView.getChildAdapterPosition(v);
                        CareKnowledge careKnowledge =
                                mDataOperator.getCareKnowledgeList(mCare).get(position);
                        long remote_id = careKnowledge.getRemote_id();
                        long care_id = careKnowledge.getCare_id();
                        Intent intent = new Intent(SchoolContentListActivity.this, SchoolContentDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The detail screen receives the entry's remote id and its care id under
                        // resource-string keys.
                        bundle.putLong(SchoolContentListActivity.this.getString(R.string.remote_id_key), remote_id);
                        bundle.putLong(SchoolContentListActivity.this.getString(R.string.care_id_key), care_id);
                        intent.putExtras(bundle);
                        SchoolContentListActivity.this.startActivity(intent);

                        HashMap<String ,String> map = new HashMap<String ,String>();
                        // The analytics value joins title, a separator string, a label string,
                        // another separator and the remote id into one string.
                        map.put(SchoolContentListActivity.this.getString(R.string.knowledge_name), careKnowledge.getTitle()
                                + SchoolContentListActivity.this.getString(R.string.hashTag)
                                + SchoolContentListActivity.this.getString(R.string.know)
                                + SchoolContentListActivity.this.getString(R.string.hashTag)
                                + careKnowledge.getRemote_id());
                        MobclickAgent.onEvent(SchoolContentListActivity.this, 
                                SchoolContentListActivity.this.getString(R.string.knowledge_touch), map);
                    }
                });
            }
        }
    }
}
