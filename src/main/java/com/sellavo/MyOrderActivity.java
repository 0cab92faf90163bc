/*
 * Shows the signed-in user's orders as one scrolling list, in which each order becomes a header
 * row, one row per product, a total row and a state row. The data operator downloads the orders,
 * and the observer callbacks copy its order list into mOrderList, which is the only list the
 * adapter reads. The All, Not-received and Received tabs rebuild mOrderList from the operator's
 * full list, filtering on orderState. Clicks on product, comment and logistic rows map the clicked
 * row back to its Order or OrderProduct and open another screen with that order's serial number.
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

import com.sellavo.data.Order;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends AppCompatActivity {
    private ProgressBar mProgressBar;
    private RecyclerView recyclerView;
    private TextView allTextView;
    private TextView notTextView;
    private TextView hasTextView;
    /**
     * Each holds the most recently inflated view of its row type; every new holder of that type
     * overwrites it.
     */
    private View mHeadView;
    private View mTotalView;
    private View mAssessView;

    /**
     * Obtained in onCreate and released in onDestroy; it is the single source of the full order
     * list that every filter copies from.
     */
    private DataOperator mDataOperator;
    /**
     * The filtered subset currently on screen. The adapter computes positions from it directly, so
     * every change to it must be followed by notifyDataSetChanged or rows and positions fall out
     * of step.
     */
    private List<Order> mOrderList = new ArrayList<>();
    private OrderAdapter mOrderAdapter;
    private DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onOrderSetChanged() {
            // Replaces the displayed list with every order from the operator, so "all" becomes
            // the selected filter.
            mProgressBar.setVisibility(View.INVISIBLE);
            mOrderList.clear();
            List<Order> orderList = mDataOperator.getOrderList();
            mOrderList.addAll(orderList);
            mOrderAdapter.notifyDataSetChanged();
            allTextView.setSelected(true);
            notTextView.setSelected(false);
            hasTextView.setSelected(false);
        }

        @Override
        public void onOrderDetailChange() {
            // Reloads the full list like the callback above but leaves the tab selection
            // unchanged, then refreshes the count shown in each tab label.
            mProgressBar.setVisibility(View.INVISIBLE);
            mOrderList.clear();
            List<Order> orderList = mDataOperator.getOrderList();
            mOrderList.addAll(orderList);
            mOrderAdapter.notifyDataSetChanged();
            allTextView.setText(getString(R.string.all_order)
                    + getString(R.string.left_brackets)
                    + mOrderList.size() + getString(R.string.right_brackets));
            // Splits by state: 0 counts as not received and any other value as received, so states
            // [0, 1, 1] give "(1)" and "(2)".
            List<Order> orderListHasSend = new ArrayList<>();
            List<Order> orderListNotSend = new ArrayList<>();
            for (int i = 0; i < mOrderList.size(); i++) {
                Order order = mOrderList.get(i);
                if (order.orderState == 0) {
                    orderListNotSend.add(order);
                } else {
                    orderListHasSend.add(order);
                }
            }
            hasTextView.setText(getString(R.string.get)
                    + getString(R.string.left_brackets)
                    + orderListHasSend.size() + getString(R.string.right_brackets));
            notTextView.setText(getString(R.string.no_get)
                    + getString(R.string.left_brackets)
                    + orderListNotSend.size() + getString(R.string.right_brackets));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        PushAgent.getInstance(this).onAppStart();

        // The order list is downloaded before the observer is registered; the callbacks later
        // touch views and the adapter that are assigned further down in this method.
        mDataOperator = DataManager.instance(this).obtainOperator();
        mDataOperator.downLoadOrder();
        mDataOperator.setDataObserver(mDataObserver);

        allTextView = (TextView) findViewById(R.id.text_view_order_all);
        notTextView = (TextView) findViewById(R.id.text_view_order_no_send);
        hasTextView = (TextView) findViewById(R.id.text_view_order_has_send);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOrderAdapter = new OrderAdapter();
        recyclerView.setAdapter(mOrderAdapter);

        // The All tab starts selected, matching the unfiltered list that onOrderSetChanged will
        // load.
        allTextView.setSelected(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        initActionBar();
    }

    @Override
    protected void onResume() {
        // Analytics page tracking is paired here and in onPause under the same page name, so each
        // visit records a matching start and end.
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
        // Releases the operator obtained in onCreate; it is released before the superclass
        // teardown.
        mDataOperator.release();
        super.onDestroy();
    }

    //设置ActionBar
    private boolean initActionBar() {
        // Returns false and leaves the bar untouched when the theme provides no support action
        // bar; otherwise it installs the custom title layout.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return false;
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.view_actionbar_address);

        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
        textViewTitle.setText(getString(R.string.mine_order));

        ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
        // The back arrow simply finishes this screen.
        imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textViewActionBarAdd = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title_add);
        // The shared custom bar layout has an add button that this screen hides.
        textViewActionBarAdd.setVisibility(View.GONE);

        return true;
    }

    /**
     * Pairs a row's view type with its backing object: an Order for header, total and state rows,
     * and an OrderProduct for product rows.
     */
    private class ItemHolder {
        int type;
        Object object;

        ItemHolder(int type, Object object) {
            this.type = type;
            this.object = object;
        }
    }

    public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {
        /**
         * Walks the orders, adding each one's row count until the position falls inside an order.
         * For A with two products and B with a null product list, positions 0–4 are A's header,
         * product 0, product 1, total and state, and positions 5–7 are B's header, total and
         * state. Each call is linear in the number of orders.
         */
        private ItemHolder getItemHolder(int position) {
            int count = 0;
            for (int i = 0; i < mOrderList.size(); i++) {
                Order order = mOrderList.get(i);
                if (position == count) {
                    return new ItemHolder(OrderViewHolder.VIEW_TYPE_ORDER, order);
                }
                count++;
                if (order.orderProductList != null) {
                    // A position that is past the header but before count plus the product count
                    // is a product row, indexed from count.
                    if (position < order.orderProductList.size() + count) {
                        return new ItemHolder(OrderViewHolder.VIEW_TYPE_ITEM, order.orderProductList.get(position - count));
                    }
                    count += order.orderProductList.size();
                }
                if (position == count) {
                    return new ItemHolder(OrderViewHolder.VIEW_TYPE_TOTAL, order);
                }
                // The state row immediately follows the total row; count is then advanced past it
                // to the next order's header.
                if (position == ++count) {
                    return new ItemHolder(OrderViewHolder.VIEW_TYPE_ORDER_STATE, order);
                }
                count++;
            }
            // Reached only for a position at or beyond getItemCount.
            throw new RuntimeException();
        }

        @Override
        public int getItemViewType(int position) {
            // Recomputed from the list on every call, so the type always reflects the current
            // contents of mOrderList.
            return getItemHolder(position).type;
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(MyOrderActivity.this);
            OrderViewHolder holder;
            if (viewType == OrderViewHolder.VIEW_TYPE_ORDER) {
                // Each view type has its own layout, and OrderViewHolder looks up the matching
                // child views by the same type.
                mHeadView = inflater.inflate(R.layout.activity_myorder_header_item, parent, false);
                holder = new OrderViewHolder(mHeadView, viewType);
            } else if (viewType == OrderViewHolder.VIEW_TYPE_TOTAL) {
                mTotalView = inflater.inflate(R.layout.activity_myorder_total_item, parent, false);
                holder = new OrderViewHolder(mTotalView, viewType);
            } else if (viewType == OrderViewHolder.VIEW_TYPE_ORDER_STATE) {
                mAssessView = inflater.inflate(R.layout.activity_myorder_comment_item, parent, false);
                holder = new OrderViewHolder(mAssessView, viewType);
            } else {
                View view = inflater.inflate(R.layout.activity_myorder_item, parent, false);
                holder = new OrderViewHolder(view, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            // Each branch re-derives the ItemHolder for the position and casts its object to the
            // type that getItemHolder pairs with that view type.
            if (getItemViewType(position) == OrderViewHolder.VIEW_TYPE_ORDER) {
                ItemHolder itemHolder = getItemHolder(position);
                Order order = (Order) itemHolder.object;
                holder.textViewOrderSN.setText(order.orderSn);
            } else if (getItemViewType(position) == OrderViewHolder.VIEW_TYPE_ITEM) {
                ItemHolder itemHolder = getItemHolder(position);
                OrderProduct orderProduct = (OrderProduct) itemHolder.object;
                Product product = orderProduct.product;
                holder.textViewProductName.setText(product.getProductName());
                // The quantity is stored as text and parsed as a float, then truncated to a whole
                // number, so "2.5" shows as 2; non-numeric text throws NumberFormatException.
                holder.textViewProductBuyCount.setText(getString(R.string.sign) + (long) Float.parseFloat(orderProduct.quantity) + product.getUnit());
                holder.textViewProductPrice.setText(getString(R.string.money) + product.getRetailPrice());
                // Holders are reused across positions, so the view's pending load is cancelled
                // before a load for this product is started.
                mDataOperator.cancelLoadingImageView(holder.imageViewProduct);
                mDataOperator.loadImage(holder.imageViewProduct, product.getImage(), R.drawable.ic_action_search, 0);
            } else if (getItemViewType(position) == OrderViewHolder.VIEW_TYPE_TOTAL) {
                ItemHolder itemHolder = getItemHolder(position);
                Order order = (Order) itemHolder.object;
                holder.textViewAmount.setText(getString(R.string.money) + order.orderAmount);
                holder.textViewOrderTime.setText(order.time);
            } else if (getItemViewType(position) == OrderViewHolder.VIEW_TYPE_ORDER_STATE) {
                ItemHolder itemHolder = getItemHolder(position);
                Order order = (Order) itemHolder.object;
                // Only state 1 shows "received" together with the comment button; every other
                // state shows "not received" and hides it.
                if (order.orderState == 1) {
                    holder.textViewOrderState.setText(getString(R.string.order_state) + getString(R.string.get));
                    holder.textViewOrderComment.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewOrderState.setText(getString(R.string.order_state) + getString(R.string.no_get));
                    holder.textViewOrderComment.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count matches getItemHolder's layout: three fixed rows per order (header, total
            // and state) plus one per product, with a null product list adding none. The example
            // above gives 2×3+2 = 8.
            int productItem = 0;
            for (int i = 0; i < mOrderList.size(); i++) {
                Order order = mOrderList.get(i);
                if (order.orderProductList != null) {
                    productItem += order.orderProductList.size();
                }
            }
            return mOrderList.size() * 3 + productItem;
        }
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        /**
         * These values are returned by getItemViewType and select both the layout and the view
         * lookups.
         */
        static final int VIEW_TYPE_ORDER = 0;
        static final int VIEW_TYPE_ITEM = 1;
        static final int VIEW_TYPE_TOTAL = 2;
        static final int VIEW_TYPE_ORDER_STATE = 3;

        TextView textViewOrderSN;
        TextView textViewProductName;
        TextView textViewProductPrice;
        TextView textViewProductBuyCount;
        ImageView imageViewProduct;

        TextView textViewAmount;
        TextView textViewOrderTime;

        TextView textViewOrderState;
        TextView textViewOrderComment;
        TextView textViewOrderLogistic;

        OrderViewHolder(View view, int type) {
            super(view);
            // Re-attaches the three tab listeners every time a holder is built, replacing the ones
            // set before; the tabs get their listeners only once the first row holder is created.
            initClick();

            if (type == VIEW_TYPE_ORDER) {
                textViewOrderSN = (TextView) view.findViewById(R.id.text_view_order_number_value);
            } else if (type == VIEW_TYPE_ITEM) {
                textViewProductName = (TextView) view.findViewById(R.id.text_view_order_item_goods_name);
                textViewProductPrice = (TextView) view.findViewById(R.id.text_view_order_item_goods_price);
                textViewProductBuyCount = (TextView) view.findViewById(R.id.text_view_order_item_goods_quantity_value);
                imageViewProduct = (ImageView) view.findViewById(R.id.image_view_order_item_iv);
                // Tapping any product row opens that product's order detail, using the orderSn
                // carried on the OrderProduct itself.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped view is the row itself, which is a direct child of the
                        // RecyclerView, so its adapter position can be read directly.
                        int position = recyclerView.getChildAdapterPosition(v);
                        if (position == RecyclerView.NO_POSITION) {
                            return; // the row is being laid out again
                        }
                        ItemHolder itemHolder = mOrderAdapter.getItemHolder(position);
                        OrderProduct orderProduct = (OrderProduct) itemHolder.object;
                        String orderSn = orderProduct.orderSn;
                        Intent intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
                        intent.putExtra(getString(R.string.order_sn_key), orderSn);
                        startActivity(intent);
                    }
                });
            } else if (type == VIEW_TYPE_TOTAL) {
                textViewOrderTime = (TextView) view.findViewById(R.id.text_view_order_item_time_value);
                textViewAmount = (TextView) view.findViewById(R.id.text_view_order_item_goods_total_price);
            } else {
                textViewOrderComment = (TextView) view.findViewById(R.id.text_view_comment);
                textViewOrderComment.setOnClickListener(new View.OnClickListener() {
                    //评论按钮
                    @Override
                    public void onClick(View v) {
                        // The tapped view is the button inside the row, so the position is looked
                        // up from itemView, the row that the RecyclerView actually holds.
                        int position = recyclerView.getChildAdapterPosition(itemView);
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ItemHolder itemHolder = mOrderAdapter.getItemHolder(position);
                        Order order = (Order) itemHolder.object;
                        String orderSn = order.orderSn;
                        Intent intent = new Intent(MyOrderActivity.this, CommitCommentActivity.class);
                        intent.putExtra(getString(R.string.order_sn_key), orderSn);
                        startActivity(intent);
                    }
                });
                textViewOrderLogistic = (TextView) view.findViewById(R.id.text_view_logistic);
                textViewOrderLogistic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same row lookup as the comment button, but opens the logistics
                        // screen for the order.
                        int position = recyclerView.getChildAdapterPosition(itemView);
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ItemHolder itemHolder = mOrderAdapter.getItemHolder(position);
                        Order order = (Order) itemHolder.object;
                        String orderSn = order.orderSn;
                        Intent intent = new Intent(MyOrderActivity.this, LogisticActivity.class);
                        intent.putExtra(getString(R.string.order_sn_key), orderSn);
                        startActivity(intent);
                    }
                });
                textViewOrderState = (TextView) view.findViewById(R.id.text_view_order_state);
            }
        }
    }

    /**
     * Each tab sets its own selected state, clears the other two, and then rebuilds mOrderList
     * from the operator's full list.
     */
    private void initClick() {
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allTextView.setSelected(true);
                notTextView.setSelected(false);
                hasTextView.setSelected(false);
                mOrderList.clear();
                List<Order> orderList = mDataOperator.getOrderList();
                mOrderList.addAll(orderList);
                mOrderAdapter.notifyDataSetChanged();
            }
        });

        notTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allTextView.setSelected(false);
                notTextView.setSelected(true);
                hasTextView.setSelected(false);
                // Keeps only orders with state 0. This list is always refiltered from the
                // operator, so switching between tabs never narrows an already filtered list.
                List<Order> orderList = mDataOperator.getOrderList();
                mOrderList.clear();
                for (int i = 0; i < orderList.size(); i++) {
                    Order order = orderList.get(i);
                    if (order.orderState == 0) {
                        mOrderList.add(order);
                    }
                }
                mOrderAdapter.notifyDataSetChanged();
            }
        });

        hasTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allTextView.setSelected(false);
                notTextView.setSelected(false);
                hasTextView.setSelected(true);
                List<Order> orders = mDataOperator.getOrderList();
                mOrderList.clear();
                for (int i = 0; i < orders.size(); i++) {
                    Order order = orders.get(i);
                    // Keeps only orders whose state is exactly 1.
                    if (order.orderState == 1) {
                        mOrderList.add(order);
                    }
                }
                mOrderAdapter.notifyDataSetChanged();
            }
        });

    }
}
