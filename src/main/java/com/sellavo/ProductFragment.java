/*
 * Shows a product list filtered by a category picked from an end-side drawer or by a search query,
 * and loads pages on demand through a DataOperator. A combined category list (horizontal
 * categories first, then general ones) backs the drawer adapter, whose row 0 stands for all
 * categories. The product adapter reads the operator's product list directly and appends a
 * load-more footer row. Each filter change calls configListProduct, then either shows the list it
 * already has or shows the progress bar and calls listMoreProduct, and registers this fragment as
 * a global layout listener. On each layout, and whenever scrolling stops, a fully visible footer
 * requests another page, so loading continues until the list overflows the view. Results arrive
 * through the DataClient and DataObserver callbacks, which update the footer text and refresh the
 * adapters.
 */
package com.sellavo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavo.data.Category;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Sentinel for "no category filter"; when it is selected, a null category is passed to
     * configListProduct.
     */
    public static final int CATEGORY_ALL_ID = -1;
    /**
     * Resolves to "com.sellavo.extra.SELECTED_CATEGORY_ID", because HYApplication is in this
     * package.
     */
    public static final String EXTRA_SELECTED_CATEGORY_ID = HYApplication.class.getPackage().getName() + ".extra.SELECTED_CATEGORY_ID";
    /**
     * Tags the product detail request so that onActivityResult can tell its result apart from
     * other results.
     */
    private static final int REQUEST_CODE = 1;

    private DrawerLayout mDrawerLayout;
    private RecyclerView mCategoryRecyclerView;
    private RecyclerView mProductRecyclerView;
    private CategoryAdapter mCategoryAdapter;
    private ProductAdapter mProductAdapter;
    /**
     * The category row currently drawn as selected; it is moved on bind and on click so that only
     * one row is highlighted at a time.
     */
    private TextView mSelectTextView;
    private ProgressBar mProgressBar;
    /**
     * Remote id of the chosen category, or CATEGORY_ALL_ID; it is saved in onSaveInstanceState and
     * restored in onCreateView.
     */
    private long mSelectedCategoryId;
    /**
     * Footer view of the product list, assigned each time the adapter inflates a load-more row;
     * the result callback and paging code write its text.
     */
    private TextView mLoadMoreTextView;
    /**
     * Horizontal categories followed by general ones; CategoryAdapter maps drawer row n to element
     * n-1, so this order fixes the order of the drawer.
     */
    private List<Category> mCategoryList = new ArrayList<>();

    private DataOperator mDataOperator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The operator is obtained before any view exists, and the client and observer are
        // attached right away so that later load calls report back to this fragment.
        mDataOperator = DataManager.instance(getActivity()).obtainOperator();
        mDataOperator.setDataClient(mDataClient);
        mDataOperator.setDataObserver(mDataObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over fragment arguments; with neither present, the list
        // starts unfiltered.
        mSelectedCategoryId = CATEGORY_ALL_ID;
        if (savedInstanceState != null) {
            mSelectedCategoryId = savedInstanceState.getLong("mSelectedCategoryId");
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mSelectedCategoryId = bundle.getLong(EXTRA_SELECTED_CATEGORY_ID, CATEGORY_ALL_ID);
            }
        }

        View view = inflater.inflate(R.layout.fragment_product, container, false);
        initDrawerLayout(view);
        initProductRecyclerView(view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        initActionBar();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilt on every start from the operator's two category lists, in the same order that
        // onCategorySetChanged uses.
        mCategoryList.clear();
        for (int i = 0; i < mDataOperator.getHorizontalCategory().size(); ++i) {
            Category category = mDataOperator.getHorizontalCategory().get(i);
            mCategoryList.add(category);
        }
        for (int i = 0; i < mDataOperator.getGeneralCategory().size(); ++i) {
            Category category = mDataOperator.getGeneralCategory().get(i);
            mCategoryList.add(category);
        }

        // An id that matches no current category leaves category null, which lists all products
        // even though mSelectedCategoryId keeps the unmatched id.
        Category category = null;
        if (mSelectedCategoryId != CATEGORY_ALL_ID) {
            for (Category c : mCategoryList) {
                if (c.getRemote_id() == mSelectedCategoryId) {
                    category = c;
                    break;
                }
            }
        }
        // An empty product list after configuring means nothing is loaded for this filter yet, so
        // the spinner replaces the list until onListProductResult arrives.
        mDataOperator.configListProduct(category, null);
        if (mDataOperator.getProductList().size() == 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProductRecyclerView.setVisibility(View.INVISIBLE);
            mDataOperator.listMoreProduct();
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            mProductRecyclerView.setVisibility(View.VISIBLE);
        }
        // onStart runs after onCreateView has returned a view, so a null view here means the
        // lifecycle order was broken.
        View view = getView();
        if (view == null) {
            throw new IllegalStateException();
        }
        // Makes onGlobalLayout keep requesting pages until the list fills the screen; that method
        // unregisters the listener itself.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so that analytics times the page only while it is
        // resumed.
        MobclickAgent.onPageStart(getString(R.string.product_fragment));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.product_fragment));
    }

    @Override
    public void onDestroy() {
        // Releases the operator obtained in onCreate; no operator calls are expected after this
        // point.
        mDataOperator.release();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("mSelectedCategoryId", mSelectedCategoryId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is shown as "up" only while the search view is open, so pressing it rebuilds
            // the title bar and closes search.
            case android.R.id.home:
                initActionBar();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the custom title bar into the action bar and wires its category and search buttons.
     * Returns false when the activity has no action bar, and then nothing is changed. The host
     * activity is cast to NavigationActivity, so a different host fails here.
     */
    private boolean initActionBar() {
        final NavigationActivity activity = (NavigationActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        boolean result = false;
        if (actionBar != null) {
            // setDisplayOptions replaces every display flag, which also turns off home-as-up when
            // the title bar is restored after a search.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.view_actionbar_navigate);
            TextView textView = (TextView)actionBar.getCustomView().findViewById(R.id.text_view_title);
            textView.setText(R.string.title_type);

            ImageView imageView = (ImageView)actionBar.getCustomView().findViewById(R.id.image_view_title_choose_category);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(Gravity.END);
                    MobclickAgent.onEvent(ProductFragment.this.getActivity(), ProductFragment.this.getString(R.string.product_action_bar_select));
                }
            });

            ImageView imageViewSearch = (ImageView)actionBar.getCustomView().findViewById(R.id.image_view_title_search);
            imageViewSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action bar is read again at click time instead of captured, so the
                    // current one is used.
                    ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar == null) {
                        throw new RuntimeException();
                    }
                    SearchView searchView = new SearchView(actionBar.getThemedContext());
                    ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                    // Replaces the title custom view with a full-size SearchView; expanding it
                    // straight away opens the text field without a separate tap.
                    actionBar.setCustomView(searchView, lp);
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    searchView.onActionViewExpanded();
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // A search always runs over all categories, so the category filter is
                            // cleared and the query is passed in its place.
                            mSelectedCategoryId = CATEGORY_ALL_ID;
                            mDataOperator.configListProduct(null, query);
                            // Same show-or-load step as onStart and category clicks; the layout
                            // listener is registered again to fill the screen with results.
                            if (mDataOperator.getProductList().size() == 0) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                mProductRecyclerView.setVisibility(View.INVISIBLE);
                                mDataOperator.listMoreProduct();
                            } else {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                mProductRecyclerView.setVisibility(View.VISIBLE);
                            }
                            View view = getView();
                            if (view == null) {
                                throw new IllegalStateException();
                            }
                            view.getViewTreeObserver().addOnGlobalLayoutListener(ProductFragment.this);

                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Returning false leaves typing to the default behaviour, so a search
                            // runs only on submit.
                            return false;
                        }
                    });
                    MobclickAgent.onEvent(ProductFragment.this.getActivity(), ProductFragment.this.getString(R.string.product_action_bar_search));
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * The category list lives inside the drawer layout; both must exist before initActionBar wires
     * the button that opens the drawer.
     */
    private void initDrawerLayout(View view) {
        mDrawerLayout = (DrawerLayout)view.findViewById(R.id.drawer_layout_type);
        mCategoryRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_type);
        mCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCategoryAdapter = new CategoryAdapter();
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);
    }

    private void initProductRecyclerView(View view) {
        mProductRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_goods);
        mProductRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mProductAdapter = new ProductAdapter();
        mProductRecyclerView.setAdapter(mProductAdapter);
        // Requests the next page whenever scrolling stops, which covers the case where the user
        // scrolls down to the footer.
        mProductRecyclerView.addOnScrollListener(mProductListOnScrollListener);
    }

    /**
     * Runs after each layout pass while registered. The listener stays registered only while the
     * list is idle and extendProductListIfNeed has just requested more. For example, a first page
     * of 5 rows that fills half the screen leaves the footer visible, so another page is
     * requested. A page that pushes the footer past the bottom, or any scrolling, removes the
     * listener. While the list is hidden behind the spinner, nothing happens and the listener
     * waits.
     */
    @Override
    public void onGlobalLayout() {
        if (mProductRecyclerView.getVisibility() == View.VISIBLE) {
            if (mProductRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || !extendProductListIfNeed()) {
                View view = getView();
                if (view != null) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        }
    }

    /**
     * Requests another page only when the last laid-out child is the footer (adapter position
     * itemCount-1) and its bottom edge lies within the list's height, that is, when it is fully
     * visible. For example, with 10 products the footer is position 10 and itemCount is 11.
     * Returns whether a request was made, which onGlobalLayout uses to decide whether to keep
     * listening.
     */
    private boolean extendProductListIfNeed() {
        View view = mProductRecyclerView.getChildAt(mProductRecyclerView.getChildCount()-1);
        int position = mProductRecyclerView.getChildAdapterPosition(view);
        boolean result = false;
        if (position == mProductAdapter.getItemCount()-1 && view.getBottom() <= mProductRecyclerView.getHeight()) {
            // Shows the loading state in the footer until onListProductResult replaces it with
            // load-more or no-more text.
            mLoadMoreTextView.setText(R.string.loading);
            mDataOperator.listMoreProduct();
            result = true;
        }
        return result;
    }

    private RecyclerView.OnScrollListener mProductListOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                extendProductListIfNeed();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK the activity switches to SchoolFragment, and on result code -2 to CarFragment; any
        // other result leaves this fragment in place.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                NavigationActivity activity = (NavigationActivity) getActivity();
                if (activity == null) {
                    throw new RuntimeException();
                }
                activity.navigateToFragment(SchoolFragment.class, null);
            } else if (resultCode == -2) {
                NavigationActivity activity = (NavigationActivity) getActivity();
                if (activity == null) {
                    throw new RuntimeException();
                }
                activity.navigateToFragment(CarFragment.class, null);
            }
        }
    }

    /**
     * Row count is the product count plus one footer: 3 products give positions 0-2 as products
     * and 3 as the footer, and an empty list shows only the footer.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ProductViewHolder viewHolder;
            if (viewType == ProductViewHolder.TYPE_PRODUCT) {
                View view = inflater.inflate(R.layout.fragment_product_item, parent, false);
                viewHolder = new ProductViewHolder(view, viewType);
            } else {
                // Each new footer row replaces the stored footer reference, so text updates go to
                // the most recently inflated footer.
                mLoadMoreTextView = (TextView)inflater.inflate(R.layout.view_list_item_load_more, parent, false);
                viewHolder = new ProductViewHolder(mLoadMoreTextView, viewType);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            // Footer rows are left unbound, so their text comes only from the paging code and the
            // result callback.
            if (getItemViewType(position) == ProductViewHolder.TYPE_PRODUCT) {
                Product product = mDataOperator.getProductList().get(position);

                holder.textViewName.setText(product.getProductName());
                // The retail price is parsed and shown with two decimals followed by the currency
                // unit, a separator and the product unit; for example, "12.5" becomes "12.50" plus
                // those strings.
                double priceDouble = Double.valueOf(product.getRetailPrice());
                String priceString = String.format("%1$.2f", priceDouble);
                holder.textViewPrice.setText(priceString + getString(R.string.money_unit) + getString(R.string.sprit)+ product.getUnit());
                // Removes spans that start with < and end with >, so markup tags are dropped from
                // the description before whitespace is stripped.
                String selected_description = product.getDescription().replaceAll("<(.|\n\r)*?>","");
                if (selected_description != null) {
                    // Deletes every whitespace character, including the spaces between words, so
                    // "a b" becomes "ab". It also deletes the literal "&nbsp".
                    Pattern pattern = Pattern.compile("\\s*|\t|\r|\n|&nbsp");
                    Matcher matcher = pattern.matcher(selected_description);
                    selected_description = matcher.replaceAll("");
                }
                // Html.fromHtml still turns the entities left in the stripped text into
                // characters.
                holder.textViewDescription.setText(Html.fromHtml(selected_description));
                // Holders are recycled, so any pending load on this ImageView is cancelled before
                // the new product's image is requested with the search icon as placeholder.
                mDataOperator.cancelLoadingImageView(holder.imageView);
                mDataOperator.loadImage(holder.imageView, product.getImage(), R.drawable.ic_action_search, 0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the footer, which matches the extra row added in
            // getItemCount.
            return (position == getItemCount()-1) ? ProductViewHolder.TYPE_LOAD_MORE : ProductViewHolder.TYPE_PRODUCT;
        }

        @Override
        public int getItemCount() {
            return mDataOperator.getProductList().size()+1;
        }
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {

        /**
         * View types for a product row and the single footer row; the constructor looks up product
         * child views only for TYPE_PRODUCT.
         */
        static final int TYPE_PRODUCT = 1;
        static final int TYPE_LOAD_MORE = 2;

        TextView textViewName;
        TextView textViewPrice;
        TextView textViewDescription;
        ImageView imageView;

        ProductViewHolder(View view, int type) {
            super(view);
            if (type == TYPE_PRODUCT) {
                textViewName = (TextView) view.findViewById(R.id.text_view_goods_name);
                textViewPrice = (TextView) view.findViewById(R.id.text_view_goods_price);
                textViewDescription = (TextView) view.findViewById(R.id.text_view_goods_description);
                imageView = (ImageView) view.findViewById(R.id.image_view_goods);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time rather than captured, because a
                        // recycled holder shows different products over time.
                        int position = mProductRecyclerView.getChildAdapterPosition(v);
                        if (position == RecyclerView.NO_POSITION) {
                            return; // the list changed and is not laid out yet
                        }
                        Product product = mDataOperator.getProductList().get(position);
                        long remote_id = product.getRemote_id();
                        Bundle bundle = new Bundle();
                        // The detail screen gets the product's remote id under the key string
                        // resource, and it is started for a result so that onActivityResult can
                        // change fragments.
                        bundle.putLong(getString(R.string.remote_id_key), remote_id);
                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE);
                        if (product != null) {
                            HashMap<String, String> map = new HashMap<>();
                            // The analytics value joins the product name, the product tag and the
                            // remote id with the hashtag string between them.
                            map.put(getString(R.string.product_name),product.getProductName()+getString(R.string.hashTag) + getString(R.string.prod) +getString(R.string.hashTag)+ product.getRemote_id());
                            MobclickAgent.onEvent(getActivity(), getString(R.string.product_browse), map);
                        }
                    }
                });
            }
        }

    }

    /**
     * Row 0 is the "all" entry and row n shows mCategoryList[n-1], so categories [A, B] give 3
     * rows, and row 2 shows B.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category_item, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            // Binding the row that matches mSelectedCategoryId takes over the highlight from the
            // previous holder, so the highlight follows the selection as rows scroll into view.
            if (position == 0) {
                holder.textView.setText(R.string.all);
                if (mSelectedCategoryId == CATEGORY_ALL_ID) {
                    if (mSelectTextView != null) {
                        mSelectTextView.setSelected(false);
                    }
                    holder.textView.setSelected(true);
                    mSelectTextView = holder.textView;
                }
            } else {
                Category category = mCategoryList.get(position - 1);
                holder.textView.setText(category.getCategory_name());
                if (mSelectedCategoryId != CATEGORY_ALL_ID && category.getRemote_id() == mSelectedCategoryId) {
                    if (mSelectTextView != null) {
                        mSelectTextView.setSelected(false);
                    }
                    holder.textView.setSelected(true);
                    mSelectTextView = holder.textView;
                }
            }

        }

        @Override
        public int getItemCount() {
            return mCategoryList.size()+1;
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        CategoryViewHolder(View view) {
            super(view);
            textView = (TextView)view.findViewById(R.id.text_view_category_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position 0, and any position below 1, selects all categories; otherwise the category
            // is read from mCategoryList at position-1.
            int position = mCategoryRecyclerView.getChildAdapterPosition(v);
            Category category = null;
            if (position > 0) {
                category = mCategoryList.get(position-1);
            }
            mSelectedCategoryId = category == null ? CATEGORY_ALL_ID : category.getRemote_id();
            // itemView is this holder's own view, so the lookup returns this holder, whose text
            // view then takes the highlight.
            CategoryViewHolder viewHolder = (CategoryViewHolder)mCategoryRecyclerView.getChildViewHolder(itemView);
            // No row is selected yet when the chosen category's row was never bound.
            if (mSelectTextView != null) {
                mSelectTextView.setSelected(false);
            }
            viewHolder.textView.setSelected(true);
            mSelectTextView = viewHolder.textView;
            // Same configure step as in onStart, followed by the show-or-load choice and
            // registration of the layout listener, so that the new filter's list fills the screen.
            mDataOperator.configListProduct(category, null);
            if (mDataOperator.getProductList().size() == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProductRecyclerView.setVisibility(View.INVISIBLE);
                mDataOperator.listMoreProduct();
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mProductRecyclerView.setVisibility(View.VISIBLE);
            }
            View view = getView();
            if (view == null) {
                throw new IllegalStateException();
            }
            view.getViewTreeObserver().addOnGlobalLayoutListener(ProductFragment.this);
            // The drawer closes after the list has been switched, so the user sees the newly
            // filtered products.
            mDrawerLayout.closeDrawer(Gravity.END);

            // Only a real category is logged; choosing "all" sends no browse event.
            if (category != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put(getString(R.string.category_name), category.getCategory_name() + getString(R.string.hashTag) + getString(R.string.cate)+ getString(R.string.hashTag)+mSelectedCategoryId);
                MobclickAgent.onEvent(getActivity(), getString(R.string.category_browse), map);
            }
        }
    }

    /**
     * Receives data changes from the operator. A category change rebuilds mCategoryList in the
     * same order as onStart and redraws the drawer; a product change redraws the product list,
     * including the footer row.
     */
    private DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onCategorySetChanged() {
            mCategoryList.clear();
            for (int i = 0; i < mDataOperator.getHorizontalCategory().size(); ++i) {
                Category category = mDataOperator.getHorizontalCategory().get(i);
                mCategoryList.add(category);
            }
            for (int i = 0; i < mDataOperator.getGeneralCategory().size(); ++i) {
                Category category = mDataOperator.getGeneralCategory().get(i);
                mCategoryList.add(category);
            }
            mCategoryAdapter.notifyDataSetChanged();
        }

        @Override
        public void onProductListChanged() {
            mProductAdapter.notifyDataSetChanged();
        }
    };

    private DataClient mDataClient = new DataClient() {
        @Override
        public void onListProductResult(boolean result, int listCount, int errorCode) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mProductRecyclerView.setVisibility(View.VISIBLE);
            if (result) {
                mLoadMoreTextView.setText(listCount > 0 ? R.string.load_more : R.string.no_more);
            } else {
                Toast.makeText(getActivity(), "获取列表失败(" + errorCode+")", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
