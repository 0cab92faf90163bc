/*
 * Shows a product's header image pager, a summary row and its full list of comments in one
 * RecyclerView. onCreate reads a product id from the launching intent and asks the DataOperator
 * for the product detail. The DataClient callback stores the product, builds the page indicators,
 * refreshes both the pager and the list, and only then requests the comments; the comment callback
 * replaces mComments and refreshes the list again. The adapter places every row at a fixed offset
 * around mComments, so the row count and all positions depend on that shared list. Page start and
 * end and resume and pause are also reported to Umeng analytics.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellavo.data.Comment;
import com.sellavo.data.Image;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.sellavo.widget.AutoPageController;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class ProductMoreCommentActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private ProductDetailAdapter mAdapter;

    /**
     * Null until the product-detail callback succeeds; the pager count and the goods row check it
     * before use.
     */
    private Product mProduct;
    /**
     * Header layout holding the image pager and indicator panel, taken out of the activity layout
     * and reused as list row 0.
     */
    private View mHeadView;
    private RelativeLayout mRelativeLayout;
    private ProgressBar mProgressBar;


    private View mProductInfoView;

    private LinearLayout mAdvertisementPageIndicatorPanel;
    private ViewPager mViewPager;


    private DataOperator mDataOperator;

    /**
     * Shared by the adapter and the comment callback; its size sets the row count and every
     * position after the title row.
     */
    private List<Comment> mComments = new ArrayList<Comment>();


    private static final int REQUEST_CODE_CONSULT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_more_comment);

        PushAgent.getInstance(this).onAppStart();

        initActionBar();

        mRelativeLayout = (RelativeLayout) findViewById(R.id.product_detail_rl);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Show the content after a short progress display
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs on the main thread one second after onCreate, whether or not the product or
                // comments have arrived yet.
                mProgressBar.setVisibility(View.GONE);
                mRelativeLayout.setVisibility(View.VISIBLE);
            }
        }, 1000);

        mHeadView = findViewById(R.id.header_view_fr);
        // A view that still has a parent can't be added to another ViewGroup, so the header is
        // detached here before the adapter hands it to the RecyclerView as the head row.
        ViewGroup parent = (ViewGroup) mHeadView.getParent();
        parent.removeView(mHeadView);

        // Looks up views inside mHeadView, so it must run after the header is found above.
        initAdvertisementPanel();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_goods_desc);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new ProductDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mDataOperator = DataManager.instance(this).obtainOperator();
        // The client is set before productDetail so the result callback has a receiver.
        mDataOperator.setDataClient(mDataClient);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getLong returns 0 when the key is missing.
        long product_remote_id = bundle.getLong(getString(R.string.remote_id_key));

        // Starts the chain in which the detail result triggers the comment request; see
        // mDataClient.
        mDataOperator.productDetail(product_remote_id);


    }


    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.ProductMoreCommentActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ProductMoreCommentActivity));
        MobclickAgent.onPause(this);
    }


    @Override
    public void onDestroy() {
        // Releases the operator obtained in onCreate before the activity is torn down.
        mDataOperator.release();
        super.onDestroy();
    }

    /**
     * Replaces the bar with a custom view titled from the comment string, whose back image
     * finishes the activity; returns false and changes nothing when there is no support action
     * bar.
     */
    private boolean initActionBar() {
        boolean ret = true;
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            ret = false;
        } else {

            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(R.layout.view_actionbar);

            TextView textViewTitle = (TextView) ab.getCustomView().findViewById(R.id.text_view_title);
            textViewTitle.setText(getString(R.string.comment));

            ImageView imageViewActionBarBack = (ImageView)
                    ab.getCustomView().findViewById(R.id.image_view_back);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    finish();
                }
            });
        }
        return ret;
    }

    private void initAdvertisementPanel() {
        mAdvertisementPageIndicatorPanel = (LinearLayout) mHeadView.findViewById(
                R.id.goods_desc_header_ll);
        mViewPager = (ViewPager) mHeadView.findViewById(R.id.goods_desc_header_vp);

        // Not stored in a field; its page count stays 0 until mProduct is set and the pager
        // adapter is notified in the detail callback.
        new AdvertisementController(mViewPager);
    }


    /**
     * Adapter position of the comment title row: head at 0, goods at 1, title at 2.
     */
    private int getCommentTitleViewAdapterPosition() {
        return 1 + 1;
    }

    /**
     * Position right after the last comment; with 2 comments, 2 + 1 + 2 = 5, the same position the
     * adapter gives the footer row.
     */
    private int getConsultTitleViewAdapterPosition() {

        return getCommentTitleViewAdapterPosition() + 1 + mComments.size();
    }

    /**
     * Holder for all five row types; the constructor looks up child views only for goods,
     * comment-title and comment rows, so the fields for other types stay null.
     */
    public class ProductDetailViewHolder extends RecyclerView.ViewHolder {


        static final int VIEW_TYPE_HEAD = 0;
        static final int VIEW_TYPE_GOODS = 1;
        static final int VIEW_TYPE_COMMENT_TITLE = 2;
        static final int VIEW_TYPE_COMMENT_CONTENT = 3;
        static final int VIEW_TYPE_FOOTER = 4;


        TextView nameTextView;
        TextView priceTextView;
        ImageView collectImageView;
        ImageView likeImageView;
        TextView descriptionTextView;
        TextView textViewCommentValue;

        View emptyView;
        TextView textViewComment;

        RatingBar ratingBar;
        TextView userNameTextView;
        TextView contentTextView;
        TextView textViewScore;

        TextView textViewLoadMore;

        TextView originTextView;

        ProductDetailViewHolder(View view, int viewType) {
            super(view);
            if (viewType == VIEW_TYPE_GOODS) {
                nameTextView = (TextView) view.findViewById(R.id.text_view_goods_desc_name);
                priceTextView = (TextView) view.findViewById(R.id.text_view_goods_desc_price_tv);
                collectImageView = (ImageView) view.findViewById(
                        R.id.image_view_goods_desc_collect_iv);
                likeImageView = (ImageView) view.findViewById(R.id.image_view_goods_desc_like_iv);
                descriptionTextView = (TextView) view.findViewById(R.id.text_view_goods_desc_detail);
                textViewCommentValue = (TextView) view.findViewById(R.id.text_view_goods_desc_comment_value);
            } else if (viewType == VIEW_TYPE_COMMENT_TITLE) {
                emptyView = view.findViewById(R.id.text_view_no_any_comment);
                // Hidden at creation; onBindViewHolder shows it only when there are no comments.
                emptyView.setVisibility(View.GONE);
                textViewComment = (TextView) view.findViewById(R.id.text_view_consult_title);
            }else if(viewType == VIEW_TYPE_COMMENT_CONTENT){
                ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
                userNameTextView = (TextView) view.findViewById(R.id.text_view_user_name_value);
                contentTextView = (TextView) view.findViewById(R.id.text_view_content_value);
                textViewScore = (TextView) view.findViewById(R.id.text_view_score_value);
                textViewLoadMore = (TextView) view.findViewById(R.id.text_view_more);
            }
        }


    }

    private class AdvertisementController extends AutoPageController {

        AdvertisementController(ViewPager viewPager) {
            super(viewPager);
        }

        @Override
        public int getPageCount() {
            // Zero before the product detail arrives, so the pager starts empty.
            return (mProduct == null) ? 0 : mProduct.imageList.size();
        }

        @Override
        public View getView(View convertView, int position) {
            // convertView is a page the controller hands back for reuse, or null when a new one is
            // needed.
            ImageView imageView = (ImageView) convertView;

            if (imageView == null) {
                imageView = new ImageView(ProductMoreCommentActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            if (mProduct != null && mProduct.imageList.size() != 0) {
                Image image = mProduct.imageList.get(position);
                // Stops any load still pending on a reused view before it is given the image for
                // this position.
                mDataOperator.cancelLoadingImageView(imageView);
                mDataOperator.loadImage(imageView, image, R.drawable.ic_action_search, 0);

            }



            return imageView;
        }

        @Override
        public void onPageSelected(int position) {
            // Uses getCurrentPage() from the controller rather than position; the indicator child
            // with that index is selected and all others are cleared.
            int currentPage = getCurrentPage();
            for (int i = 0; i < mAdvertisementPageIndicatorPanel.getChildCount(); i++) {
                mAdvertisementPageIndicatorPanel.getChildAt(i).setSelected(currentPage == i);
            }
        }
    }


    private class ProductDetailAdapter extends RecyclerView.Adapter<ProductDetailViewHolder> {

        /**
         * Maps a position to its row by walking the fixed layout: 0 head, 1 goods, 2 comment
         * title, then one row per comment, then the footer. With 2 comments, positions 3 and 4
         * give comments 0 and 1 (position - 3), 5 gives the footer, and any position outside 0..5
         * throws.
         */
        public ItemHolder getItemHolder(int position) {
            int index = 0;
            ItemHolder holder = new ItemHolder();

            if (position == index) {
                holder.type = ProductDetailViewHolder.VIEW_TYPE_HEAD;
            } else if (position == ++index) {
                holder.type = ProductDetailViewHolder.VIEW_TYPE_GOODS;
            } else if (position == ++index) {
                holder.type = ProductDetailViewHolder.VIEW_TYPE_COMMENT_TITLE;
            } else if (position < ++index + mComments.size()) {
                holder.type = ProductDetailViewHolder.VIEW_TYPE_COMMENT_CONTENT;
                holder.object = mComments.get(position - index);
            } else if (position == index + mComments.size()) {
                holder.type = ProductDetailViewHolder.VIEW_TYPE_FOOTER;
            } else {
                throw new IllegalArgumentException();
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Derived from mComments on every call, so the types follow the list as soon as it
            // changes.
            ItemHolder holder = getItemHolder(position);
            return holder.type;
        }

        @Override
        public ProductDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ProductDetailViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(ProductMoreCommentActivity.this);

            if (viewType == ProductDetailViewHolder.VIEW_TYPE_HEAD) {
                // Reuses the one header view detached in onCreate instead of inflating a new one.
                holder = new ProductDetailViewHolder(mHeadView, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_GOODS) {
                // mProductInfoView keeps the most recently inflated goods view.
                mProductInfoView = inflater.inflate(
                        R.layout.view_more_comment_product_detail, parent, false);
                holder = new ProductDetailViewHolder(mProductInfoView, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_COMMENT_TITLE) {
                View view = inflater.inflate(
                        R.layout.view_product_detail_comment_title, parent, false);
                holder = new ProductDetailViewHolder(view, viewType);
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_COMMENT_CONTENT) {
                View view = inflater.inflate(
                        R.layout.view_product_detail_comment_item, parent, false);
                holder = new ProductDetailViewHolder(view, viewType);
            } else {
                View view = inflater.inflate(
                        R.layout.view_more_comment_footer_item, parent, false);
                holder = new ProductDetailViewHolder(view, viewType);
            }

            return holder;
        }


        @Override
        public void onBindViewHolder(ProductDetailViewHolder holder, int position) {
            // Head and footer rows get nothing bound here; head content comes from the pager
            // controller.
            int viewType = getItemViewType(position);

            if (viewType == ProductDetailViewHolder.VIEW_TYPE_GOODS) {

                if (mProduct != null) {
                    // Html.fromHtml renders any markup in the name instead of showing it as raw
                    // text.
                    holder.nameTextView.setText(Html.fromHtml(mProduct.getProductName()));

                    String price = String.valueOf(mProduct.getRetailPrice());
                    String unit = mProduct.getUnit();
                    // Price and unit are joined with no separator, e.g. a price string "12.5" and
                    // unit "kg" give "12.5kg".
                    holder.priceTextView.setText(price + unit);
                    // Count of comments loaded so far; 0 until the comment callback fills
                    // mComments.
                    holder.textViewCommentValue.setText(String.valueOf(mComments.size()));
                }

            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_COMMENT_TITLE) {
                holder.emptyView.setVisibility(
                        mComments.size() > 0 ? View.GONE : View.VISIBLE);
                holder.textViewComment.setText(getString(R.string.all_comment));
            } else if (viewType == ProductDetailViewHolder.VIEW_TYPE_COMMENT_CONTENT) {
                // Looks the row up again to get its Comment, where position - 3 indexes mComments.
                ItemHolder itemHolder = getItemHolder(position);
                Comment comment = (Comment) itemHolder.object;

                holder.ratingBar.setRating(Float.valueOf(comment.star));
                // Mask characters 3 to 7 of the user name; a shorter name keeps its first 3
                String maskedUserName = comment.userName.substring(
                        0,Math.min(3, comment.userName.length())) + "*****"
                        + comment.userName.substring(Math.min(8, comment.userName.length()));
                // Example: "abcdefghij" gives "abc*****ij"; "abcde" gives "abc*****", since
                // substring(5) is empty.
                holder.userNameTextView.setText(maskedUserName);
                holder.contentTextView.setText(comment.content);
                // The star value is joined directly before the score string.
                holder.textViewScore.setText(comment.star + getString(R.string.score));

            }

        }

        @Override
        public int getItemCount() {
            // Head, goods and comment title, one row per comment, then the footer: 4 + n, e.g. 6
            // with two comments, matching getItemHolder's last valid position 3 + n.
            return 1 + 1 + 1 + mComments.size() + 1;
        }
    }

    /**
     * Pairs a row type with its data; object holds the Comment for comment rows and stays null for
     * the rest.
     */
    private class ItemHolder {
        int type;
        Object object;
    }

    private DataClient mDataClient = new DataClient() {



        @Override
        public void onListCommentResult(boolean ok, List<Comment> data, int errorCode) {
            // On failure the previously shown comments stay.
            if (ok) {

                // Clearing before adding replaces the list rather than appending, so a repeated
                // result doesn't duplicate rows.
                mComments.clear();
                mComments.addAll(data);
                // Refreshes both the comment rows and the goods row's comment count.
                mAdapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onListProductDetailResult(boolean ok, Product data, int errorCode) {
            // On failure nothing changes and comments are never requested.
            if (ok) {
                mProduct = data;
                // Adds one wrap-content indicator image per product image to the header's
                // indicator panel; onPageSelected toggles their selected state.
                for (int i = 0; i < mProduct.imageList.size(); i ++) {
                    ImageView image = new ImageView(ProductMoreCommentActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    image.setLayoutParams(params);
                    mAdvertisementPageIndicatorPanel.addView(image);
                    image.setImageResource(R.drawable.ic_img_page_indicator);
                }

                if (mProduct != null && mProduct.imageList.size() != 0) {
                    // Marks the first indicator as the starting page; skipped when the product has
                    // no images.
                    mAdvertisementPageIndicatorPanel.getChildAt(0).setSelected(true);
                }

                // mProduct is already set, so the pager's count now reflects the image list.
                mViewPager.getAdapter().notifyDataSetChanged();
                // The goods row shows the product even if the comments fail.
                mAdapter.notifyDataSetChanged();

                // Comments are requested only after the product is known, since the request takes
                // the product.
                mDataOperator.listComments(mProduct);

            }
        }
    };
}
