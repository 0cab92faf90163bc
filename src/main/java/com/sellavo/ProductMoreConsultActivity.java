/*
 * Shows one product's image pager and details above the list of consults about that product, all
 * in a single RecyclerView. onCreate sets up the views and the adapter, registers mDataClient with
 * a data operator and asks for the product detail by the remote id passed in the intent. When the
 * detail arrives, the callback stores mProduct, adds one indicator dot per image, refreshes the
 * pager and the list, and only then asks for the consults. The consult callback replaces mConsults
 * and refreshes the list again. The adapter derives every row from mProduct and mConsults, which
 * both start empty.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellavo.data.Consult;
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

public class ProductMoreConsultActivity extends AppCompatActivity {


    private static final int REQUEST_CODE_CONSULT = 1;//咨询


    /**
     * Backing list for the consult rows. Its size sets getItemCount and the row positions, and it
     * is cleared and refilled on each successful consult result.
     */
    private List<Consult> mConsults = new ArrayList<>();

    /**
     * Holds the view most recently inflated for the goods row in onCreateViewHolder.
     */
    private View mProductInfoView;


    private ProgressBar mProgressBar;
    private RelativeLayout mRelativeLayout;
    private RecyclerView mRecyclerView;


    private View mHeadView;
    private LinearLayout mAdvertisementPageIndicatorPanel;
    private ViewPager mViewPager;

    private ProductDetailAdapter mAdapter;


    private DataOperator mDataOperator;


    /**
     * Null until the detail callback sets it. The pager and the goods row check for null, so
     * anything drawn before then shows no pages and an empty goods row.
     */
    private Product mProduct;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_more_comment);

        PushAgent.getInstance(this).onAppStart();

        initActionBar();

        mRelativeLayout = (RelativeLayout)findViewById(R.id.product_detail_rl);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // The spinner is swapped for the content after a fixed 1000 ms, whether or not the product
        // data has arrived by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mRelativeLayout.setVisibility(View.VISIBLE);

            }
        }, 1000);

        mHeadView = findViewById(R.id.header_view_fr);
        // The header is declared in the layout but is removed from its parent so the adapter can
        // use it as the item view of row 0; RecyclerView cannot attach a view that already has a
        // parent.
        ViewGroup vg = (ViewGroup)mHeadView.getParent();
        vg.removeView(mHeadView);

        //initialize the advertisement controller
        initAdvertisementPanel();


        //init the recycle view
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view_goods_desc);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new ProductDetailAdapter();

        mRecyclerView.setAdapter(mAdapter);

        // The operator is released in onDestroy. The client is set before productDetail is called
        // so that the result reaches mDataClient.
        mDataOperator = DataManager.instance(this).obtainOperator();
        mDataOperator.setDataClient(mDataClient);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry an extras bundle. A missing long under this key reads as 0.
        long product_remote_id = bundle.getLong(getString(R.string.remote_id_key));
        // Only the detail is requested here. The consults are requested in
        // onListProductDetailResult, because that request takes the Product.
        mDataOperator.productDetail(product_remote_id);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page start and end are paired in onResume and onPause under the same page name string.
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
    public void onDestroy(){
        // The operator is released before the superclass teardown.
        mDataOperator.release();

        super.onDestroy();
    }





    /**
     * Returns false when the theme gives no support action bar, and then there is no title or back
     * button. Otherwise it installs a custom bar view whose back image finishes the activity.
     */
    private boolean initActionBar(){
        boolean hasActionBar = true;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null){
            hasActionBar = false;
        }
        else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.view_actionbar);

            //set the title text
            TextView textViewTitle = (TextView)actionBar.getCustomView().findViewById(R.id.text_view_title);
            textViewTitle.setText(getString(R.string.consult));

            //set the click back listener
            ImageView imageViewActionBarBack = (ImageView)actionBar.getCustomView().findViewById(R.id.image_view_back);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

        return hasActionBar;
    }

    private void initAdvertisementPanel(){
        mAdvertisementPageIndicatorPanel = (LinearLayout)mHeadView.findViewById(R.id.goods_desc_header_ll);

        mViewPager = (ViewPager)mHeadView.findViewById(R.id.goods_desc_header_vp);

        new AdvertisementController(mViewPager);
    }




    private int getCommentTitleViewAdapterPosition(){
        // Evaluates to 2, the position that getItemHolder gives to the consult title row.
        return 1 + 1;
    }

    private int getConsultTitleViewAdapterPosition(){
        // Counts past the title row and one row per consult. With 3 consults it gives 2 + 1 + 3 =
        // 6.
        return getCommentTitleViewAdapterPosition() + 1 + mConsults.size();
    }



    /**
     * Pages through the product's images in the header pager and keeps the indicator dots in step
     * with the current page.
     */
    private class AdvertisementController extends AutoPageController{

        AdvertisementController(ViewPager viewPager) {
            super(viewPager);
        }

        @Override
        public int getPageCount() {
            // Zero pages until the detail callback has set mProduct.
            return mProduct == null? 0:mProduct.imageList.size();
        }

        @Override
        public View getView(View convertView, int position) {
            // A recycled view is reused. Otherwise a new ImageView is made that stretches the
            // image to fill the page.
            ImageView imageView = (ImageView)convertView;
            if (imageView == null){
                imageView = new ImageView(ProductMoreConsultActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            if (mProduct != null && mProduct.imageList.size() != 0){
                Image image = mProduct.imageList.get(position);
                // Cancels any load still pending on a recycled view, so that an older image
                // request cannot land on this page after the new one.
                mDataOperator.cancelLoadingImageView(imageView);
                mDataOperator.loadImage(imageView,image, R.drawable.ic_action_search, 0);
            }

            return imageView;
        }

        @Override
        public void onPageSelected(int position) {

            // Reads getCurrentPage instead of the position argument. Only the dot whose index
            // equals the current page is marked selected, and all the others are cleared.
            int currentPage = getCurrentPage();

            for (int i=0; i<mAdvertisementPageIndicatorPanel.getChildCount(); i++){

                mAdvertisementPageIndicatorPanel.getChildAt(i).setSelected(currentPage == i);


            }
        }

    }


    /**
     * One holder type serves all five row types. Only the fields for its viewType are looked up,
     * and the rest stay null. Head and footer rows look up no fields.
     */
    public class ProductDetailViewHolder extends RecyclerView.ViewHolder{

        static final int VIEW_TYPE_HEAD = 0;
        static final int VIEW_TYPE_GOODS = 1;
        static final int VIEW_TYPE_CONSULT_TITLE = 2;
        static final int VIEW_TYPE_CONSULT_CONTENT = 3;
        static final int VIEW_TYPE_FOOTER = 4;



        TextView nameTextView;
        TextView priceTextView;
        ImageView collectImageView;
        ImageView likeImageView;
        TextView descriptionTextView;
        TextView textViewCommentValue;
        TextView originTextView;

        TextView textViewScore;

        TextView textViewLoadMore;

        View emptyView;


        TextView textViewConsultTitle;
        TextView textViewConsult;

        FrameLayout frameLayoutLine;


        TextView issueTextView;

        TextView replyTextView;

        TextView textViewIssueUserName;

        ProductDetailViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == VIEW_TYPE_GOODS){
                nameTextView = (TextView)itemView.findViewById(R.id.text_view_goods_desc_name);
                priceTextView = (TextView)itemView.findViewById(R.id.text_view_goods_desc_price_tv);
                collectImageView = (ImageView)itemView.findViewById(R.id.image_view_goods_desc_collect_iv);
                likeImageView = (ImageView)itemView.findViewById(R.id.image_view_goods_desc_like_iv);
                descriptionTextView = (TextView)itemView.findViewById(R.id.text_view_goods_desc_detail);
                textViewCommentValue = (TextView)itemView.findViewById(R.id.text_view_goods_desc_comment_value);
            }

            else if (viewType == VIEW_TYPE_CONSULT_TITLE){

                emptyView = itemView.findViewById(R.id.text_view_no_any_consult);
                // The empty message and the divider start hidden. onBindViewHolder then shows the
                // empty message when there are no consults.
                emptyView.setVisibility(View.GONE);

                frameLayoutLine = (FrameLayout) itemView.findViewById(R.id.product_consult_head_line);
                frameLayoutLine.setVisibility(View.GONE);

                textViewConsultTitle = (TextView)itemView.findViewById(R.id.text_view_consult_title);

            }

            else if (viewType == VIEW_TYPE_CONSULT_CONTENT){
                issueTextView  = (TextView)itemView.findViewById(R.id.text_view_issue);
                replyTextView = (TextView)itemView.findViewById(R.id.text_view_reply);
                textViewIssueUserName = (TextView) itemView.findViewById(R.id.text_view_user_name_value);

                textViewConsult = (TextView)itemView.findViewById(R.id.text_view_consult);
                // This view is hidden in every consult row.
                textViewConsult.setVisibility(View.GONE);
            }
        }


    }



    /**
     * Maps adapter positions to rows through getItemHolder and binds the rows from mProduct and
     * mConsults.
     */
    private class ProductDetailAdapter extends RecyclerView.Adapter<ProductDetailViewHolder>{

        @Override
        public ProductDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ProductDetailViewHolder viewHolder;

            LayoutInflater inflater = LayoutInflater.from(ProductMoreConsultActivity.this);

            if (viewType == ProductDetailViewHolder.VIEW_TYPE_HEAD){
                // Every head holder wraps the single detached mHeadView, so the header is never
                // inflated again.
                viewHolder = new ProductDetailViewHolder(mHeadView, viewType);
            }

            else if (viewType == ProductDetailViewHolder.VIEW_TYPE_GOODS){
                mProductInfoView = inflater.inflate(
                        R.layout.view_more_comment_product_detail,
                        parent,
                        false
                );
                viewHolder = new ProductDetailViewHolder(mProductInfoView, viewType);
            }
            else if (viewType == ProductDetailViewHolder.VIEW_TYPE_CONSULT_TITLE) {
                View view = inflater.inflate(R.layout.view_product_detail_consult_title, parent, false);
                viewHolder = new ProductDetailViewHolder(view, viewType);
            }

            else if (viewType == ProductDetailViewHolder.VIEW_TYPE_CONSULT_CONTENT){

                View view = inflater.inflate(
                        R.layout.view_product_detail_consult_item,
                        parent,
                        false
                );
                viewHolder = new ProductDetailViewHolder(view, viewType);
            }
            else {

                View view = inflater.inflate(
                        R.layout.view_more_consult_footer_item,
                        parent,
                        false
                );

                viewHolder = new ProductDetailViewHolder(view, viewType);
            }

            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Each call builds a fresh ItemHolder from the current size of mConsults.
            return getItemHolder(position).type;
        }

        @Override
        public void onBindViewHolder(ProductDetailViewHolder holder, int position) {
            int viewType = getItemViewType(position);



            if (viewType ==  ProductDetailViewHolder.VIEW_TYPE_GOODS){

                // Before the product has loaded, the goods row keeps its layout defaults.
                if (mProduct != null){

                    holder.nameTextView.setText(Html.fromHtml(mProduct.getProductName()));

                    // Price and unit are joined with no separator. A price that prints as 12.5
                    // with unit kg shows as 12.5kg.
                    String price = String.valueOf(mProduct.getRetailPrice());
                    String unit = mProduct.getUnit();

                    holder.priceTextView.setText(price + unit);

                    // Shows the consult count. It updates when the consult callback calls
                    // notifyDataSetChanged.
                    holder.textViewCommentValue.setText(String.valueOf(mConsults.size()));
                }
            }

            else if (viewType == ProductDetailViewHolder.VIEW_TYPE_CONSULT_TITLE){

                holder.emptyView.setVisibility(mConsults.size() > 0? View.GONE:View.VISIBLE);
                holder.textViewConsultTitle.setText(R.string.all_consult);

            }

            else if (viewType == ProductDetailViewHolder.VIEW_TYPE_CONSULT_CONTENT){
                // The object stored by getItemHolder for a consult row is the Consult at position
                // - 3.
                Consult consult = (Consult) getItemHolder(position).object;

                // The name comes from the data operator and not from the consult, so every row
                // shows the same name.
                holder.textViewIssueUserName.setText(mDataOperator.getUsername());
                holder.issueTextView.setText(consult.issue);

                // A null or empty reply shows the placeholder string.
                if (consult.reply != null && !consult.reply.equals("")){
                    holder.replyTextView.setText(consult.reply);
                }
                else {
                    holder.replyTextView.setText(R.string.no_reply_yet);
                }
            }

        }

        @Override
        public int getItemCount() {
            // Three fixed rows, then the consults, then one footer. With 2 consults this gives 6
            // rows.
            return 3 + mConsults.size() + 1;
        }

        // rows: header, product info, consult title, one row per consult, footer
        public ItemHolder getItemHolder(int position){
            // With 2 consults, positions 0 to 2 are head, goods and title, 3 and 4 are the
            // consults, and 5 is the footer. Position 6 or more throws IllegalArgumentException.
            int viewType;
            Object object = null;
            ItemHolder holder = new ItemHolder();

            if (position == 0){
                viewType = ProductDetailViewHolder.VIEW_TYPE_HEAD;
            }

            else if (position == 1){
                viewType = ProductDetailViewHolder.VIEW_TYPE_GOODS;
            }
            else if (position == 2){
                viewType = ProductDetailViewHolder.VIEW_TYPE_CONSULT_TITLE;
            }


            else if (position < 3 + mConsults.size()){
                viewType = ProductDetailViewHolder.VIEW_TYPE_CONSULT_CONTENT;
                // Subtracts the three fixed rows to get the consult index. Position 3 maps to
                // mConsults.get(0).
                object = mConsults.get(position - 3);
            }

            else if (position == 3 + mConsults.size()){
                viewType =  ProductDetailViewHolder.VIEW_TYPE_FOOTER;
            }

            else {
                throw new IllegalArgumentException();
            }

            holder.type = viewType;
            holder.object = object;

            return holder;
        }

    }

    /**
     * Pairs a row's view type with that row's data. The object is null for all but consult rows.
     */
    private class ItemHolder{
        int type;
        Object object;
    }





    /**
     * Receives the operator's results. The detail result starts the consult request, so the two
     * results arrive in that order.
     */
    private DataClient mDataClient = new DataClient() {



        @Override
        public void onListConsultResult(boolean success, List<Consult> consultList, int reason) {
            // On failure the current consults and the list stay as they were, and the reason code
            // is ignored.
            if (success){
                mConsults.clear();
                mConsults.addAll(consultList);
                mAdapter.notifyDataSetChanged();


            }
        }


        @Override
        public void onListProductDetailResult(boolean success, Product product, int reason) {
            if (success){
                mProduct = product;

                // Adds one indicator dot to the header panel for each product image.
                for (int i=0; i<mProduct.imageList.size(); i++){
                    ImageView imageView = new ImageView(ProductMoreConsultActivity.this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));

                    mAdvertisementPageIndicatorPanel.addView(imageView);
                    imageView.setImageResource(R.drawable.ic_img_page_indicator);
                }

                // Selects the first dot to match page 0. This is skipped when there are no images,
                // so getChildAt(0) is never read from an empty panel.
                if (mProduct != null && mProduct.imageList.size() != 0){
                    mAdvertisementPageIndicatorPanel.getChildAt(0).setSelected(true);
                }

                // Refreshes the pager so that getPageCount picks up the new images.
                mViewPager.getAdapter().notifyDataSetChanged();
                // The goods row shows the product even if the consults fail.
                mAdapter.notifyDataSetChanged();



                mDataOperator.listConsult(mProduct);
            }
        }

    };




}
