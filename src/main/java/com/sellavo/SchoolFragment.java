/*
 * Shows every cached care as a row with its image, name and up to three of its knowledge titles,
 * and opens SchoolContentListActivity for the tapped care. onCreateView obtains a data operator,
 * copies its cached cares into mCareList and registers an observer that recopies the list and
 * redraws it whenever the care set changes. The adapter reads rows from mCareList and asks the
 * operator for images and knowledge lists. The shared action bar is rebuilt with a search icon
 * that opens SearchActivity, which requires the host to be a NavigationActivity.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavo.data.Care;
import com.sellavo.data.CareKnowledge;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private DataOperator mDataOperator;
    private SchoolAdapter mSchoolAdapter;
    /**
     * The adapter's data; it is cleared and refilled rather than replaced, so the adapter and the
     * observer always work on the same list object.
     */
    private List<Care> mCareList = new ArrayList<Care>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu of its host.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school, container, false);
        mSchoolAdapter = new SchoolAdapter();
        // The view is made again each time the tab comes back; the operator of the last view goes.
        if (mDataOperator != null) {
            mDataOperator.release();
        }
        mDataOperator = DataManager.instance(getActivity()).obtainOperator();
        // On each care-set change the observer recopies the whole cache and redraws every row.
        mDataOperator.setDataObserver(new DataObserver() {
            @Override
            public void onCareSetChanged() {
                mCareList.clear();
                mCareList.addAll(mDataOperator.getCachedAllCare());
                mSchoolAdapter.notifyDataSetChanged();
            }
        });

        // The initial copy fills the list before the adapter is first laid out.
        mCareList.clear();
        mCareList.addAll(mDataOperator.getCachedAllCare());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_school);
        // Content changes do not resize the list itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mSchoolAdapter);
        initActionBar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible stretch of the tab is reported as one
        // page view.
        MobclickAgent.onPageStart(getString(R.string.school_fragment));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.school_fragment));
    }

    /**
     * Releases the operator obtained in the last onCreateView, if any: a tab restored detached
     * has made no view.
     */
    @Override
    public void onDestroy() {
        if (mDataOperator != null) {
            mDataOperator.release();
        }
        super.onDestroy();
    }

    private boolean initActionBar() {
        boolean isSuccess = false;
        // The cast requires the host activity to be a NavigationActivity; any other host throws
        // ClassCastException here.
        NavigationActivity activity = (NavigationActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.view_actionbar_navigate);
            TextView textViewTitle = (TextView) actionBar.getCustomView()
                    .findViewById(R.id.text_view_title);
            textViewTitle.setText(R.string.title_school);
            ImageView imageViewActionBarCategory = (ImageView) actionBar.getCustomView()
                    .findViewById(R.id.image_view_title_choose_category);
            // The category chooser is hidden on this tab; the search icon stays and is wired
            // below.
            imageViewActionBarCategory.setVisibility(View.GONE);
            ImageView imageViewSearch = (ImageView) actionBar.getCustomView()
                    .findViewById(R.id.image_view_title_search);
            imageViewSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            });
            // Reached only when an action bar exists, so false means nothing was changed.
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * One row per care in mCareList, and every row uses the same layout.
     */
    public class SchoolAdapter extends RecyclerView.Adapter<SchoolViewHolder> {

        @Override
        public SchoolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_home_school_item, parent, false);
            return new SchoolViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(SchoolViewHolder holder, int position) {
            Care care = mCareList.get(position);
            // Holders are reused, so the view's pending image request is cancelled before this
            // care's images are requested with the placeholder drawable.
            mDataOperator.cancelLoadingImageView(holder.imageView);
            mDataOperator.loadImage(holder.imageView, care.getImages(),R.drawable.ic_action_search, 0);
            List<CareKnowledge> knowledgeList = mDataOperator.getCareKnowledgeList(care);
            // Show at most the first three knowledge titles; a recycled row's titles are cleared
            // first, as a care may have fewer than three.
            holder.contentFirstTextView.setText("");
            holder.contentSecondTextView.setText("");
            holder.contentThirdTextView.setText("");
            // Example: a care with five entries gives min 3 and shows three numbered titles, while
            // a care with none matches no case and leaves all three lines empty.
            switch (Math.min(knowledgeList.size(), 3)) {
                case 1:
                    holder.contentFirstTextView.setText("1." + knowledgeList.get(0).getTitle());
                    break;
                case 2:
                    holder.contentFirstTextView.setText("1." + knowledgeList.get(0).getTitle());
                    holder.contentSecondTextView.setText("2." + knowledgeList.get(1).getTitle());
                    break;
                case 3:
                    holder.contentFirstTextView.setText("1." + knowledgeList.get(0).getTitle());
                    holder.contentSecondTextView.setText("2." + knowledgeList.get(1).getTitle());
                    holder.contentThirdTextView.setText("3." + knowledgeList.get(2).getTitle());
                    break;
            }
            holder.nameTextView.setText(care.getCare_name());
        }

        @Override
        public int getItemCount() {
            return mCareList.size();
        }
    }

    public class SchoolViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView contentFirstTextView;
        TextView contentSecondTextView;
        TextView contentThirdTextView;
        ImageView imageView;

        SchoolViewHolder(View itemView, int viewType) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.text_view_home_school_title);
            contentFirstTextView = (TextView) itemView.findViewById(R.id.text_view_home_school_content);
            contentSecondTextView = (TextView) itemView.findViewById(R.id.text_view_home_school_content_second);
            contentThirdTextView = (TextView) itemView.findViewById(R.id.text_view_home_school_content_third);
            imageView = (ImageView) itemView.findViewById(R.id.image_view_home_school);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row positions match indices in mCareList because the adapter has no extra
                    // rows.
                    int position = mRecyclerView.getChildAdapterPosition(v);
                    if (position == RecyclerView.NO_POSITION) {
                        return; // the row is being laid out again
                    }
                    Care care = mCareList.get(position);
                    long id = care.getRemote_id();
                    Intent intent = new Intent(getActivity(), SchoolContentListActivity.class);
                    Bundle bundle = new Bundle();
                    // This key and id are what SchoolContentListActivity reads in onCreate to find
                    // the care.
                    bundle.putLong(getString(R.string.id_key), id);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    HashMap<String ,String> map = new HashMap<String ,String>();
                    // The analytics value joins the care name, a separator string, a label string,
                    // another separator and the care's remote id into one string.
                    map.put(getString(R.string.care_name), care.getCare_name()
                            + getString(R.string.hashTag)
                            + getString(R.string.umeng_care)
                            + getString(R.string.hashTag)
                            + care.getRemote_id());
                    MobclickAgent.onEvent(getActivity(), getString(R.string.care_touch), map);
                }
            });
        }
    }

}
