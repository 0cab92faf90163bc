/*
 * Shows the user's collected products. It reads the cached collect list once in onCreate and
 * requests the details of each entry through a DataOperator. Each successful detail response is
 * appended to mProductList, which is the only list the adapter draws. Rows therefore appear in
 * response order, and lookups that fail produce no row. Tapping a row opens the product detail
 * screen for a result, and certain results are passed back before this screen closes.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends AppCompatActivity {

    private CollectAdapter mCollectAdapter;
    private RecyclerView mRecyclerView;
    /**
     * mProductList holds the fetched details that are displayed; mCollectList holds the cached
     * entries and is used only to issue the detail requests.
     */
    private List<Product> mProductList = new ArrayList<>();
    private List<Product> mCollectList = new ArrayList<>();
    private DataOperator mDataOperator;
    /**
     * Identifies the product detail launch in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

    private DataClient mDataClient = new DataClient() {
        @Override
        public void onListProductDetailResult(boolean success, Product product, int errorCode) {
            if (success) {
                mProductList.add(product);
                mCollectAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        PushAgent.getInstance(this).onAppStart();


        mDataOperator = DataManager.instance(this).obtainOperator();
        // The client is set before the detail requests below are issued.
        mDataOperator.setDataClient(mDataClient);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_collect);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCollectAdapter = new CollectAdapter();
        mRecyclerView.setAdapter(mCollectAdapter);

        // One detail request is sent per cached entry, so 3 cached products produce 3
        // productDetail calls and at most 3 rows.
        mCollectList.addAll(mDataOperator.getCachedAllCollect());

        for (int i = 0; i < mCollectList.size(); i++) {
            Product product = mCollectList.get(i);
            mDataOperator.productDetail(product.getRemote_id());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.MyCollectActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.MyCollectActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDataOperator.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK and -2 from the detail screen are passed back unchanged and this screen
        // closes. Any other code, including RESULT_CANCELED, leaves it open.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == -2) {
                setResult(-2);
                finish();
            }
        }
    }

    public class CollectViewHolder extends RecyclerView.ViewHolder {

        TextView textViewProductName;
        TextView textViewProductPrice;
        ImageView imageViewProduct;
        ImageView imageViewDelete;

        CollectViewHolder(final View itemView) {
            super(itemView);
            textViewProductName = (TextView) itemView.findViewById(R.id.text_view_collect_product_name);
            textViewProductPrice = (TextView) itemView.findViewById(R.id.text_view_collect_product_price);
            imageViewProduct = (ImageView) itemView.findViewById(R.id.image_view_collect_product);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.image_view_delete);
            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mRecyclerView.getChildAdapterPosition(itemView);
                    // Deletes through the operator, then removes the product locally.
                    // notifyItemRemoved updates only that row instead of rebinding the whole list.
                    // A row already being removed has no position.
                    if (mProductList.size() != 0 && position != RecyclerView.NO_POSITION) {
                        Product product = mProductList.get(position);
                        mDataOperator.deleteCollect(product);
                        mProductList.remove(product);
                        mCollectAdapter.notifyItemRemoved(position);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mRecyclerView.getChildAdapterPosition(v);
                    if (position == RecyclerView.NO_POSITION) {
                        return; // the row is being removed
                    }
                    // The remote id is sent as a long under the remote_id_key string; launching
                    // for a result lets onActivityResult react to what the detail screen returns.
                    Product product = mProductList.get(position);
                    Bundle bd = new Bundle();
                    bd.putLong(MyCollectActivity.this.getString(R.string.remote_id_key), product.getRemote_id());
                    Intent intent = new Intent(MyCollectActivity.this, ProductDetailActivity.class);
                    intent.putExtras(bd);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        }
    }

    public class CollectAdapter extends RecyclerView.Adapter<CollectViewHolder> {

        @Override
        public CollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(MyCollectActivity.this);
            View view = inflater.inflate(R.layout.activity_collect_list_item, parent, false);

            return new CollectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CollectViewHolder holder, int position) {
            // The position indexes mProductList directly, because this adapter has no footer or
            // header rows.
            Product product = mProductList.get(position);

            holder.textViewProductName.setText(product.getProductName());
            // The price text is the retail price, then the slash string resource, then the
            // product's unit.
            holder.textViewProductPrice.setText(product.getRetailPrice()
                    + MyCollectActivity.this.getString(R.string.slash)
                    + product.getUnit());
            // Any load still pending for this recycled ImageView is cancelled first, so an earlier
            // row's image cannot replace this product's image.
            mDataOperator.cancelLoadingImageView(holder.imageViewProduct);
            // The search icon resource is passed as the placeholder image.
            mDataOperator.loadImage(holder.imageViewProduct, product.getImage(), R.drawable.ic_action_search, 0);
        }

        @Override
        public int getItemCount() {
            // Counts only the products whose details have arrived, not the cached entries.
            return mProductList.size();
        }
    }
}
