/*
 * Builds a home screen as a two-column grid made of an advertisement carousel header, category
 * tiles, previews of up to two care groups, and a footer. Data arrives through a chain of
 * callbacks on one shared DataOperator. onStart requests adverts when none are cached. The advert
 * callback fills the carousel and asks for categories, and the category callback stores both
 * category lists and asks for care groups. The care callback requests knowledge for the first one
 * or two groups, and each knowledge result fills its list, refreshes the grid and swaps the
 * progress bar for it. The adapter finds the type and data for each position by walking the same
 * section order that getItemCount adds up, so the two must always change together.
 */
package com.sellavo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavo.data.Advertise;
import com.sellavo.data.Care;
import com.sellavo.data.CareKnowledge;
import com.sellavo.data.Category;
import com.sellavo.data.Image;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.sellavo.widget.AutoPageController;
import com.sellavo.widget.HomePaddingItemDecoration;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {

    // 定义页面和onActivityResult交互使用的变量
    private static final int REQUEST_CODE = 1;

    /**
     * Obtained in onCreate with this fragment's observer and client attached, and released in
     * onDestroy; the adapter, the carousel and every callback read data and load images through
     * it.
     */
    private DataOperator mDataOperator;
    /**
     * These categories take one grid column each, so they lay out two per row below the horizontal
     * categories.
     */
    private List<Category> mCategoryListGeneral = new ArrayList<>();
    /**
     * These categories span the full width, one per row, directly after the title row.
     */
    private List<Category> mCategoryListHorizontal = new ArrayList<>();
    /**
     * Knowledge items of the first care group; the grid shows at most the first two of them.
     */
    private List<CareKnowledge> mCareKnowList = new ArrayList<>();
    /**
     * Knowledge items of the second care group; the grid shows at most the first four, two per
     * row.
     */
    private List<CareKnowledge> mCareEatList = new ArrayList<>();
    /**
     * All cached care groups, but only the first two are turned into grid sections or have
     * knowledge requested.
     */
    private List<Care> mCareList = new ArrayList<>();
    /**
     * The carousel's copy of the adverts; it stays empty until onListAdvertise succeeds, and the
     * controller reads its size and items on every call.
     */
    private List<Advertise> mAdvertiseList = new ArrayList<>();


    private HomeAdapter mHomeAdapter;
    private ViewPager mViewPager;
    private LinearLayout mAdvertisementPageIndicatorPanel;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    /**
     * Set in onCareSetChanged; knowledge callbacks compare remote ids against it to decide which
     * list a result belongs to.
     */
    private Care mKnowCare;
    /**
     * Set only when at least two care groups exist, so it stays null with a single group.
     */
    private Care mEatCare;
    /**
     * Inflated once per view creation and handed to the adapter as the header row's item view,
     * instead of inflating a new header for each holder.
     */
    private View mHeaderView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // The operator and both callbacks are wired before any view exists, so onStart can query
        // the cache and callbacks can land at any time afterwards.
        mDataOperator = DataManager.instance(getActivity()).obtainOperator();
        mDataOperator.setDataObserver(mDataObserver);
        mDataOperator.setDataClient(mDataClient);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The advert layout is inflated without attaching; only its header subview is kept, and it
        // must be set before initAdvertisementPanel searches inside it.
        View advertiseView = inflater.inflate(R.layout.view_advertise, container, false);
        mHeaderView = advertiseView.findViewById(R.id.fr_header_view);

        initActionBar();
        // On a first creation the advert list is still empty, so this adds no indicators and they
        // are added later by onListAdvertise.
        initAdvertisementPanel();

        mHomeAdapter = new HomeAdapter();

        // The grid has two columns; full-width rows take both spans and tiles take one. For
        // example, three general categories fill one row of two and then a row with one tile.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                switch (mHomeAdapter.getItemViewType(position)) {
                    case HomeViewHolder.VIEW_TYPE_HEADER:
                    case HomeViewHolder.VIEW_TYPE_TITLE:
                    case HomeViewHolder.VIEW_TYPE_CARE_KNOW:
                    case HomeViewHolder.VIEW_TYPE_LOAD:
                    case HomeViewHolder.VIEW_TYPE_HORIZONTAL_CATEGORY:
                    case HomeViewHolder.VIEW_TYPE_CARE_TITLE:
                    case HomeViewHolder.VIEW_TYPE_FOOTER:
                        spanSize = 2;
                        break;
                    case HomeViewHolder.VIEW_TYPE_CARE_EAT:
                    case HomeViewHolder.VIEW_TYPE_ITEM:
                    default:
                        spanSize = 1;
                        break;
                }
                return spanSize;
            }
        };
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_home);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        int space = getResources().getDimensionPixelSize(R.dimen.home_recycler_item_divider);
        // The padding decoration is given the same span lookup, span count and adapter as the
        // grid, plus the spacing read from resources.
        HomePaddingItemDecoration homePaddingItemDecoration = new HomePaddingItemDecoration(spanSizeLookup, gridLayoutManager.getSpanCount(), space, mHomeAdapter);
        mRecyclerView.addItemDecoration(homePaddingItemDecoration);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mHomeAdapter);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);


        // recyclerview刷新
        final PtrFrameLayout ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frameLayout_home);
        // The classic header is set both as the header view and as a UI handler, so it receives
        // the pull and refresh state changes.
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        //设置禁止水平移动刷新功能
        ptrFrameLayout.disableWhenHorizontalMove(true);
        // Pulling is allowed only when the content can be pulled down, and horizontal drags do not
        // start a refresh.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh finishes after 1500 ms without requesting any new data.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();
                    }
                }, 1500);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no cached adverts, the grid stays hidden behind the progress bar until the callback
        // chain reaches onCareKnowledgeSetChange; with cached adverts the grid is shown right
        // away.
        if (mDataOperator.getAdvertiseList().size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mDataOperator.updateAdvertise();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name used here matches the one in onPause, so each visible period is
        // reported as a start and end pair.
        MobclickAgent.onPageStart(getString(R.string.home_fragment));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.home_fragment));
    }

    @Override
    public void onDestroy() {
        // The operator is released before the superclass tears the fragment down.
        mDataOperator.release();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK switches to SchoolFragment, a result code of -2 switches to CarFragment, and
        // any other result does nothing.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                // getActivity returns null once the fragment is detached, so navigation throws
                // rather than failing silently.
                if (navigationActivity == null) {
                    throw new RuntimeException();
                }
                navigationActivity.navigateToFragment(SchoolFragment.class, null);
            } else if (resultCode == -2) {
                NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                if (navigationActivity == null) {
                    throw new RuntimeException();
                }
                navigationActivity.navigateToFragment(CarFragment.class, null);
            }
        }
    }

    /**
     * Replaces the support action bar's content with a custom layout and returns false when the
     * hosting NavigationActivity has no action bar.
     */
    private boolean initActionBar() {
        boolean hasActionBar = true;

        final NavigationActivity activity = (NavigationActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            hasActionBar = false;
        } else {
            // Only the custom view is shown, so the default title and home items are hidden.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.view_actionbar_home);
            // The mine icon switches the navigation host to MineFragment with no arguments.
            final ImageView imageViewActionBarTitleMine = (ImageView) actionBar.getCustomView()
                    .findViewById(R.id.image_view_title_mine);
            imageViewActionBarTitleMine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.navigateToFragment(MineFragment.class, null);
                }
            });
        }

        return hasActionBar;
    }

    /**
     * Adds one page indicator per advert to the header panel, selects the first one, and binds a
     * carousel controller to the pager.
     */
    private void initAdvertisementPanel() {
        mAdvertisementPageIndicatorPanel = (LinearLayout) mHeaderView.findViewById(R.id.home_header_ll);
        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.home_header_vp);
        for (int i = 0; i < mAdvertiseList.size(); i++) {
            ImageView imageViewIndicator = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParamsIndicator =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

            imageViewIndicator.setLayoutParams(layoutParamsIndicator);
            mAdvertisementPageIndicatorPanel.addView(imageViewIndicator);
            imageViewIndicator.setImageResource(R.drawable.ic_img_page_indicator);
        }
        // Without this guard, getChildAt(0) would return null on an empty list and setSelected
        // would throw.
        if (mAdvertiseList.size() != 0) {
            mAdvertisementPageIndicatorPanel.getChildAt(0).setSelected(true);
        }
        new AdvertisementController(mViewPager);
    }


    /**
     * The nine view-type values are not in row order; they only need to be distinct. The
     * constructor binds views only for its own type, so the fields for other types stay null.
     */
    public class HomeViewHolder extends RecyclerView.ViewHolder {
        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_TITLE = 1;
        static final int VIEW_TYPE_HORIZONTAL_CATEGORY = 6;
        static final int VIEW_TYPE_ITEM = 2;
        static final int VIEW_TYPE_CARE_TITLE = 7;
        static final int VIEW_TYPE_CARE_KNOW = 3;
        static final int VIEW_TYPE_LOAD = 4;
        static final int VIEW_TYPE_CARE_EAT = 5;
        static final int VIEW_TYPE_FOOTER = 8;

        ImageView imageViewHorizontal;
        ImageView imageViewCategory;
        ImageView imageViewCareKnow;
        ImageView imageViewEat;
        TextView textViewTitle;
        TextView textViewCareTitle;
        TextView textViewCareKnowTitle;
        TextView textViewCareKnowContent;
        TextView textViewEatName;
        TextView textViewLoadMore;
        RelativeLayout relativeLayoutLine;

        /**
         * Click listeners look up the adapter position when clicked rather than capturing the
         * bound position, so a recycled holder always opens the item it currently shows.
         */
        HomeViewHolder(final View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_TITLE) {
                textViewTitle = (TextView) itemView.findViewById(R.id.text_view_home_title);
            } else if (viewType == VIEW_TYPE_HORIZONTAL_CATEGORY) {
                imageViewHorizontal = (ImageView) itemView.findViewById(R.id.image_view_horizontal_category);
                // 横向选择监听器
                imageViewHorizontal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is resolved from the row's item view and turned back into
                        // its Category by rebuilding the ItemHolder for that position.
                        int position = mRecyclerView.getChildAdapterPosition(itemView);
                        // 判断横列分类属于什么分类,并跳转
                        Category category = (Category) mHomeAdapter.getItemHolder(position).object;
                        NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                        if (navigationActivity == null) {
                            throw new RuntimeException();
                        }
                        Bundle bundle = new Bundle();
                        // ProductFragment receives the category's remote id under its own extra
                        // key.
                        bundle.putLong(ProductFragment.EXTRA_SELECTED_CATEGORY_ID, category.getRemote_id());
                        navigationActivity.navigateToFragment(ProductFragment.class, bundle);

                        MobclickAgent.onEvent(getActivity(), getString(R.string.home_horizontal));
                    }
                });
            } else if (viewType == VIEW_TYPE_ITEM) {
                imageViewCategory = (ImageView) itemView.findViewById(R.id.image_view_home_item);
                imageViewCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = mRecyclerView.getChildAdapterPosition(itemView);
                        // 判断分类是什么
                        Category category = (Category) mHomeAdapter.getItemHolder(position).object;
                        NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                        if (navigationActivity == null) {
                            throw new RuntimeException();
                        }
                        Bundle bundle = new Bundle();
                        // Horizontal and general tiles open the same product screen and differ
                        // only in the analytics event they send.
                        bundle.putLong(ProductFragment.EXTRA_SELECTED_CATEGORY_ID, category.getRemote_id());
                        navigationActivity.navigateToFragment(ProductFragment.class, bundle);
                        MobclickAgent.onEvent(getActivity(), getString(R.string.home_general));
                    }
                });
            } else if (viewType == VIEW_TYPE_CARE_TITLE) {
                relativeLayoutLine = (RelativeLayout) itemView.findViewById(R.id.care_title_line);
                textViewCareTitle = (TextView) itemView.findViewById(R.id.text_view_care_title);
            } else if (viewType == VIEW_TYPE_CARE_KNOW) {
                textViewCareKnowTitle = (TextView) itemView.findViewById(R.id.text_view_school_content_item_title);
                textViewCareKnowContent = (TextView) itemView.findViewById(R.id.text_view_school_content_item_content);
                imageViewCareKnow = (ImageView) itemView.findViewById(R.id.image_view_school_content_item);
                // 羔羊知识listitem跳转
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is attached to itemView, so v is the row itself and
                        // getChildAdapterPosition can take it directly.
                        int position = mRecyclerView.getChildAdapterPosition(v);
                        CareKnowledge careKnowledge = (CareKnowledge) mHomeAdapter.getItemHolder(position).object;
                        long remoteId = careKnowledge.getRemote_id();
                        long careId = careKnowledge.getCare_id();
                        Intent intent = new Intent(getActivity(), SchoolContentDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong(getString(R.string.remote_id_key), remoteId);
                        // The detail screen receives the item's remote id and its care group id
                        // under keys read from string resources.
                        bundle.putLong(getString(R.string.care_id_key), careId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        MobclickAgent.onEvent(getActivity(), getString(R.string.home_care_know));
                    }
                });
            } else if (viewType == VIEW_TYPE_LOAD) {
                textViewLoadMore = (TextView) itemView.findViewById(R.id.text_view_load);
                // Adds the underline flag to the paint's flags.
                textViewLoadMore.getPaint().setFlags(textViewLoadMore.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                textViewLoadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = mRecyclerView.getChildAdapterPosition(itemView);
                        // A load row's object is its Care group rather than a knowledge item, so
                        // the list screen receives the group's remote id.
                        Care care = (Care) mHomeAdapter.getItemHolder(position).object;
                        long remoteId = care.getRemote_id();
                        Bundle bundle = new Bundle();
                        bundle.putLong(getString(R.string.id_key), remoteId);
                        Intent intent = new Intent(getActivity(), SchoolContentListActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        MobclickAgent.onEvent(getActivity(), getString(R.string.home_load_more));
                    }
                });
            } else if (viewType == VIEW_TYPE_CARE_EAT) {
                textViewEatName = (TextView) itemView.findViewById(R.id.text_view_home_eat_name);
                imageViewEat = (ImageView) itemView.findViewById(R.id.image_view_home_eat);
                // 羔羊食谱listitem跳转
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The eat rows use the same detail screen and the same two extras as the
                        // care knowledge rows.
                        int position = mRecyclerView.getChildAdapterPosition(v);
                        CareKnowledge careKnowledge = (CareKnowledge) mHomeAdapter.getItemHolder(position).object;
                        long remoteId = careKnowledge.getRemote_id();
                        long careId = careKnowledge.getCare_id();
                        Intent intent = new Intent(getActivity(), SchoolContentDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong(getString(R.string.remote_id_key), remoteId);
                        bundle.putLong(getString(R.string.care_id_key), careId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        MobclickAgent.onEvent(getActivity(), getString(R.string.home_care_eat));
                    }
                });
            }
        }
    }

    /**
     * Pairs a view type with its row data: null for the header and footer, the Integer resource id
     * for the title, a Category, a Care group, or a CareKnowledge item.
     */
    private class ItemHolder {

        int type;
        Object object;

        ItemHolder(int type, Object object) {
            this.type = type;
            this.object = object;
        }
    }

    public class HomeAdapter extends RecyclerView.Adapter<HomeViewHolder> {

        /**
         * Walks the sections in display order, advancing counter past each one. With 1 horizontal,
         * 3 general, 2 groups, 5 knowledge and 6 eat items: 0 header, 1 title, 2 horizontal, 3 to
         * 5 general, 6 first group title, 7 to 8 knowledge, 9 load, 10 second group title, 11 to
         * 14 eat, 15 load, 16 footer.
         */
        private ItemHolder getItemHolder(int position) {
            int counter = 0;
            if (position == counter) {
                return new ItemHolder(HomeViewHolder.VIEW_TYPE_HEADER, null);
            }
            counter++;
            if (position == counter) {
                return new ItemHolder(HomeViewHolder.VIEW_TYPE_TITLE, R.string.title_type);
            }
            counter++;

            int shownRows;
            if (position < counter + mCategoryListHorizontal.size()) {
                return new ItemHolder(HomeViewHolder.VIEW_TYPE_HORIZONTAL_CATEGORY,
                        mCategoryListHorizontal.get(position - counter));
            }
            counter += mCategoryListHorizontal.size();

            if (position < counter + mCategoryListGeneral.size()) {
                return new ItemHolder(HomeViewHolder.VIEW_TYPE_ITEM,
                        mCategoryListGeneral.get(position - counter));
            }
            counter += mCategoryListGeneral.size();

            // The first group's section is a title, up to two knowledge rows and a load row, and
            // it exists only when at least one group is cached.
            if (mCareList.size() > 0) {
                if (position == counter) {
                    return new ItemHolder(HomeViewHolder.VIEW_TYPE_CARE_TITLE,
                            mCareList.get(0));
                }
                counter++;
                // Caps the knowledge preview at two rows; getItemCount applies the same cap.
                if (mCareKnowList.size() <= 2) {
                    shownRows = mCareKnowList.size();
                } else {
                    shownRows = 2;
                }
                if (mCareKnowList.size() > 0) {
                    if (position < counter + shownRows) {
                        return new ItemHolder(HomeViewHolder.VIEW_TYPE_CARE_KNOW,
                                mCareKnowList.get(position - counter));
                    }
                    counter += shownRows;
                }
                if (position == counter) {
                    return new ItemHolder(HomeViewHolder.VIEW_TYPE_LOAD, mCareList.get(0));
                }
                counter++;
            }
            // The second group's section holds a title, up to four eat rows and a load row, taken
            // from the group at index 1.
            if (mCareList.size() > 1) {
                if (position == counter) {
                    return new ItemHolder(HomeViewHolder.VIEW_TYPE_CARE_TITLE,
                            mCareList.get(1));
                } else {
                    counter++;
                    // Caps the eat preview at four items, matching the limit used in getItemCount.
                    if (mCareEatList.size() > 4) {
                        shownRows = 4;
                    } else {
                        shownRows = mCareEatList.size();
                    }
                    if (position < counter + shownRows) {
                        return new ItemHolder(HomeViewHolder.VIEW_TYPE_CARE_EAT,
                                mCareEatList.get(position - counter));
                    }
                    counter += shownRows;
                    if (position == counter) {
                        return new ItemHolder(HomeViewHolder.VIEW_TYPE_LOAD, mCareList.get(1));
                    } else {
                        counter++;
                    }
                }
            }
            // The footer is always the last row, whether or not any groups exist.
            if (position == counter) {
                return new ItemHolder(HomeViewHolder.VIEW_TYPE_FOOTER, null);
            }
            // Only positions at or past the item count reach this line.
            throw new RuntimeException();
        }

        @Override
        public int getItemViewType(int position) {
            // A new ItemHolder is built on every call, so the type always reflects the current
            // contents of the lists.
            return getItemHolder(position).type;
        }

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            HomeViewHolder viewHolder;
            if (viewType == HomeViewHolder.VIEW_TYPE_HEADER) {
                // The header row reuses the single mHeaderView that holds the carousel instead of
                // inflating a view from the parent.
                viewHolder = new HomeViewHolder(mHeaderView, viewType);
            } else if (viewType == HomeViewHolder.VIEW_TYPE_TITLE) {
                View view = inflater.inflate(R.layout.fragment_home_title_item, parent, false);
                viewHolder = new HomeViewHolder(view, viewType);
            } else if (viewType == HomeViewHolder.VIEW_TYPE_HORIZONTAL_CATEGORY) {
                View view = inflater.inflate(R.layout.fragment_home_horizontal_category_item, parent, false);
                viewHolder = new HomeViewHolder(view, viewType);
            } else if (viewType == HomeViewHolder.VIEW_TYPE_ITEM) {
                View view = inflater.inflate(R.layout.fragment_home_item, parent, false);
                viewHolder = new HomeViewHolder(view, viewType);
            } else if (viewType == HomeViewHolder.VIEW_TYPE_CARE_TITLE) {
                View view = inflater.inflate(R.layout.fragment_home_care_title_item, parent, false);
                viewHolder = new HomeViewHolder(view, viewType);
            } else if (viewType == HomeViewHolder.VIEW_TYPE_CARE_KNOW) {
                View view = inflater.inflate(R.layout.fragment_home_care_konw_item, parent, false);
                viewHolder = new HomeViewHolder(view, viewType);
            } else if (viewType == HomeViewHolder.VIEW_TYPE_LOAD) {
                View view = inflater.inflate(R.layout.fragment_home_load_item, parent, false);
                viewHolder = new HomeViewHolder(view, viewType);
            } else if (viewType == HomeViewHolder.VIEW_TYPE_CARE_EAT) {
                View view = inflater.inflate(R.layout.fragment_home_care_eat_item, parent, false);
                viewHolder = new HomeViewHolder(view, viewType);
            } else {
                View view = inflater.inflate(R.layout.fragment_home_footer_item, parent, false);
                viewHolder = new HomeViewHolder(view, viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(HomeViewHolder holder, int position) {
            // Header, load and footer rows bind nothing here; a load row reads its Care group when
            // it is clicked.
            if (getItemViewType(position) == HomeViewHolder.VIEW_TYPE_TITLE) {
                // Position 1 is the only position where getItemHolder returns the title type.
                if (position == 1) {
                    holder.textViewTitle.setText(R.string.title_type);
                }
            } else if (getItemViewType(position) == HomeViewHolder.VIEW_TYPE_HORIZONTAL_CATEGORY) {
                Category category = (Category) getItemHolder(position).object;
                // Each image branch calls cancelLoadingImageView on the recycled view before
                // loadImage with a placeholder drawable.
                mDataOperator.cancelLoadingImageView(holder.imageViewHorizontal);
                mDataOperator.loadImage(holder.imageViewHorizontal, category.getImages(),
                        R.drawable.img_floor_horizontal, 0);
            } else if (getItemViewType(position) == HomeViewHolder.VIEW_TYPE_ITEM) {
                Category category = (Category) getItemHolder(position).object;
                mDataOperator.cancelLoadingImageView(holder.imageViewCategory);
                mDataOperator.loadImage(holder.imageViewCategory, category.getImages(),
                        R.drawable.img_floor_general, 0);
            } else if (getItemViewType(position) == HomeViewHolder.VIEW_TYPE_CARE_TITLE) {
                Care care = (Care) getItemHolder(position).object;
                // 去除第一个头标题的黑线
                if (care.getRemote_id() != 1) {
                    holder.relativeLayoutLine.setVisibility(View.GONE);
                } else {
                    holder.relativeLayoutLine.setVisibility(View.VISIBLE);
                }
                holder.textViewCareTitle.setText(care.getCare_name());
            } else if (getItemViewType(position) == HomeViewHolder.VIEW_TYPE_CARE_KNOW) {
                CareKnowledge careKnowledge = (CareKnowledge) getItemHolder(position).object;
                holder.textViewCareKnowTitle.setText(careKnowledge.getTitle());
                // The content is passed through Html.fromHtml, so markup in the text is displayed
                // as formatted text.
                holder.textViewCareKnowContent.setText(Html.fromHtml(careKnowledge.getContent()));
                mDataOperator.cancelLoadingImageView(holder.imageViewCareKnow);
                mDataOperator.loadImage(holder.imageViewCareKnow, careKnowledge.getImages(),
                        R.drawable.img_floor_general, 0);
            } else if (getItemViewType(position) == HomeViewHolder.VIEW_TYPE_CARE_EAT) {
                CareKnowledge careKnowledge = (CareKnowledge) getItemHolder(position).object;
                holder.textViewEatName.setText(careKnowledge.getTitle());
                // 加载羔羊食谱图片
                mDataOperator.cancelLoadingImageView(holder.imageViewEat);
                mDataOperator.loadImage(holder.imageViewEat, careKnowledge.getImages(),
                        R.drawable.img_floor_general, 0);
            }
        }

        @Override
        public int getItemCount() {
            // Must total the rows that getItemHolder can return. For the example there, 2 + 1 + 3
            // + 2 titles + 2 knowledge + 4 eat + 2 load rows + 1 footer gives 17, so positions 0
            // through 16 are valid.
            int sizeCare = 0;
            if (mCareKnowList.size() <= 2) {
                sizeCare = mCareKnowList.size();
            } else {
                sizeCare = 2;
            }
            int sizeEat = 0;
            if (mCareEatList.size() > 4) {
                sizeEat = 4;
            } else {
                sizeEat = mCareEatList.size();
            }
            // 最多显示两个护理分组，每组一个标题和一个加载更多
            int sizeCareGroup = mCareList.size() > 2 ? 2 : mCareList.size();

            return 2 + mCategoryListHorizontal.size() + mCategoryListGeneral.size() + sizeCareGroup + sizeCare + sizeEat
                    + sizeCareGroup + 1;
        }
    }


    /**
     * Supplies carousel pages from mAdvertiseList and keeps the indicator panel in step with the
     * current page.
     */
    private class AdvertisementController extends AutoPageController {

        AdvertisementController(ViewPager viewPager) {
            super(viewPager);
        }

        @Override
        public int getPageCount() {
            // The count reads the live list, so the pager picks up new adverts after
            // onListAdvertise calls notifyDataSetChanged.
            return mAdvertiseList.size();
        }

        @Override
        public View getView(View recyclingView, final int position) {
            // A recycled view is reused when one is passed in; otherwise a new image view is
            // created and set to stretch to the page.
            ImageView imageView = (ImageView) recyclingView;
            if (imageView == null) {
                imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (mAdvertiseList.size() != 0) {
                Image image = mAdvertiseList.get(position).images;
                mDataOperator.cancelLoadingImageView(imageView);
                mDataOperator.loadImage(imageView, image, R.drawable.img_floor_advertise, 0);
                // The listener captures this page's position and reads the advert from the list
                // when tapped.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Advertise advertise = mAdvertiseList.get(position);
                        // An opened value of 1 opens product detail for a result handled in
                        // onActivityResult; any other value treats the advert's url as a link.
                        if (advertise.opened == 1) {
                            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putLong(getString(R.string.remote_id_key), advertise.productId);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            // The url is opened in a viewer only when it contains the
                            // string-resource text; otherwise a toast reports it.
                            if (advertise.url.contains(getString(R.string.http))) {
                                Uri uri = Uri.parse(advertise.url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.wrong_url), Toast.LENGTH_LONG).show();
                            }
                        }

                        // The analytics value joins the title, a separator, the advert label,
                        // another separator and the remote id.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(getString(R.string.advertise), advertise.title + getString(R.string.hashTag)
                                + getString(R.string.adve) + getString(R.string.hashTag) + advertise.remote_id);
                        MobclickAgent.onEvent(getActivity(), getString(R.string.home_top_touch), map);
                    }
                });
            }
            return imageView;
        }

        @Override
        public void onPageSelected(int position) {
            // Selection follows getCurrentPage rather than the position argument; indicator i is
            // selected only when i equals that page.
            int selectPage = getCurrentPage();
            for (int i = 0; i < mAdvertisementPageIndicatorPanel.getChildCount(); i++) {
                mAdvertisementPageIndicatorPanel.getChildAt(i).setSelected(selectPage == i);
            }
        }
    }

    /**
     * On success, copies the operator's adverts, adds one indicator per advert, refreshes the
     * pager and starts the category step of the chain; on failure nothing changes and the progress
     * bar stays up.
     */
    private DataClient mDataClient = new DataClient() {

        @Override
        public void onListAdvertise(boolean success, int error) {
            if (success) {
                mAdvertiseList.clear();
                mAdvertiseList.addAll(mDataOperator.getAdvertiseList());
                for (int i = 0; i < mAdvertiseList.size(); i++) {
                    ImageView imageViewIndicator = new ImageView(getActivity());
                    LinearLayout.LayoutParams layoutParamsIndicator =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    imageViewIndicator.setLayoutParams(layoutParamsIndicator);
                    mAdvertisementPageIndicatorPanel.addView(imageViewIndicator);
                    imageViewIndicator.setImageResource(R.drawable.ic_img_page_indicator);
                    // Runs inside the loop, so the first indicator is selected again on each pass;
                    // once is enough.
                    if (mAdvertiseList.size() > 0) {
                        mAdvertisementPageIndicatorPanel.getChildAt(0).setSelected(true);
                    }
                }
                mViewPager.getAdapter().notifyDataSetChanged();
                // Categories are requested only after adverts load, which keeps the steps of the
                // chain in order.
                mDataOperator.updateCategory();
            }
        }
    };

    /**
     * Receives the later steps of the chain: categories lead to care groups, and care groups lead
     * to knowledge requests.
     */
    private DataObserver mDataObserver = new DataObserver() {

        @Override
        public void onCategorySetChanged() {
            mCategoryListGeneral.clear();
            mCategoryListGeneral.addAll(mDataOperator.getGeneralCategory());
            mCategoryListHorizontal.clear();
            mCategoryListHorizontal.addAll(mDataOperator.getHorizontalCategory());
            // Care groups are requested only after both category lists have been copied.
            mDataOperator.updateCare();
        }

        @Override
        public void onCareSetChanged() {
            mCareList.clear();
            mCareList.addAll(mDataOperator.getCachedAllCare());

            // The count is clamped to two: two groups request both knowledge lists, one group
            // requests only the first, and none requests nothing.
            switch (mCareList.size() > 2 ? 2 : mCareList.size()) {
                case 2:
                    mKnowCare = mCareList.get(0);
                    mDataOperator.listMoreKnowledge(mKnowCare);
                    mEatCare = mCareList.get(1);
                    mDataOperator.listMoreKnowledge(mEatCare);
                    break;
                case 1:
                    mKnowCare = mCareList.get(0);
                    mDataOperator.listMoreKnowledge(mKnowCare);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCareKnowledgeSetChange(Care care) {
            // A null group is ignored; otherwise its remote id decides which list is replaced with
            // the operator's cached knowledge.
            if (care != null) {
                if (care.getRemote_id() == mKnowCare.getRemote_id()) {
                    mCareKnowList.clear();
                    mCareKnowList.addAll(mDataOperator.getCareKnowledgeList(mKnowCare));
                } else if (care.getRemote_id() == mEatCare.getRemote_id()) {
                    mCareEatList.clear();
                    mCareEatList.addAll(mDataOperator.getCareKnowledgeList(mEatCare));
                }

                // Each knowledge result refreshes the whole grid and reveals it, so the grid can
                // first appear with only one group's items filled in.
                mHomeAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    };
}
