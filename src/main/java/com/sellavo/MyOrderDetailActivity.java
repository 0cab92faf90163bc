/*
 * Shows one order from the data operator's cached order list as a single scrolling list: one row
 * per ordered product, then the amount total, a logistics row and the receiver's address. onCreate
 * finds the order by the serial number passed in the intent extras, asks the operator for that
 * order's logistics and hides the list behind a progress bar. The reply comes back through
 * mDataClient, which stores it, refreshes the adapter and reveals the list. OrderAdapter maps each
 * position to a row type through getItemHolder, and tapping the logistics row opens
 * LogisticActivity for the same order.
 */
package com.sellavo;

import android.content.Context;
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
import com.sellavo.data.Order;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单的详情页面
 */
public class MyOrderDetailActivity extends AppCompatActivity {

    private Context mContext;

    private RecyclerView mRecyclerView;

    private ProgressBar mProgressBar;

    private OrderAdapter mOrderAdapter;

    /**
     * Copy of the operator's order list taken in onCreate, searched once for the shown order and
     * cleared in onDestroy.
     */
    private List<Order> orderList = new ArrayList<>();

    private DataOperator mDataOperator;

    /**
     * The order whose orderSn matches the intent extra; every adapter row and the item count are
     * built from it.
     */
    private Order mOrder;

    /**
     * Stays null until a successful logistics result arrives; until then the logistics row shows
     * only the order serial number.
     */
    private Logistics mLogistics;

    private View mHeadView,mTotalView;

    /**
     * Receives the reply to the getOrderLogistics request made in onCreate.
     */
    private DataClient mDataClient = new DataClient(){

        @Override
        public void onGetLogisticsResult(boolean isSuccessful, Logistics logistics, int errorCode) {
            // On failure the stored logistics stay as they were and no refresh happens, but the
            // list is still revealed below.
            if(isSuccessful){
                mLogistics = logistics;
                mOrderAdapter.notifyDataSetChanged();
            }
            // Runs on both outcomes, so the progress bar is taken down after any reply.
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder_detail);
        PushAgent.getInstance(this).onAppStart();
        mDataOperator = DataManager.instance(this).obtainOperator();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_order);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOrderAdapter = new OrderAdapter();
        mRecyclerView.setAdapter(mOrderAdapter);
        Intent i = getIntent();
        Bundle data = i.getExtras();
        // The serial number is read under the order_sn_key string, the same key used when
        // LogisticActivity is started from the logistics row.
        final String orderSn = data.getString(getString(R.string.order_sn_key));
        orderList.addAll(mDataOperator.getOrderList());
        // The loop does not stop at the first match, so if two orders share a serial number the
        // later one in the list is shown.
        for(Order order:orderList){
            if(order.orderSn.equals(orderSn)){
                mOrder = order;
            }
        }
        // Starts the logistics fetch; the answer is delivered to mDataClient, which is registered
        // on the same operator just below.
        mDataOperator.getOrderLogistics(mOrder.orderSn);
        mDataOperator.setDataClient(mDataClient);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The list stays hidden behind the progress bar until onGetLogisticsResult reveals it.
        mRecyclerView.setVisibility(View.GONE);
        initActionBar();
    }

    /**
     * Page start and end are reported under the same screen name here and in onPause, bracketing
     * the time the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.MyOrderDetailActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.MyOrderDetailActivity));
        MobclickAgent.onPause(this);
    }

    /**
     * Releases the operator obtained in onCreate; nothing uses it after this.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        orderList.clear();
        mDataOperator.release();
    }

    /**
     * Replaces the action bar content with a custom layout titled with the order-detail string,
     * whose back image finishes the activity and whose extra title text is hidden. Returns false,
     * changing nothing, when the activity has no support action bar.
     */
    private boolean initActionBar(){
        boolean isActionBarExist;
        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null){
            isActionBarExist = false;
        }else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.view_actionbar_address);
            TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
            textViewTitle.setText(getString(R.string.order_detail));
            ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView textView = (TextView)actionBar.getCustomView().findViewById(R.id.text_view_title_add);
            textView.setVisibility(View.GONE);
            isActionBarExist = true;
        }
        return isActionBarExist;
    }

    /**
     * Pairs a row type with the object the row is bound from: an OrderProduct for product rows,
     * the Order for total and address rows, and null for the logistics row.
     */
    private class ItemHolder{
        int type;
        Object object;
        ItemHolder(int type,Object object){
            this.type = type;
            this.object = object;
        }
    }

    /**
     * Looks up only the views of the layout matching its view type; the other fields stay null, so
     * a holder can only be bound as the type it was built for.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder{

        TextView textViewConsignee,textViewPhone,textViewAddress,textViewPostCode;

        TextView textViewProductName,textViewProductBuyCount,textViewProductPrice;

        ImageView imageViewProduct;

        TextView textViewAmount,textViewProductTotal;

        TextView textViewOrderSN,textViewTime,textViewLogisticState;

        /**
         * These are view types, not positions; the address row has type 0 but getItemHolder places
         * it last.
         */
        static final int VIEW_TYPE_ADDRESS = 0;//收货人地址
        static final int VIEW_TYPE_ITEM = 1;//每个item商品详情信息
        static final int VIEW_TYPE_TOTAL = 2;//总共的金额
        static final int VIEW_TYPE_LOGISTIC = 3;//物流信息

        OrderViewHolder(View itemView,int viewType){
            super(itemView);
            if(viewType == VIEW_TYPE_ADDRESS){
                textViewConsignee = (TextView)itemView.findViewById(R.id
                        .text_view_receiver_name_value);
                textViewPhone = (TextView)itemView.findViewById(R.id
                        .text_view_receiver_phone_value);
                textViewAddress = (TextView)itemView.findViewById(R.id
                        .text_view_receiver_address_value);
                textViewPostCode = (TextView)itemView.findViewById(R.id
                        .text_view_receiver_postal_value);
            }else if (viewType == VIEW_TYPE_ITEM){
                textViewProductName = (TextView)itemView.findViewById(R.id
                        .text_view_order_item_goods_name);
                textViewProductPrice = (TextView)itemView.findViewById(R.id
                        .text_view_order_item_goods_price);
                textViewProductBuyCount = (TextView)itemView.findViewById(R.id
                        .text_view_order_item_goods_quantity_value);
                imageViewProduct = (ImageView)itemView.findViewById(R.id
                        .image_view_order_item_iv);
                textViewProductTotal = (TextView)itemView.findViewById(R.id
                        .text_view_order_item_goods_total_value);
            }else if(viewType == VIEW_TYPE_TOTAL){
                textViewAmount = (TextView)itemView.findViewById(R.id
                        .text_view_order_item_goods_amount_value);
            }else {
                // Any type other than address, item or total is treated as the logistics row,
                // which is also the only row given a click handler.
                textViewOrderSN = (TextView)itemView.findViewById(R.id
                        .text_view_order_sn_value);
                textViewTime = (TextView)itemView.findViewById(R.id
                        .text_view_time);
                textViewLogisticState = (TextView)itemView.findViewById(R.id
                        .text_view_logistic_state);
                // Opens the logistics screen for the shown order, passing its serial number under
                // the same extras key this activity reads.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyOrderDetailActivity.this,LogisticActivity.class);
                        intent.putExtra(getString(R.string.order_sn_key),mOrder.orderSn);
                        startActivity(intent);
                    }
                });
            } //物流信息
        }
    }

    public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder>{

        /**
         * Maps a position to its row. With n products, positions 0 to n-1 are products, n is the
         * total, n+1 the logistics row and n+2 the address; for example with 2 products, position
         * 1 is the second product, 2 the total, 3 logistics and 4 the address.
         */
        private ItemHolder getItemHolder(int position){
            int firstNum = 0;
            int lastNum = firstNum+mOrder.orderProductList.size();
            if(position < lastNum){
                return new ItemHolder(OrderViewHolder.VIEW_TYPE_ITEM,
                        mOrder.orderProductList.get(position-firstNum));
            }else {
                firstNum +=mOrder.orderProductList.size();
                if(position == firstNum){
                    return new ItemHolder(OrderViewHolder.VIEW_TYPE_TOTAL,mOrder);
                }else {
                    firstNum++;
                    if(position == firstNum){
                        return new ItemHolder(OrderViewHolder.VIEW_TYPE_LOGISTIC,null);
                    }else {
                        firstNum++;
                        if(position == firstNum){
                            return new ItemHolder(OrderViewHolder.VIEW_TYPE_ADDRESS,mOrder);
                        }
                    }
                }
            }
            // Any position past the address row, such as 5 with 2 products, ends here with a
            // RuntimeException.
            throw new RuntimeException();
        }

        /**
         * Builds a fresh ItemHolder only to read its type; onBindViewHolder calls this again for
         * each branch it tests.
         */
        @Override
        public int getItemViewType(int position) {
            return getItemHolder(position).type;
        }

        /**
         * Chooses the layout by view type; any type not matched by the first three branches falls
         * through to the product row layout.
         */
        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(MyOrderDetailActivity.this);
            if(viewType == OrderViewHolder.VIEW_TYPE_ADDRESS){
                View view = layoutInflater.inflate(R.layout.activity_myorder_detail_address_item, parent,false);
                return new OrderViewHolder(view,viewType);
            }else  if(viewType == OrderViewHolder.VIEW_TYPE_TOTAL){
                View view = layoutInflater.inflate(R.layout.activity_myorder_detail_amount_item, parent,false);
                return new OrderViewHolder(view,viewType);
            }else  if(viewType == OrderViewHolder.VIEW_TYPE_LOGISTIC){
                View view = layoutInflater.inflate(R.layout.activity_myorder_deatil_logistic_item, parent,false);
                return new OrderViewHolder(view,viewType);
            }else {
                View view = layoutInflater.inflate(R.layout.activity_myorder_deatil_product_item, parent,false);
                return new OrderViewHolder(view,viewType);
            }
        }

        /**
         * Branches on the row type and binds from the object getItemHolder supplies for the same
         * position, casting it to Order or OrderProduct to match.
         */
        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            if(getItemViewType(position) == OrderViewHolder.VIEW_TYPE_ADDRESS){
                Order item = (Order)getItemHolder(position).object;
                holder.textViewConsignee.setText(item.consignee);
                holder.textViewPhone.setText(item.phone);
                holder.textViewAddress.setText(item.address);
                holder.textViewPostCode.setText(item.postCode);
            }else  if(getItemViewType(position) == OrderViewHolder.VIEW_TYPE_ITEM){
                OrderProduct orderProduct = (OrderProduct)getItemHolder(position).object;
                Product product = orderProduct.product;
                holder.textViewProductName.setText(product.getProductName());
                // The quantity string is parsed as a float and truncated to a whole number, so
                // "2.0" and "2.9" both show as 2, followed by the product unit; a non-numeric
                // quantity throws NumberFormatException.
                holder.textViewProductBuyCount.setText(getString(R.string.sign)+(long) Float.parseFloat(orderProduct.quantity)+product.getUnit());
                holder.textViewProductPrice.setText(getString(R.string.money)+product.getRetailPrice()+getString(R.string.slash)+product.getUnit());
                // Line total is retail price times quantity in float arithmetic, shown in Float's
                // string form; for example price "3.5" and quantity "2" give "7.0".
                String productTotal = String.valueOf(Float.valueOf(product.getRetailPrice())*Float.valueOf(orderProduct.quantity));
                holder.textViewProductTotal.setText(getString(R.string.money)+productTotal+getString(R.string.money_unit));
                // Holders are reused across positions, so the image view's pending load is
                // cancelled before this product's image is requested.
                mDataOperator.cancelLoadingImageView(holder.imageViewProduct);
                mDataOperator.loadImage(holder.imageViewProduct,product.getImage(),R.drawable.ic_action_search,0);
            }else  if(getItemViewType(position) == OrderViewHolder.VIEW_TYPE_LOGISTIC){
                holder.textViewOrderSN.setText(mOrder.orderSn);
                // Until logistics arrive only the serial number is filled in; the state and time
                // views keep whatever they already show.
                if(mLogistics!=null) {
                    // followState values 0 to 5 each select a status string; any other value sets
                    // no state text.
                    if (mLogistics.followState == 0) {
                        holder.textViewLogisticState.setText(getString(R.string.logistic_confirm_order));
                    } else if (mLogistics.followState == 1){
                        holder.textViewLogisticState.setText(getString(R.string.logistic_get_order));
                    } else if (mLogistics.followState == 2){
                        holder.textViewLogisticState.setText(getString(R.string.logistic_fix_order));
                    } else if (mLogistics.followState == 3){
                        holder.textViewLogisticState.setText(getString(R.string.logistic_product_send));
                    } else if (mLogistics.followState == 4){
                        holder.textViewLogisticState.setText(getString(R.string.logistic_wait));
                    } else if (mLogistics.followState == 5){
                        holder.textViewLogisticState.setText(getString(R.string.logistic_success));
                    }
                    // The first logistics detail entry supplies the shown time; an empty detail
                    // list shows none.
                    if (mLogistics.logisticsDetailList.size() > 0) {
                        holder.textViewTime.setText(mLogistics.logisticsDetailList.get(0).createTime);
                    }
                }
            }else {
                // The remaining type is the total row, showing the order amount between the money
                // sign and money unit strings.
                Order item = (Order)getItemHolder(position).object;
                holder.textViewAmount.setText(getString(R.string.money)+item.orderAmount+getString(R.string.money_unit));
            }
        }

        /**
         * Must agree with getItemHolder: n products plus three fixed rows, so every counted
         * position maps to a row and none reaches the exception.
         */
        @Override
        public int getItemCount() {
            // products, then total, logistics and address rows
            return mOrder.orderProductList.size() + 3;
        }
    }
}
