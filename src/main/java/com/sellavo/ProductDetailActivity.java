/*
 * Shows one product fetched by its remote id: an image carousel with page dots, a card with price,
 * description and rating, up to three comments and three consults, and a footer, all in one
 * RecyclerView whose first row is the carousel header. Data comes through a DataOperator whose
 * results arrive on the mDataClient callbacks, which fill mProduct, mComments and mConsults and
 * then refresh the adapter and the pager. ProductDetailAdapter maps each position to a row type
 * through getItemHolder, and ProductDetailViewHolder binds the views and click handlers for that
 * type. A dialog with minus and plus buttons sets a quantity before the product is added to the
 * shopping cart.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavo.data.Comment;
import com.sellavo.data.Consult;
import com.sellavo.data.Image;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.sellavo.widget.AutoPageController;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends AppCompatActivity {
    /**
     * Request code shared by both places that open ConsultActivity; onActivityResult reloads the
     * consult list when that screen returns RESULT_OK.
     */
    private static final int REQUEST_CODE_CONSULT = 1;

    private Product mProduct;
    private LinearLayout mAdvertisementPageIndicatorPanel;
    private ViewPager mViewPager;
    private RelativeLayout mRelativeLayout;
    private ProgressBar mProgressBar;
    private List<Product> mProductList = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private ProductDetailAdapter mAdapter;
    private View mHeadView, mProductInfoView;
    /**
     * Hold the full lists from the last successful load, while the adapter shows at most the first
     * three of each. The adapter computes its row positions from these sizes, so a list must be
     * replaced before notifyDataSetChanged is called.
     */
    private List<Comment> mComments = new ArrayList<>();
    private List<Consult> mConsults = new ArrayList<>();

    private TextView mTextViewAddShoppingCar, mTextViewHealthySchoolBtn;
    private TextView mTextViewShoppingCar, mTextViewCategory;

    private DataOperator mDataOperator;
    /**
     * Pairs a row's view type with the comment or consult it shows; object stays null for rows
     * that carry no list item. getItemHolder builds a fresh one on each call.
     */
    private class ItemHolder {
        int type;
        Object object;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        PushAgent.getInstance(this).onAppStart();
        initActionBar();

        mTextViewAddShoppingCar = (TextView) findViewById(R.id.text_view_add_car);
        mTextViewHealthySchoolBtn = (TextView) findViewById(R.id.text_view_school);
        mTextViewShoppingCar = (TextView) findViewById(R.id.text_view_car);
        mTextViewCategory = (TextView) findViewById(R.id.text_view_category);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.product_detail_rl);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mHeadView = findViewById(R.id.header_view_fr);
        // The header view is detached from its layout parent so the adapter can hand it to the
        // head row; a view that still has a parent cannot be added to the RecyclerView.
        ViewGroup viewGroup = (ViewGroup)mHeadView.getParent();
        viewGroup.removeView(mHeadView);
        // Binds the indicator panel and the pager inside the detached header. The pager shows zero
        // pages until mProduct is set, because getPageCount reads it.
        initAdvertisementPanel();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_goods_desc);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set while both lists are empty, so until results arrive it lays out five
        // rows: head, product card, comment title, consult title and footer.
        mAdapter = new ProductDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mDataOperator = DataManager.instance(this).obtainOperator();
        // The client must be attached before the first request so its result is delivered. The
        // loads run as a chain: product detail, then comments, then consults. Only the consult
        // result hides the progress bar and reveals the content; a failed step tells the user, and
        // a product that loaded is shown without the lists that failed.
        mDataOperator.setDataClient(mDataClient);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getLong yields 0 when the key is absent, so a caller that omits the id requests
        // product 0.
        long product_remote_id = bundle.getLong(getString(R.string.remote_id_key));
        mDataOperator.productDetail(product_remote_id);

        initClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing opens here and closes in onPause under the same page name, so each visible
        // stretch of this screen is reported as one page view.
        MobclickAgent.onPageStart(getString(R.string.ProductDetailActivity));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ProductDetailActivity));
    }

    @Override
    public void onDestroy() {
        // The operator obtained in onCreate is released here, pairing the obtainOperator call with
        // one release.
        mDataOperator.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A consult posted from ConsultActivity is picked up by reloading only the consults; the
        // result runs through onListConsultResult, which refreshes the list.
        if (requestCode == REQUEST_CODE_CONSULT && resultCode == RESULT_OK) {
            mDataOperator.listConsult(mProduct);
        }
    }

    /**
     * Replaces the default bar with a custom view that has a title, a back arrow that finishes the
     * activity, and a hidden profile icon. When the theme provides no support action bar it
     * changes nothing and returns false.
     */
    private boolean initActionBar() {
        boolean hasActionBar = true;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            hasActionBar = false;
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.view_actionbar);

            TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
            textViewTitle.setText(getString(R.string.product_detail_title));

            ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageView imageViewMineInfo = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_title_mine);
            imageViewMineInfo.setVisibility(View.GONE);
        }
        return hasActionBar;
    }

    private void initClick() {
        mTextViewAddShoppingCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to the cart needs a logged-in user; otherwise the login screen opens and
                // no dialog is shown. The analytics event below is recorded in both cases.
                if (mDataOperator.hasLogin()) {
                    clickButtonAddShoppingCar();
                } else {
                    Intent intent = new Intent(ProductDetailActivity.this, UserLoginActivity.class);
                    startActivity(intent);
                }

                MobclickAgent.onEvent(ProductDetailActivity.this, getString(R.string.product_detail_add));
            }
        });

        mTextViewHealthySchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish to reach the caller. finish does not end
                // this method, so the event below is still logged.
                setResult(RESULT_OK);
                finish();

                MobclickAgent.onEvent(ProductDetailActivity.this, getString(R.string.product_detail_school));
            }
        });

        mTextViewShoppingCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
                // the cart exit apart from the other exits.
                setResult(-2);
                finish();

                MobclickAgent.onEvent(ProductDetailActivity.this, getString(R.string.product_detail_car));
            }
        });

        mTextViewCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so the caller receives RESULT_CANCELED.
                finish();
                MobclickAgent.onEvent(ProductDetailActivity.this, getString(R.string.product_detail_car));
            }
        });
    }

    /**
     * Needs mProduct to be loaded, since every field of the dialog reads it. The quantity text is
     * the only state shared by the minus, plus and confirm buttons, and each of them re-reads it
     * on click.
     */
    private void clickButtonAddShoppingCar() {
        final View view = LayoutInflater.from(this).inflate(R.layout.view_add_shoppingcar_alert_dialog,
                null);
        // The dialog is shown empty first, and then its window content is replaced with the
        // inflated layout, so the builder's own title and buttons are not used.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .show();
        dialog.getWindow().setContentView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_alert_dialog);
        mDataOperator.loadImage(imageView, mProduct.getImage(), R.drawable.ic_search, 0);

        TextView textViewName = (TextView) view.findViewById(R.id.text_view_product_name_value);
        textViewName.setText(mProduct.getProductName());

        TextView textViewPrice = (TextView) view.findViewById(R.id.text_view_product_price_value);
        // The price string is parsed and printed with two decimals, so "12.5" becomes "12.50",
        // followed by the money unit, a slash and the product unit.
        Double d = Double.valueOf(mProduct.getRetailPrice());
        String price = String.format("%1$.2f", d);
        textViewPrice.setText(price + getString(R.string.money_unit) + getString(R.string.slash) + mProduct.getUnit());

        final EditText editTextBuyCount = (EditText) view.findViewById(R.id.edit_text_buy_count);
        float lowBuy = Float.valueOf(mProduct.getLowBuy());
        // The minimum purchase arrives as a decimal string, and casting to long truncates it, so
        // "2.0" and "2.9" both start the field at 2.
        editTextBuyCount.setText(String.valueOf((long)lowBuy));
        editTextBuyCount.setFocusable(true);

        TextView textViewLowBuy = (TextView) view.findViewById(R.id.text_view_low_buy);
        textViewLowBuy.setText(getString(R.string.low_buy) + (long)Float.parseFloat(mProduct.getLowBuy()) + mProduct.getUnit());

        Button buttonReduce = (Button) view.findViewById(R.id.button_reduce);
        buttonReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field takes digits only; an emptied field counts as 0.
                Long count = Long.parseLong("0" + editTextBuyCount.getText().toString());
                Long lowBuy = (long)Float.parseFloat(mProduct.getLowBuy());
                // Never goes below the minimum. With a minimum of 2, a field of 5 becomes 4, a
                // field of 2 stays 2, and an empty field (0) jumps up to 2.
                if (count <= lowBuy) {
                    count = lowBuy;
                } else {
                    count -= 1;
                }

                editTextBuyCount.setText(String.valueOf(count));
            }
        });

        Button buttonAdd = (Button) view.findViewById(R.id.button_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long count = Long.parseLong("0" + editTextBuyCount.getText().toString());
                // Inventory is truncated the same way, and the plus button caps the count at it.
                // With a stock of 10, a field of 9 becomes 10, while 10 or a typed 15 is set to
                // 10.
                Long inventory = (long)Float.parseFloat(mProduct.getInventory());
                if (count >= inventory) {
                    count = inventory;
                } else {
                    count += 1;
                }

                editTextBuyCount.setText(String.valueOf(count));
            }
        });

        final Button buttonOk = (Button) view.findViewById(R.id.button_left);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OrderProduct orderProduct = new OrderProduct();
                orderProduct.product = mProduct;
                orderProduct.username = mDataOperator.getUsername();

                // The confirm step checks only the minimum. A count below it shows a toast and
                // keeps the dialog open; any other count is stored as a string and sent to the
                // cart, and the outcome arrives in onAddShoppingCarResult.
                Long quantity = Long.parseLong("0" + editTextBuyCount.getText().toString());

                if (quantity < (long)Float.parseFloat(orderProduct.product.getLowBuy())) {
                    Toast.makeText(ProductDetailActivity.this,
                            getString(R.string.under_low_buy),
                            Toast.LENGTH_LONG).show();
                } else {
                    orderProduct.quantity = String.valueOf(quantity);
                    mDataOperator.addShoppingCart(orderProduct);
                    dialog.cancel();
                }
            }
        });

        // Clearing these window flags lets the buy-count field in the replaced content take focus
        // and receive the soft keyboard, which the next line asks to show.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Returns the constant 2, which equals the comment title's fixed adapter position because the
     * head and the product card always come first.
     */
    private int getCommentTitleViewAdapterPosition() {
        return ProductDetailViewHolder.VIEW_TYPE_COMMENT_TITLE;
    }

    private int getConsultTitleViewAdapterPosition() {
        return getCommentTitleViewAdapterPosition() + 1 + mComments.size();
    }

    private DataClient mDataClient = new DataClient() {
        // Second link of the load chain. On success the comments replace the old list and the
        // consults are requested next; on failure the consult request is skipped and the failure
        // path of onListConsultResult shows the error code and reveals the content.
        @Override
        public void onListCommentResult(boolean ok, List<Comment> commentList, int errorCode) {
            if (ok) {
                mComments.clear();
                mComments.addAll(commentList);
                mDataOperator.listConsult(mProduct);
            } else {
                onListConsultResult(false, null, errorCode);
            }
        }

        // Last link of the chain, and also the handler for reloads after a consult is posted. On
        // failure mConsults keeps its previous contents; in either case the list is refreshed and
        // the content replaces the spinner.
        @Override
        public void onListConsultResult(boolean ok, List<Consult> consultList, int errorCode) {
            if (ok) {
                mConsults.clear();
                mConsults.addAll(consultList);
            } else {
                Toast.makeText(ProductDetailActivity.this, "失败(" + errorCode + ")", Toast.LENGTH_SHORT).show();
            }
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.VISIBLE);
        }

        // First link of the chain. It adds one dot view per product image to the indicator panel,
        // marks the first dot selected, tells the pager to re-read its page count, and then asks
        // for the comments. On failure the spinner is hidden and the error code is shown, but the
        // content layout is not made visible here and no further load starts.
        @Override
        public void onListProductDetailResult(boolean ok, Product product, int errorCode) {
            if (ok) {
                mProduct = product;

                for(int i = 0; i < mProduct.imageList.size(); i++){
                    ImageView imageView = new ImageView(ProductDetailActivity.this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    mAdvertisementPageIndicatorPanel.addView(imageView);
                    imageView.setImageResource(R.drawable.ic_img_page_indicator);
                }

                //默认选中第一个
                if (mProduct != null && mProduct.imageList.size() != 0) {
                    mAdvertisementPageIndicatorPanel.getChildAt(0).setSelected(true);
                }
                mViewPager.getAdapter().notifyDataSetChanged();

                mDataOperator.listComments(mProduct);
            } else {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ProductDetailActivity.this, "失败(" + errorCode + ")", Toast.LENGTH_SHORT).show();
            }
        }

        // On success the cart list is synced with the server and a success toast appears.
        // errorCode -1 gets its own has_add message, and any other failure shows nothing.
        @Override
        public void onAddShoppingCarResult(boolean ok, int errorCode) {
            if (ok) {
                mDataOperator.updateShoppingCarListOnServer();
                Toast.makeText(ProductDetailActivity.this, getString(R.string.add_shopping_car_success), Toast.LENGTH_LONG).show();
            } else if (errorCode == -1) {
                Toast.makeText(ProductDetailActivity.this, getString(R.string.has_add), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Looks up the pager and the dot panel through mHeadView, because the header is detached at
     * this point and a lookup through the activity would not find them.
     */
    private void initAdvertisementPanel() {
        mAdvertisementPageIndicatorPanel = (LinearLayout) mHeadView.findViewById(R.id.goods_desc_header_ll);
        mViewPager = (ViewPager) mHeadView.findViewById(R.id.goods_desc_header_vp);
        new AdvertisementController(mViewPager);
    }

    /**
     * Supplies the carousel pages: the page count and the page content come from
     * mProduct.imageList, and the dots in the indicator panel follow page changes.
     */
    private class AdvertisementController extends AutoPageController {
        AdvertisementController(ViewPager viewPager) {
            super(viewPager);
        }

        @Override
        public int getPageCount() {
            // Zero pages until the product detail arrives; onListProductDetailResult then notifies
            // the pager so the images appear.
            return mProduct == null ? 0 : mProduct.imageList.size();
        }

        @Override
        public View getView(View convertView, int page) {
            // A non-null convertView is reused as an ImageView. A new view is created with FIT_XY
            // scaling, which stretches the image to fill the page.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ProductDetailActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // 设置轮播图
            if (mProduct != null && mProduct.imageList.size() != 0) {
                // The page number indexes imageList directly, so it relies on the page staying
                // below the count that getPageCount reported.
                Image image = mProduct.imageList.get(page);
                mDataOperator.cancelLoadingImageView(imageView);
                mDataOperator.loadImage(imageView, image, R.drawable.img_floor_advertise, 0);
            }
            return imageView;
        }

        @Override
        public void onPageSelected(int position) {
            // Reads the controller's current page rather than the callback argument and selects
            // only the dot at that index, so dot i must belong to image i, in the order the dots
            // were added in onListProductDetailResult.
            final int page = getCurrentPage();
            for (int i = 0; i < mAdvertisementPageIndicatorPanel.getChildCount(); i++) {
                mAdvertisementPageIndicatorPanel.getChildAt(i).setSelected(page == i);
            }
        }
    }

    /**
     * Row order: head, product card, comment title, up to three comments, a comment load-more row
     * only when there are more than three comments, consult title, up to three consults, a consult
     * load-more row when there is at least one consult, and the footer.
     */
    private class ProductDetailAdapter extends RecyclerView.Adapter<ProductDetailViewHolder> {
        /**
         * Computes the row type from the position alone by walking that order, and the offsets of
         * later rows grow by one for each load-more row present. A position past the footer throws
         * IllegalArgumentException, so it may only be called with positions below getItemCount.
         */
        public ItemHolder getItemHolder(int position) {
            ItemHolder itemHolder = new ItemHolder();

            // topMargin is a fixed base offset of 0 that is added to every position comparison.
            int topMargin = 0;
            if (position == topMargin) {
                itemHolder.type = ProductDetailViewHolder.VIEW_TYPE_HEAD;
            } else if (position == (topMargin + 1)) {
                itemHolder.type = ProductDetailViewHolder.VIEW_TYPE_GOODS;
            } else if (position == (topMargin + 2)) {
                itemHolder.type = ProductDetailViewHolder.VIEW_TYPE_COMMENT_TITLE;
            } else {
                // Only the first three comments get rows, so itemCount is the number shown, not
                // the list size.
                int itemCount = (mComments.size() > 3) ? 3 : mComments.size();

                if (position < (topMargin + 3 + itemCount)) {
                    //评论
                    itemHolder.type = ProductDetailViewHolder.VIEW_TYPE_COMMENT_CONTENT;
                    // Comment rows start at position 3, so position 4 shows mComments.get(1).
                    itemHolder.object = mComments.get(position - (topMargin + 3));
                } else if (mComments.size() > 3 && position == (topMargin + 3 + itemCount)) {
                    itemHolder.type = ProductDetailViewHolder.VIEW_TYPE_COMMENT_LOAD_MORE;
                } else if (position == (mComments.size() > 3 ?
                        (topMargin + 3 + itemCount + 1) : (topMargin + 3 + itemCount))) {
                    // The consult title follows the last comment row, or the load-more row when
                    // there is one. With 5 comments it sits at position 7; with no comments it
                    // sits at 3.
                    itemHolder.type = ProductDetailViewHolder.VIEW_TYPE_CONSULT_TITLE;
                } else {
                    // The consult offsets below use 5 instead of 4 when the comment load-more row
                    // exists, to count that extra row.
                    int itemCountConsult = (mConsults.size() > 3) ? 3 : mConsults.size();

                    if (position < (mComments.size() > 3 ?
                            topMargin + 5 + itemCount + itemCountConsult
                            : topMargin + 4 + itemCount + itemCountConsult)) {
                        //咨询
                        itemHolder.type = ProductDetailViewHolder.VIEW_TYPE_CONSULT_CONTENT;
                        // With 5 comments and 2 consults, the consult rows are positions 8 and 9,
                        // and position 8 maps to mConsults.get(0).
                        itemHolder.object = mConsults.get(position - (mComments.size() > 3 ?
                                topMargin + 5 + itemCount
                                : topMargin + 4 + itemCount));
                    } else if (mConsults.size() > 0 && position == (mComments.size() > 3 ?
                            topMargin + 5 + itemCount + itemCountConsult
                            : topMargin + 4 + itemCount + itemCountConsult)) {
                        // The consult load-more row appears whenever there is at least one
                        // consult, even with three or fewer, and onBindViewHolder hides its more
                        // link in that case. In the 5-comment, 2-consult example it is position
                        // 10.
                        itemHolder.type = ProductDetailViewHolder.VIEW_TYPE_CONSULT_LOAD_MORE;
                    } else if (position == ((mComments.size() > 3 && mConsults.size() > 0) ?
                            topMargin + 5 + itemCount + itemCountConsult + 1
                            : ((mComments.size() > 3 || mConsults.size() > 0) ?
                            topMargin + 5 + itemCount + itemCountConsult
                            : topMargin + 4 + itemCount + itemCountConsult
                    ))) {
                        // The footer is last: position 11 in the 5-comment, 2-consult example, and
                        // position 4 when both lists are empty.
                        itemHolder.type = ProductDetailViewHolder.VIEW_TYPE_FOOTER;
                    } else {
                        throw new IllegalArgumentException();
                    }
                }
            }
            return itemHolder;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemHolder(position).type;
        }

        /**
         * Each view type gets its own layout, and any type not matched here falls through to the
         * footer layout.
         */
        @Override
        public ProductDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(ProductDetailActivity.this);

            ProductDetailViewHolder holder;
            if (viewType == ProductDetailViewHolder.VIEW_TYPE_HEAD) {
                // The head row wraps the single mHeadView instance instead of inflating a new
                // view, which works because only one head row exists.
                holder = new ProductDetailViewHolder(mHeadView, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_GOODS) {
                // mProductInfoView keeps the most recently inflated product card.
                mProductInfoView = inflater.inflate(R.layout.view_product_detail_product_item, viewGroup, false);
                holder = new ProductDetailViewHolder(mProductInfoView, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_COMMENT_TITLE) {
                View view = inflater.inflate(R.layout.view_product_detail_comment_title,
                        viewGroup, false);
                holder = new ProductDetailViewHolder(view, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_COMMENT_CONTENT) {
                View view = inflater.inflate(R.layout.view_product_detail_comment_item,
                        viewGroup, false);
                holder = new ProductDetailViewHolder(view, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_CONSULT_TITLE) {
                View view = inflater.inflate(R.layout.view_product_detail_consult_title,
                        viewGroup, false);
                holder = new ProductDetailViewHolder(view, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_CONSULT_CONTENT) {
                View view = inflater.inflate(R.layout.view_product_detail_consult_item,
                        viewGroup, false);
                holder = new ProductDetailViewHolder(view, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_COMMENT_LOAD_MORE) {
                View view = inflater.inflate(R.layout.view_product_detail_comment_load_item,
                        viewGroup, false);
                holder = new ProductDetailViewHolder(view, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_CONSULT_LOAD_MORE) {
                View view = inflater.inflate(R.layout.view_product_detail_consult_load_item,
                        viewGroup, false);
                holder = new ProductDetailViewHolder(view, viewType);
            } else {
                View view = inflater.inflate(R.layout.view_product_detail_footer_item,
                        viewGroup, false);
                holder = new ProductDetailViewHolder(view, viewType);
            }

            return holder;
        }

        /**
         * Binding re-derives the type, and for content rows the list item, through getItemHolder.
         * Head, footer and comment load-more rows get no binding here.
         */
        @Override
        public void onBindViewHolder(ProductDetailViewHolder holder, int position) {
            int type = getItemViewType(position);

            if (type == ProductDetailViewHolder.VIEW_TYPE_GOODS) {
                // Until the product detail arrives, the card is left as inflated; the
                // notifyDataSetChanged that follows the consult load rebinds it with data.
                if (mProduct != null) {
                    holder.textViewName.setText(Html.fromHtml(mProduct.getProductName()));

                    //保留两位小数点
                    Double d = Double.valueOf(mProduct.getRetailPrice());
                    String price = String.format("%1$.2f", d);
                    String unit = mProduct.getUnit();
                    holder.textViewPrice.setText(price + getString(R.string.money_unit) + getString(R.string.slash) + unit);
                    holder.textViewDescription.setText(Html.fromHtml(mProduct.getDescription()));
                    holder.textViewCommentValue.setText(mProduct.commentTotal);

                    // averageStar is a string parsed to a float, so "4.5" sets the rating bar to
                    // 4.5.
                    holder.ratingBar.setRating(Float.valueOf(mProduct.averageStar));
                }
            } else if (type == ProductDetailViewHolder.VIEW_TYPE_COMMENT_TITLE) {
                // The no-comment hint and the separator line never show together: the hint shows
                // only for an empty list and the line only for a non-empty one.
                holder.emptyView.setVisibility(mComments.size() > 0 ? View.GONE : View.VISIBLE);
                holder.frameLayoutLine.setVisibility(mComments.size() > 0 ? View.VISIBLE : View.GONE);
            } else if (type == ProductDetailViewHolder.VIEW_TYPE_CONSULT_TITLE) {
                holder.emptyView.setVisibility(mConsults.size() > 0 ? View.GONE : View.VISIBLE);
                holder.frameLayoutLine.setVisibility(mConsults.size() > 0 ? View.VISIBLE : View.GONE);
                // The consult title's top line depends on the comments, so a divider is drawn only
                // when comment rows sit above it.
                holder.frameLayoutHeadLine.setVisibility(mComments.size() > 0 ? View.VISIBLE : View.GONE);
            } else if (type == ProductDetailViewHolder.VIEW_TYPE_CONSULT_CONTENT) {
                final ItemHolder itemHolder = getItemHolder(position);
                final Consult consult = (Consult) itemHolder.object;

                // The asker label shows the logged-in user's name rather than a name taken from
                // the consult, followed by a full-width colon.
                holder.textViewIssueUserName.setText(mDataOperator.getUsername() + "：");
                holder.issueTextView.setText(consult.issue);
                // A null or empty reply shows the no_reply_yet text instead.
                if (consult.reply == null || consult.reply.equals("")) {
                    holder.replyTextView.setText(R.string.no_reply_yet);
                } else {
                    holder.replyTextView.setText(consult.reply);
                }
            } else if (type == ProductDetailViewHolder.VIEW_TYPE_CONSULT_LOAD_MORE) {
                // The row exists with one or more consults, but its more link shows only when
                // there are more than three, since up to three are already listed.
                if (mConsults.size() > 3) {
                    holder.textViewLoadMore.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewLoadMore.setVisibility(View.GONE);
                }
            } else if (type == ProductDetailViewHolder.VIEW_TYPE_COMMENT_CONTENT) {
                final ItemHolder itemHolder = getItemHolder(position);
                final Comment comment = (Comment) itemHolder.object;

                // star is a string that drives both the rating bar and the score text, so "4" sets
                // the rating to 4 and shows "4" followed by the score suffix.
                holder.ratingBar.setRating(Float.valueOf(comment.star));

                // Keeps the first 3 characters, inserts five asterisks, then keeps everything from
                // index 8 on. For example "13812345678" becomes "138*****678", and a shorter name
                // such as "admin" becomes "adm*****".
                String maskedName = comment.userName.substring(0, Math.min(3, comment.userName.length()))
                        + "*****"
                        + comment.userName.substring(Math.min(8, comment.userName.length()));
                holder.userNameTextView.setText(maskedName);
                holder.contentTextView.setText(comment.content);

                holder.textViewScore.setText(comment.star + getString(R.string.score));
            }
        }

        /**
         * Must agree with getItemHolder. With 5 comments and 2 consults this is 3 fixed rows + 3
         * comments + 1 load-more + the consult title + 2 consults + 1 load-more + the footer = 12;
         * with both lists empty it is 5.
         */
        @Override
        public int getItemCount() {
            int itemCount = (mComments.size() > 3) ? 3 : mComments.size();
            int itemCountConsult = (mConsults.size() > 3) ? 3 : mConsults.size();
            return 1 + 1 + 1 + itemCount + ((mComments.size() > 3) ? 1 : 0) + 1 + itemCountConsult + ((mConsults.size() > 0) ? 1 : 0) + 1;
        }
    }

    /**
     * Holds the views for one row type. The constructor fills only the fields that type uses and
     * leaves the rest null, so binding must touch only the fields of the matching type.
     */
    public class ProductDetailViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row type ids returned by getItemViewType; VIEW_TYPE_COMMENT_TITLE also equals the
         * comment title's position.
         */
        static final int VIEW_TYPE_HEAD = 0;
        static final int VIEW_TYPE_GOODS = 1;
        static final int VIEW_TYPE_COMMENT_TITLE = 2;
        static final int VIEW_TYPE_COMMENT_CONTENT = 3;
        static final int VIEW_TYPE_CONSULT_TITLE = 4;
        static final int VIEW_TYPE_CONSULT_CONTENT = 5;
        static final int VIEW_TYPE_FOOTER = 6;
        static final int VIEW_TYPE_COMMENT_LOAD_MORE = 7;
        static final int VIEW_TYPE_CONSULT_LOAD_MORE = 8;

        TextView originTextView;

        TextView textViewName, textViewDashed, textViewPrice, textViewDescription;
        ImageView imageViewCollect, imageViewLike;
        RatingBar ratingBar;
        FrameLayout frameLayoutHeadLine, frameLayoutLine;
        TextView userNameTextView, contentTextView, textViewScore;
        TextView issueTextView, replyTextView, textViewIssueUserName, textViewCommentValue;
        View emptyView;

        TextView textViewLoadMore;
        TextView textViewConsult;

        ProductDetailViewHolder(View view, int viewType) {
            super(view);

            if (viewType == ProductDetailViewHolder.VIEW_TYPE_GOODS) {
                textViewName = (TextView) view.findViewById(R.id.text_view_goods_desc_name);
                textViewPrice = (TextView) view.findViewById(R.id.text_view_goods_desc_price_tv);
                imageViewCollect = (ImageView) view.findViewById(R.id.image_view_goods_desc_collect_iv);
                // These click handlers read mProduct when clicked, not when the row is built, so
                // they use whatever product is loaded at that time.
                imageViewCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDataOperator.addCollect(mProduct);
                    }
                });
                imageViewLike = (ImageView) view.findViewById(R.id.image_view_goods_desc_like_iv);
                textViewDescription = (TextView) view.findViewById(R.id.text_view_goods_desc_detail);
                textViewCommentValue = (TextView) view.findViewById(R.id.text_view_goods_desc_comment_value);
                ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            } else if (viewType == VIEW_TYPE_CONSULT_TITLE) {
                // The no-consult hint starts hidden and also acts as a button that opens
                // ConsultActivity for this product, with the result coming back under
                // REQUEST_CODE_CONSULT.
                emptyView = view.findViewById(R.id.text_view_no_any_consult);
                emptyView.setVisibility(View.GONE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ProductDetailActivity.this, ConsultActivity.class);
                        intent.putExtra(ConsultActivity.EXTRA_PRODUCT_ID, mProduct.getRemote_id());
                        startActivityForResult(intent, REQUEST_CODE_CONSULT);

                        MobclickAgent.onEvent(ProductDetailActivity.this,  getString(R.string.product_detail_consult));
                    }
                });

                frameLayoutHeadLine = (FrameLayout) view.findViewById(R.id.product_consult_head_line);
                frameLayoutLine = (FrameLayout) view.findViewById(R.id.product_consult_line);
            } else if (viewType == VIEW_TYPE_COMMENT_TITLE) {
                // The no-comment hint starts hidden, and onBindViewHolder shows it when the list
                // is empty.
                emptyView = view.findViewById(R.id.text_view_no_any_comment);
                emptyView.setVisibility(View.GONE);
                frameLayoutLine = (FrameLayout) view.findViewById(R.id.product_comment_line);
                textViewDashed = (TextView) view.findViewById(R.id.text_view_dashed);
            } else if (viewType == VIEW_TYPE_CONSULT_CONTENT) {
                issueTextView = (TextView) view.findViewById(R.id.text_view_issue);
                replyTextView = (TextView) view.findViewById(R.id.text_view_reply);
                textViewIssueUserName = (TextView) view.findViewById(R.id.text_view_user_name_value);
            } else if (viewType == VIEW_TYPE_COMMENT_CONTENT) {
                ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
                userNameTextView = (TextView) view.findViewById(R.id.text_view_user_name_value);
                contentTextView = (TextView) view.findViewById(R.id.text_view_content_value);
                textViewScore = (TextView) view.findViewById(R.id.text_view_score_value);
            } else if (viewType == VIEW_TYPE_FOOTER) {
                frameLayoutLine = (FrameLayout) view.findViewById(R.id.product_detail_line);
            } else if (viewType == VIEW_TYPE_COMMENT_LOAD_MORE) {
                // Opens the full comment list and passes the product's remote id under the same
                // key this activity reads its own id from.
                textViewLoadMore = (TextView) view.findViewById(R.id.text_view_more);
                textViewLoadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long product_id = mProduct.getRemote_id();

                        Bundle bundle = new Bundle();
                        bundle.putLong(getString(R.string.remote_id_key), product_id);

                        Intent intent = new Intent(ProductDetailActivity.this, ProductMoreCommentActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        MobclickAgent.onEvent(ProductDetailActivity.this,
                                getString(R.string.product_detail_load_more_comment));
                    }
                });
            } else if (viewType == VIEW_TYPE_CONSULT_LOAD_MORE) {
                // This row carries two links: one to post a consult, whose OK result reloads the
                // consults, and one to the full consult list.
                textViewConsult = (TextView) view.findViewById(R.id.text_view_consult);
                textViewConsult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductDetailActivity.this, ConsultActivity.class);
                        intent.putExtra(ConsultActivity.EXTRA_PRODUCT_ID, mProduct.getRemote_id());
                        startActivityForResult(intent, REQUEST_CODE_CONSULT);

                        MobclickAgent.onEvent(ProductDetailActivity.this,
                                getString(R.string.product_detail_consult));
                    }
                });

                textViewLoadMore = (TextView) view.findViewById(R.id.text_view_more);
                textViewLoadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long product_id = mProduct.getRemote_id();

                        Bundle bundle = new Bundle();
                        bundle.putLong(getString(R.string.remote_id_key), product_id);

                        Intent intent = new Intent(ProductDetailActivity.this, ProductMoreConsultActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        MobclickAgent.onEvent(ProductDetailActivity.this,
                                getString(R.string.product_detail_load_more_consult));
                    }
                });
            }
        }
    }
}
