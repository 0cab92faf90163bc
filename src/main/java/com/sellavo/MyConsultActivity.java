/*
 * Shows the user's consultations (questions and replies) grouped under the product each one is
 * about. onCreate registers mDataClient with a DataOperator and requests the consult list. The
 * consult callback groups consults by product id in mConsultsListMap and then requests each
 * product's details. Each product detail result appends to mProductList and refreshes
 * ConsultAdapter, which flattens the data into rows: each product header, then its consults, then
 * one footer. The operator is released in onDestroy.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellavo.data.Consult;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyConsultActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private View mProductView;


    /**
     * Holds the latest successful consult listing, replaced as a whole on each success.
     */
    private List<Consult> mConsults;
    private DataOperator mDataOperator;

    private ConsultAdapter mConsultAdapter;
    /**
     * Keyed by product remote id (consult.product_id); each value is that product's Consult
     * objects in listing order, stored under a raw List type.
     */
    private Map<Long, List> mConsultsListMap;
    /**
     * Products in the order their detail results arrive; this order, not the map's, decides the
     * row order on screen.
     */
    private List<Product> mProductList;

    public MyConsultActivity() {
        mConsults = new ArrayList<>();
        mConsultsListMap = new HashMap<>();
        mProductList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myconsult);

        // 友盟推送
        PushAgent.getInstance(this).onAppStart();

        // The client is set before listConsult so the result is delivered to mDataClient.
        mDataOperator = DataManager.instance(this).obtainOperator();
        mDataOperator.setDataClient(mDataClient);

        mDataOperator.listConsult(null);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_consult);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mConsultAdapter = new ConsultAdapter();
        mRecyclerView.setAdapter(mConsultAdapter);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed to onPageStart here and to onPageEnd in onPause so the two
        // calls pair up.
        MobclickAgent.onPageStart(getString(R.string.MyConsultActivity));
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.MyConsultActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // The operator is released before super.onDestroy().
        mDataOperator.release();
        super.onDestroy();
    }


    /**
     * Replaces the action bar title with a custom view showing the title text and a back image
     * that finishes the activity, and hides the add button; returns false when there is no support
     * action bar.
     */
    private boolean initActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return false;
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.view_actionbar_address);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
        textViewTitle.setText(getString(R.string.mine_ask));
        ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
        imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textViewAdd = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title_add);
        textViewAdd.setVisibility(View.GONE);


        return true;
    }

    /**
     * Pairs a row's view type with its payload: a Product for a header, a Consult for a question
     * row, null for the footer.
     */
    private class ItemHolder {
        int type;
        Object object;

        ItemHolder(int type, Object object) {
            this.type = type;
            this.object = object;
        }
    }

    public class ConsultAdapter extends RecyclerView.Adapter<ConsultViewHolder> {

        /**
         * Walks the products, counting each header plus its consults until position is reached.
         * Example: product A with 2 consults and B with 1 give 0=A, 1-2=A's consults, 3=B, 4=B's
         * consult, 5=footer.
         */
        private ItemHolder getItemHolder(int position) {

            int count = 0;

            for (int i = 0; i < mProductList.size(); i++) {

                Product product = mProductList.get(i);

                if (position == count) {
                    return new ItemHolder(ConsultViewHolder.VIEW_TYPE_PRODUCT_DETAIL, product);
                }
                count++;
                // A product with no consult group contributes only its header row.
                if (mConsultsListMap.get(product.getRemote_id()) == null) continue;
                if (position < count + mConsultsListMap.get(product.getRemote_id()).size()) {

                    // position - count is the offset inside this product's consult list, since
                    // count has already passed the header.
                    return new ItemHolder(ConsultViewHolder.VIEW_TYPE_CONSULT
                            , mConsultsListMap.get(product.getRemote_id()).get(position - count));
                } else {
                    count += mConsultsListMap.get(product.getRemote_id()).size();
                }
            }

            if (position == count) {
                return new ItemHolder(ConsultViewHolder.VIEW_TYPE_FOOTER, null);
            }
            // Reached only for a position past the footer.
            throw new RuntimeException();
        }


        @Override
        public int getItemViewType(int position) {
            // Recomputes the row by walking the product list on every call.
            return getItemHolder(position).type;
        }

        @Override
        public ConsultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(MyConsultActivity.this);
            ConsultViewHolder holder;
            if (viewType == ConsultViewHolder.VIEW_TYPE_PRODUCT_DETAIL) {

                // mProductView keeps only the most recently inflated product row.
                mProductView = inflater.inflate(R.layout.activity_myconsult_list_item, parent, false);
                holder = new ConsultViewHolder(mProductView, viewType);
            } else if (viewType == ConsultViewHolder.VIEW_TYPE_FOOTER) {
                View view = inflater.inflate(R.layout.activity_comment__footer, parent, false);
                holder = new ConsultViewHolder(view, viewType);
            } else {

                View view = inflater.inflate(R.layout.activity_myconsult_list_item_question, parent, false);
                holder = new ConsultViewHolder(view, viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(ConsultViewHolder holder, int position) {

            if (getItemViewType(position) == ConsultViewHolder.VIEW_TYPE_PRODUCT_DETAIL) {

                // The holder type matched above guarantees the payload is a Product.
                Product product = (Product) getItemHolder(position).object;
                holder.textViewName.setText(product.getProductName());
                // Builds the money string, retail price, "/" and unit; a price of 12.5 with unit
                // kg ends in "12.5/kg".
                holder.textViewPrice.setText(getString(R.string.money) + product.getRetailPrice() + "/" + product.getUnit());

                // A recycled holder may still have an image load running for an earlier product;
                // cancelling it first keeps that image from landing on this row.
                mDataOperator.cancelLoadingImageView(holder.imageViewProduct);
                mDataOperator.loadImage(holder.imageViewProduct, product.getImage(), R.drawable.ic_action_search, 0);

            } else if (getItemViewType(position) == ConsultViewHolder.VIEW_TYPE_CONSULT) {

                Consult consult = (Consult) getItemHolder(position).object;
                holder.textViewQuestionValue.setText(consult.issue);

                // A null or empty reply shows the no-reply placeholder.
                if (consult.reply != null && !consult.reply.equals("")) {
                    holder.textViewAnswerValue.setText(consult.reply);
                } else {
                    holder.textViewAnswerValue.setText(R.string.no_reply_yet);
                }
            }
        }

        @Override
        public int getItemCount() {

            // Total is one header per loaded product, plus each of their consults, plus one
            // footer, so A(2) and B(1) give 2 + 3 + 1 = 6.
            int consultItemSize = 0;

            for (int i = 0; i < mProductList.size(); i++) {
                Product product = mProductList.get(i);
                consultItemSize += mConsultsListMap.get(product.getRemote_id()).size();
            }

            return mProductList.size() + consultItemSize + 1;
        }

    }

    private DataClient mDataClient = new DataClient() {
        @Override
        public void onListConsultResult(boolean isSuccess, List<Consult> consults, int errorCode) {
            // On failure nothing is changed.
            if (isSuccess) {
                mConsults.clear();
                mConsults.addAll(consults);

                // With no consults, no product detail request follows, so the progress bar is
                // hidden here.
                if (mConsults.size() == 0)
                    mProgressBar.setVisibility(View.INVISIBLE);
                for (int i = 0; i < mConsults.size(); i++) {
                    Consult consult = mConsults.get(i);

                    // Consults with the same product_id are appended to one group, creating the
                    // group on first sight.
                    List<Consult> consultGroup = mConsultsListMap.get(consult.product_id);
                    if (consultGroup == null) {
                        consultGroup = new ArrayList<>();
                        mConsultsListMap.put(consult.product_id, consultGroup);
                    }
                    consultGroup.add(consult);
                }

                // Issues one detail request per distinct product id; products appear only as their
                // results arrive.
                for (Long productID : mConsultsListMap.keySet()) {
                    mDataOperator.productDetail(productID);
                }
            }
        }

        @Override
        public void onListProductDetailResult(boolean isSuccess, Product product, int errorCode) {
            // The progress bar is hidden on the first detail result, whether or not it succeeded.
            mProgressBar.setVisibility(View.INVISIBLE);
            if (isSuccess) {
                mProductList.add(product);
                // A whole data set refresh is used because a new product inserts its header and
                // all its consult rows at once.
                mConsultAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Only the fields for its view type are looked up: header holders fill the product views,
     * consult holders the question and answer views, and footer holders none.
     */
    public class ConsultViewHolder extends RecyclerView.ViewHolder {

        public static final int VIEW_TYPE_PRODUCT_DETAIL = 1;
        public static final int VIEW_TYPE_CONSULT = 2;
        public static final int VIEW_TYPE_FOOTER = 3;

        TextView textViewName;
        TextView textViewPrice;
        TextView textViewUnit;
        ImageView imageViewProduct;
        TextView textViewQuestion;
        TextView textViewQuestionValue;
        TextView textViewAnswer;
        TextView textViewAnswerValue;

        ConsultViewHolder(View view, int viewType) {
            super(view);
            if (viewType == VIEW_TYPE_PRODUCT_DETAIL) {

                textViewName = (TextView) view.findViewById(R.id.text_view_consult_product_name);
                textViewPrice = (TextView) view.findViewById(R.id.text_view_consult_product_price);
                imageViewProduct = (ImageView) view.findViewById(R.id.image_view_consult_product);
                imageViewProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The adapter position is read at click time, so the click follows
                        // whatever product the recycled row currently shows.
                        int position = mRecyclerView.getChildAdapterPosition(itemView);
                        Product product = (Product) mConsultAdapter.getItemHolder(position).object;
                        Intent intent = new Intent(MyConsultActivity.this, ProductDetailActivity.class);
                        // The product's remote id is passed under the remote_id_key extra for the
                        // detail screen to load.
                        intent.putExtra(getString(R.string.remote_id_key), product.getRemote_id());
                        startActivity(intent);
                    }
                });
            } else if (viewType == VIEW_TYPE_CONSULT) {
                textViewQuestion = (TextView) view.findViewById(R.id.text_view_consult_question);
                textViewQuestionValue = (TextView) view.findViewById(R.id.text_view_consult_question_value);
                textViewAnswer = (TextView) view.findViewById(R.id.text_view_consult_answer);
                textViewAnswerValue = (TextView) view.findViewById(R.id.text_view_consult_answer_value);
            }
        }
    }
}
