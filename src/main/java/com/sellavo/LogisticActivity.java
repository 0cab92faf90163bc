/*
 * Shows the delivery progress of one order. The order serial comes from an intent extra and is
 * used both to request the logistics and to find the order in the operator's cached order list. A
 * RecyclerView shows an order-info row at position 0 and a title row at position 1, followed by
 * one row for each LogisticsDetail. The list stays hidden behind a progress bar until
 * onGetLogisticsResult replaces the detail list, stores the Logistics and refreshes the adapter.
 * onDestroy releases the data operator.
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

import com.sellavo.data.Logistics;
import com.sellavo.data.LogisticsDetail;
import com.sellavo.data.Order;
import com.sellavo.data.OrderProduct;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class LogisticActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private LogisticAdapter mLogisticAdapter;
    private ProgressBar mProgressBar;
    private DataOperator mDataOperator;
    private String mOrderSn;
    /**
     * Taken from the operator's cached order list by serial; stays null when no cached order
     * matches.
     */
    private Order mOrder;
    /**
     * Null until a logistics request succeeds; while it is null, the order-info row shows only the
     * product image.
     */
    private Logistics mLogistics;

    /**
     * The adapter's backing list. Its size plus two is the item count, and the callback clears and
     * refills it instead of appending to it.
     */
    List<LogisticsDetail> mLogisticsDetailList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistic);
        PushAgent.getInstance(this).onAppStart();

        mDataOperator = DataManager.instance(this).obtainOperator();
        mDataOperator.setDataClient(mDataClient);

        Intent intent = getIntent();
        // The serial's extra key is the text of a string resource.
        mOrderSn = intent.getExtras().getString(getString(R.string.order_sn_key));
        // The result arrives in mDataClient's onGetLogisticsResult.
        mDataOperator.getOrderLogistics(mOrderSn);

        List<Order> orderList = new ArrayList<>();
        // The loop runs over a new list filled from the operator's order list.
        orderList.addAll(mDataOperator.getOrderList());
        // There is no break, so if several cached orders share the serial, the last one in the
        // list is kept.
        for (Order order : orderList) {
            if (order.orderSn.equals(mOrderSn)) {
                mOrder = order;
            }
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_logistic);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLogisticAdapter = new LogisticAdapter();
        mRecyclerView.setAdapter(mLogisticAdapter);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Stays hidden until the logistics callback shows it.
        mRecyclerView.setVisibility(View.GONE);

        initActionBar();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getString(R.string.MyOrderActivity));
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getString(R.string.MyOrderActivity));
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the operator obtained in onCreate before the activity is destroyed.
        mDataOperator.release();
        super.onDestroy();
    }

    private boolean initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        boolean hasActionBar;
        if (actionBar == null) {
            hasActionBar = false;
        } else {
            hasActionBar = true;
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.view_actionbar_address);
            TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
            textViewTitle.setText(getString(R.string.logistic_info));
            ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogisticActivity.this.finish();
                }
            });
            TextView textViewTitleAdd = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title_add);
            textViewTitleAdd.setVisibility(View.GONE);
        }
        return hasActionBar;
    }

    /**
     * Row type depends only on position. With three detail entries the count is 5: position 0 is
     * order info, 1 is the title, and 2 to 4 show details 0 to 2.
     */
    public class LogisticAdapter extends RecyclerView.Adapter<LogisticViewHolder> {
        @Override
        public int getItemViewType(int position) {
            int type;
            if (position == 0) {
                type = LogisticViewHolder.VIEW_TYPE_ORDER_INFO;
            } else if (position == 1) {
                type = LogisticViewHolder.VIEW_TYPE_TITLE;
            } else {
                type = LogisticViewHolder.VIEW_TYPE_LOGISTIC_DETAIL;
            }
            return type;
        }

        @Override
        public LogisticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(LogisticActivity.this);
            View view;
            LogisticViewHolder holder;
            if (viewType == LogisticViewHolder.VIEW_TYPE_ORDER_INFO) {
                view = inflater.inflate(R.layout.activity_logistic_info_item, parent, false);
                holder = new LogisticViewHolder(view, viewType);

            } else if (viewType == LogisticViewHolder.VIEW_TYPE_TITLE) {
                view = inflater.inflate(R.layout.activity_logistic_title_item, parent, false);
                holder = new LogisticViewHolder(view, viewType);

            } else {
                view = inflater.inflate(R.layout.activity_logistic_item, parent, false);
                holder = new LogisticViewHolder(view, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(LogisticViewHolder holder, int position) {
            if (getItemViewType(position) == LogisticViewHolder.VIEW_TYPE_ORDER_INFO) {
                // The header's image comes from the first product of the matched order only.
                OrderProduct orderProduct = mOrder.orderProductList.get(0);
                // Cancels any load still tied to this reused image view before starting the new
                // one.
                mDataOperator.cancelLoadingImageView(holder.imageViewProduct);
                mDataOperator.loadImage(holder.imageViewProduct, orderProduct.product.getImage(),
                        R.drawable.ic_action_search, 0);
                if (mLogistics != null) {
                    // Each followState from 0 to 5 picks its own status string, and any other
                    // value sets no text.
                    if (mLogistics.followState == 0) {
                        holder.textViewLogisticState.setText(getString(R.string.logistic_confirm_order));
                    } else if (mLogistics.followState == 1) {
                        holder.textViewLogisticState.setText(getString(R.string.logistic_get_order));
                    } else if (mLogistics.followState == 2) {
                        holder.textViewLogisticState.setText(getString(R.string.logistic_fix_order));
                    } else if (mLogistics.followState == 3) {
                        holder.textViewLogisticState.setText(getString(R.string.logistic_product_send));
                    } else if (mLogistics.followState == 4) {
                        holder.textViewLogisticState.setText(getString(R.string.logistic_wait));
                    } else if (mLogistics.followState == 5) {
                        holder.textViewLogisticState.setText(getString(R.string.logistic_success));
                    }

                    // The carrier's name and phone come from the first detail entry only.
                    if (mLogisticsDetailList.size() > 0) {
                        holder.textViewPlayer.setText(mLogisticsDetailList.get(0).player);
                        holder.textViewPhone.setText(mLogisticsDetailList.get(0).phone);
                    }
                    // Shows the first entry's shipment number when it is non-empty. An empty
                    // number, or an empty list, shows the no-number string instead.
                    if (mLogisticsDetailList.size() > 0 && mLogisticsDetailList.get(0).sentSn.length() > 0) {
                        holder.textViewSentSn.setText(mLogisticsDetailList.get(0).sentSn);
                    } else {
                        holder.textViewSentSn.setText(getString(R.string.logistic_no_sentSn));
                    }
                }

            } else if (getItemViewType(position) == LogisticViewHolder.VIEW_TYPE_TITLE) {
                // do nothing.
            } else {
                // Position 2 is the first detail entry and is drawn highlighted: primary color,
                // red circle, connecting line hidden. A recycled holder gets the plain style back.
                if (position == 2) {
                    holder.textViewContent.setTextColor(getResources().getColor(
                            R.color.color_primary));
                    holder.textViewLine.setVisibility(View.GONE);
                    holder.imageViewCircle.setImageResource(R.drawable.img_logistic_circle_red);
                } else {
                    holder.textViewContent.setTextColor(getResources().getColor(R.color.text_primary));
                    holder.textViewLine.setVisibility(View.VISIBLE);
                    holder.imageViewCircle.setImageResource(R.drawable.order_logistic_circle_grey);
                }
                // Takes off the two header rows so the position becomes an index into the list;
                // position 4 reads entry 2.
                position -= 2;
                if (mLogisticsDetailList.size() > 0) {
                    holder.textViewContent.setText(mLogisticsDetailList.get(position).content);
                    holder.textViewTime.setText(mLogisticsDetailList.get(position).createTime);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Two fixed rows come before the details, so an empty list still shows the order-info
            // and title rows.
            return mLogisticsDetailList.size() + 2;
        }
    }

    /**
     * Which fields get bound depends on the view type, and fields that belong to other types stay
     * null.
     */
    public class LogisticViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each value matches the position that returns it.
         */
        static final int VIEW_TYPE_ORDER_INFO = 0;
        static final int VIEW_TYPE_TITLE = 1;
        static final int VIEW_TYPE_LOGISTIC_DETAIL = 2;
        TextView textViewPlayer;
        TextView textViewPhone;
        TextView textViewSentSn;
        TextView textViewLogisticState;
        ImageView imageViewProduct;
        TextView textViewContent;
        TextView textViewTime;
        ImageView imageViewCircle;
        TextView textViewLine;

        LogisticViewHolder(View view, int type) {
            super(view);
            // The title row binds no views, and every other type gets the detail views.
            if (type == VIEW_TYPE_ORDER_INFO) {
                textViewSentSn = (TextView) view.findViewById(R.id.text_view_sent_sn_value);
                textViewLogisticState = (TextView) view.findViewById(R.id.text_view_logistic_state_vale);
                textViewPhone = (TextView) view.findViewById(R.id.text_view_logistic_phone_value);
                textViewPlayer = (TextView) view.findViewById(R.id.text_view_logistic_player_value);
                imageViewProduct = (ImageView) view.findViewById(R.id.image_view_logistic);
            } else if (type == VIEW_TYPE_TITLE) {

            } else {
                textViewContent = (TextView) view.findViewById(R.id.text_view_logistic_content) ;
                textViewTime = (TextView) view.findViewById(R.id.text_view_logistic_time);
                textViewLine = (TextView) view.findViewById(R.id.text_view_line);
                imageViewCircle = (ImageView) view.findViewById(R.id.image_view_logistic_circle);
            }
        }

    }

    /**
     * Only the logistics result is handled.
     */
    public DataClient mDataClient = new DataClient() {
        @Override
        public void onGetLogisticsResult(boolean success, Logistics logistics, int error) {
            if (success) {
                // Clearing before adding replaces the old entries, so a repeated result does not
                // show rows twice.
                mLogisticsDetailList.clear();
                mLogisticsDetailList.addAll(logistics.logisticsDetailList);
                mLogistics = logistics;
                // Refreshes every row, because both the header and the detail rows depend on the
                // new data.
                mLogisticAdapter.notifyDataSetChanged();
            }
            // Runs on both success and failure, so the list is shown even when the request fails,
            // with whatever data was already there.
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    };
}
