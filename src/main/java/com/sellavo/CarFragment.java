/*
 * Shows the signed-in user's shopping cart as a list with a running total, and lets the user
 * change a line's quantity, delete a line or go on to order confirmation. A DataOperator obtained
 * in onCreate carries two callbacks. The observer refills mOrderProductList from
 * getShoppingCarList and redraws when the cart changes, and it switches the login, checkout and
 * empty-cart panels when the login state changes. The client handles delete and modify results by
 * asking for another server refresh. Actions that wait on the server show the progress bar in
 * place of the list, and the observer callback hides it again. The adapter reads mOrderProductList
 * directly and adds one footer row after the products.
 */
package com.sellavo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.widgets.PaddingItemDecoration;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The observer and client callbacks write to the view fields below, so they expect onCreateView to
 * have run before any result arrives.
 */
public class CarFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed to startActivityForResult for ConfirmOrderActivity; onActivityResult needs this code
     * together with RESULT_OK before it shows the order-placed dialog.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Taken from DataManager in onCreate and released in onDestroy. It handles server requests,
     * login checks and image loading, and it reports back through mDataObserver and mDataClient.
     */
    private DataOperator mDataOperator;

    private LinearLayout mLinearLayoutNoLogin;
    private LinearLayout mLinearLayoutPlay;
    private LinearLayout mLinearLayoutNoProduct;

    private TextView mTextViewTotalPrice;
    private TextView mTextViewPlay;

    private Button mButtonGo;

    private ProgressBar mProgressBar;

    private RecyclerView mRecyclerView;
    private CarAdapter mCarAdapter;

    /**
     * Index i here is adapter position i. The adapter reports one row more than this list holds,
     * and that last position is the footer.
     */
    private List<OrderProduct> mOrderProductList = new ArrayList<>();

    /**
     * Cart-change and login-change callbacks; both only toggle views and reread the operator's
     * data.
     */
    private DataObserver mDataObserver = new DataObserver() {

        @Override
        public void onShoppingCartProductSetChanged() {
            // 清空并添加购物车数据
            mOrderProductList.clear();
            // The list must be refilled before initTotal and notifyDataSetChanged, because both
            // read it.
            mOrderProductList.addAll(mDataOperator.getShoppingCarList());
            // 初始化合计价格
            initTotal();
            // A non-empty cart shows the checkout bar; an empty cart shows the empty-cart panel in
            // its place.
            if (mOrderProductList.size() > 0) {
                mLinearLayoutPlay.setVisibility(View.VISIBLE);
                mLinearLayoutNoProduct.setVisibility(View.GONE);
            } else {
                mLinearLayoutPlay.setVisibility(View.GONE);
                mLinearLayoutNoProduct.setVisibility(View.VISIBLE);
            }
            // 设置购物车数据
            mCarAdapter.notifyDataSetChanged();
            // 显示数据
            mProgressBar.setVisibility(View.GONE);
            // Ends the loading state that onStart, a confirmed delete and a confirmed edit each
            // begin by showing the progress bar and hiding the list.
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUserStateChanged(boolean hasLogin) {
            // On login the panels for checkout or an empty cart are not set here; they are set
            // once the refreshed cart reaches onShoppingCartProductSetChanged. On logout those two
            // panels are hidden and only the login prompt is shown.
            if (hasLogin) {
                // 用户已登录
                // 尽快更新购物车数据
                mDataOperator.updateShoppingCarListOnServer();
                // 更新界面
                mLinearLayoutNoLogin.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                // 用户未登录
                mLinearLayoutNoLogin.setVisibility(View.VISIBLE);
                mLinearLayoutPlay.setVisibility(View.GONE);
                mLinearLayoutNoProduct.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Results of delete and modify requests sent from the row dialogs.
     */
    private DataClient mDataClient = new DataClient() {

        @Override
        public void onDeleteShoppingCarResult(boolean success, int errorCode) {
            // On success the list stays hidden behind the progress bar until the refreshed cart
            // reaches the observer. On failure no refresh is requested, so the loading state is
            // undone here.
            if (success) {
                // 删除成功，尽快更新购物车数据
                mDataOperator.updateShoppingCarListOnServer();
                Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_LONG).show();
            } else {
                // 删除失败
                mProgressBar.setVisibility(View.GONE);
                mLinearLayoutNoLogin.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onModifyShoppingCarResult(boolean success, int errorCode) {
            // Both branches request a refresh. On failure the loading state is also ended here
            // instead of waiting for the observer.
            if (success) {
                // 修改成功，尽快更新购物车数据
                mDataOperator.updateShoppingCarListOnServer();
                Toast.makeText(getActivity(), getString(R.string.modify_success), Toast.LENGTH_LONG).show();
            } else {
                // 修改失败: the cart is read again, as the line holds the refused quantity
                mDataOperator.updateShoppingCarListOnServer();
                mProgressBar.setVisibility(View.GONE);
                mLinearLayoutNoLogin.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getString(R.string.modify_failed), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callbacks are registered before any view exists so that results sent later are delivered
        // to this fragment.
        mDataOperator = DataManager.instance(getActivity()).obtainOperator();
        mDataOperator.setDataObserver(mDataObserver);
        mDataOperator.setDataClient(mDataClient);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view lookups happen here, and the callbacks depend on their results.
        View view = inflater.inflate(R.layout.fragment_car, container, false);

        mLinearLayoutNoLogin = (LinearLayout) view.findViewById(R.id.no_login_ll);
        mLinearLayoutNoLogin.setOnClickListener(this);
        mLinearLayoutPlay = (LinearLayout) view.findViewById(R.id.car_play_ll);
        mLinearLayoutNoProduct = (LinearLayout) view.findViewById(R.id.no_product_ll);
        mLinearLayoutNoProduct.setOnClickListener(this);

        mTextViewTotalPrice = (TextView) view.findViewById(R.id.text_view_car_total_price);
        mTextViewPlay = (TextView) view.findViewById(R.id.text_view_car_play_tv);
        mTextViewPlay.setOnClickListener(this);
        mButtonGo = (Button) view.findViewById(R.id.button_go);
        mButtonGo.setOnClickListener(this);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_car);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCarAdapter = new CarAdapter();
        // Spacing in pixels between cart rows, handed to the decoration together with the adapter.
        int divider = getResources().getDimensionPixelSize(R.dimen.car_list_item_divider);
        PaddingItemDecoration decoration = new PaddingItemDecoration(divider, mCarAdapter);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mCarAdapter);

        // Sets the starting panels from the login state. When logged in, the checkout and
        // empty-cart panels keep their layout visibility until the observer sets them.
        if (mDataOperator.hasLogin()) {
            mLinearLayoutNoLogin.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutNoLogin.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mLinearLayoutNoProduct.setVisibility(View.GONE);
            mLinearLayoutPlay.setVisibility(View.GONE);
        }

        // Recomputes the total from whatever mOrderProductList already holds, for example after
        // the view is recreated. With an empty list the label keeps its layout text.
        initTotal();

        initActionBar();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On every start a logged-in user's cart is fetched again, and the progress bar replaces
        // the list until the observer receives it. Logged-out users skip the request.
        if (mDataOperator.hasLogin()) {
            mDataOperator.updateShoppingCarListOnServer();
            mProgressBar.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Page tracking: onPageStart here pairs with onPageEnd in onPause under the same page name
     * string.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 友盟
        MobclickAgent.onPageStart(getString(R.string.car_fragment));
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟
        MobclickAgent.onPageEnd(getString(R.string.car_fragment));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the operator obtained in onCreate, then empties the shared list.
        mDataOperator.release();
        mOrderProductList.clear();
    }

    @Override
    public void onClick(View v) {
        // Click handler for the login prompt, the go-shopping button and the checkout text; row
        // buttons have their own listeners in CarViewHolder.
        switch (v.getId()) {
            case R.id.no_login_ll: {
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(intent);
                break;
            }
            // Casts the host to NavigationActivity and switches it to ProductFragment, so this
            // fragment must be hosted by that activity.
            case R.id.button_go: {
                NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                navigationActivity.navigateToFragment(ProductFragment.class, null);
                break;
            }
            // The address download is requested before ConfirmOrderActivity opens. The activity is
            // started for a result so that a successful order can show the dialog in
            // initAddOrderSuccess.
            case R.id.text_view_car_play_tv:
                mDataOperator.downLoadAddress();
                Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化 ActionBar
     */
    private boolean initActionBar() {
        // Returns true only when the host has a support ActionBar to configure; otherwise nothing
        // is changed and the result is false.
        boolean success = false;

        // 获取 ActionBar
        NavigationActivity navigationActivity = (NavigationActivity) getActivity();
        ActionBar actionBar = navigationActivity.getSupportActionBar();

        if (actionBar != null) {
            // Replaces the title with the shared navigation custom view, sets the cart title, and
            // hides the category and search icons on this page.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.view_actionbar_navigate);

            TextView textViewTitle;

            // 设置标题
            View view = actionBar.getCustomView();
            textViewTitle = (TextView) view.findViewById(R.id.text_view_title);
            textViewTitle.setText(R.string.title_car);

            // 图片 --选择类别
            ImageView imageViewChooseCategory = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_title_choose_category);
            imageViewChooseCategory.setVisibility(View.GONE);

            // 图片 --搜索
            ImageView imageViewSearch = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_title_search);
            imageViewSearch.setVisibility(View.GONE);

            // 设置结果
            success = true;
        }

        return success;
    }

    /**
     * Sums price times quantity over all lines, parsing both strings as floats. Example: lines
     * ("12.5", "2") and ("3", "1") give 25.0 + 3.0 = 28.0, so the label reads car_total + "28.0" +
     * money_unit.
     */
    private void initTotal() {
        float total_price = 0;

        for (OrderProduct orderProduct : mOrderProductList) {
            float price = Float.parseFloat(orderProduct.product.getRetailPrice()) * Float.parseFloat(orderProduct.quantity);
            total_price += price;
            // The label is written after each line is added, so the last write holds the full sum.
            // With an empty list the loop body never runs and the label is not written.
            mTextViewTotalPrice.setText(getString(R.string.car_total) + String.valueOf(total_price) + getString(R.string.money_unit));
        }
    }

    /**
     * 设置购买数量
     *
     * @param buyCount 购买数量
     * @param position 列表位置
     */
    private void setBuyCount(View itemView, float buyCount, int position) {
        // Stores the count as a float string, so 3 is saved as "3.0". It updates only this row's
        // count and subtotal plus the total; no server request is sent.
        OrderProduct orderProduct = mOrderProductList.get(position);
        orderProduct.quantity = String.valueOf(buyCount);
        CarViewHolder viewHolder = (CarViewHolder) mRecyclerView.getChildViewHolder(itemView);
        viewHolder.textViewBuyCount.setText(orderProduct.quantity);
        float price = Float.parseFloat(orderProduct.product.getRetailPrice());
        float subtotal = price * buyCount;
        viewHolder.textViewSubtotalPrice.setText(String.valueOf(subtotal) + getString(R.string.money_unit)); // 显示在列表小计
        initTotal();// 显示在合计
    }

    /**
     * 点击列表中的编辑按钮
     */
    private void clickEditCar(final OrderProduct orderProduct) {
        //初始化View
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_shoppingcar_alert_dialog, null);

        // 弹出AlertDialog
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
        // The dialog is shown first and its window content is then swapped for the custom layout,
        // so none of the builder's own views are used.
        dialog.getWindow().setContentView(view);

        // 信息区域
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_alert_dialog);
        // Loads the product image into the dialog, with ic_search as the placeholder resource.
        mDataOperator.loadImage(imageView, orderProduct.product.getImage(), R.drawable.ic_search, 0);
        TextView textViewName = (TextView) view.findViewById(R.id.text_view_product_name_value);
        textViewName.setText(orderProduct.product.getProductName());
        TextView textViewPrice = (TextView) view.findViewById(R.id.text_view_product_price_value);
        textViewPrice.setText(orderProduct.product.getRetailPrice() + getString(R.string.money_unit) + getString(R.string.slash) + orderProduct.product.getUnit());

        // 控制区域
        final EditText editTextBuyCount = (EditText) view.findViewById(R.id.edit_text_buy_count);
        float lowBuy = Float.valueOf(orderProduct.product.getLowBuy());//低买数量
        // The field starts at the minimum purchase quantity, not at the line's current quantity; a
        // low-buy value of "5.0" shows as "5".
        editTextBuyCount.setText(String.valueOf((long) lowBuy));
        final TextView textViewLowBuy = (TextView) view.findViewById(R.id.text_view_low_buy);
        textViewLowBuy.setText(getString(R.string.low_buy) + (long) (Float.parseFloat(orderProduct.product.getLowBuy())) + orderProduct.product.getUnit());
        Button buttonReduce = (Button) view.findViewById(R.id.button_reduce);
        buttonReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field takes digits only; an emptied field counts as 0.
                Long count = Long.parseLong("0" + editTextBuyCount.getText().toString());
                Long lowBuy = (long) (Float.parseFloat(orderProduct.product.getLowBuy()));
                // Decreases by one but never below the minimum. With a minimum of 5: "7" becomes
                // 6, while "5" or "3" becomes 5, and an empty field is read as 0 and becomes 5.
                count = (count <= lowBuy) ? lowBuy : (count - 1);
                editTextBuyCount.setText(String.valueOf(count));
            }
        });
        Button buttonAdd = (Button) view.findViewById(R.id.button_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long count = Long.parseLong("0" + editTextBuyCount.getText().toString());
                Long inventory = (long) Float.parseFloat(orderProduct.product.getInventory());
                // Increases by one but never above stock. With inventory "10.0": "9" becomes 10,
                // while "10" or "12" becomes 10.
                count = (count >= inventory) ? inventory : (count + 1);
                editTextBuyCount.setText(String.valueOf(count));
            }
        });

        // 确定按钮
        Button buttonOk = (Button) view.findViewById(R.id.button_left);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field reads as 0 and is rejected like any value under the minimum. An
                // accepted value is written into the same OrderProduct object held in
                // mOrderProductList before the modify request is sent, and the list stays hidden
                // until the server result arrives.
                Long quantity = Long.parseLong("0" + editTextBuyCount.getText().toString());
                if (quantity < ((long) Float.parseFloat(orderProduct.product.getLowBuy()))) {
                    Toast.makeText(getActivity(), "低于最低购买数量", Toast.LENGTH_LONG).show();
                } else {
                    orderProduct.quantity = String.valueOf(quantity);
                    mDataOperator.modifyShoppingCarProduct(orderProduct);
                    dialog.cancel();
                    mProgressBar.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        // 让对话框中的输入框可以获得焦点并弹出软键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Shows the soft keyboard as soon as the dialog window appears, so the count can be typed
        // straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Order-placed dialog: the left button only closes it, and the right button closes it and
     * opens MyOrderActivity.
     */
    private void initAddOrderSuccess() {
        //初始化View
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_alert_dialog, null);

        // 弹出AlertDialog
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
        dialog.getWindow().setContentView(view);

        Button buttonOk = (Button) view.findViewById(R.id.button_left);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button buttonMyOrder = (Button) view.findViewById(R.id.button_my_right);
        buttonMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and a cancelled confirmation are ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
            initAddOrderSuccess();
    }

    /**
     * Binds mOrderProductList to the rows and always adds a trailing footer row.
     */
    public class CarAdapter extends RecyclerView.Adapter<CarFragment.CarViewHolder> {

        @Override
        public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            CarViewHolder holder = null;

            if (viewType == CarViewHolder.TYPE_ITEM) {
                View view = layoutInflater.inflate(R.layout.fragment_car_list_item, parent, false);
                holder = new CarViewHolder(view, viewType);
            } else {
                View view = layoutInflater.inflate(R.layout.fragment_car_item_footer, parent, false);
                holder = new CarViewHolder(view, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(CarViewHolder holder, int position) {
            // The footer row has no product data to bind.
            if (getItemViewType(position) == CarViewHolder.TYPE_ITEM) {
                OrderProduct orderProduct = mOrderProductList.get(position);
                Product product = orderProduct.product;
                // Any image load still pending on this recycled holder is cancelled before the
                // load for the current product starts.
                mDataOperator.cancelLoadingImageView(holder.imageViewProduct);
                mDataOperator.loadImage(holder.imageViewProduct, product.getImage(), R.drawable.ic_action_search, 0);
                holder.textViewName.setText(product.getProductName());
                holder.textViewPrice.setText(product.getRetailPrice());
                holder.textViewUnit.setText(getString(R.string.money_unit) + "/" + product.getUnit());
                float price = Float.parseFloat(orderProduct.product.getRetailPrice());
                // The quantity is cut down to a whole number before multiplying, so a quantity of
                // "2.9" at price 4.0 shows as 2 units and 8.0.
                Long buyCount = (long) (Float.parseFloat(orderProduct.quantity));
                float subPrice = price * buyCount;
                holder.textViewBuyCount.setText(buyCount + orderProduct.product.getUnit());
                holder.textViewSubtotalPrice.setText(String.valueOf(subPrice) + getString(R.string.money_unit));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // 最后一项为底部视图
            return position == getItemCount() - 1 ? CarViewHolder.TYPE_FOOTER : CarViewHolder.TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // The extra one is the footer row.
            return mOrderProductList.size() + 1;
        }
    }

    /**
     * Holds the views of either a product row or the footer, depending on the view type passed in.
     */
    public class CarViewHolder extends RecyclerView.ViewHolder {

        /**
         * Values returned by getItemViewType and used to choose a layout in onCreateViewHolder.
         */
        static final int TYPE_ITEM = 1;
        static final int TYPE_FOOTER = 2;

        ImageView imageViewProduct;
        ImageView imageViewDelete;
        TextView textViewName;
        TextView textViewUnit;
        TextView textViewPrice;
        TextView textViewBuyCount;
        TextView textViewSubtotalPrice;
        TextView textViewReduce;
        TextView textViewAdd;
        TextView textViewEdit;

        View emptyView;

        /**
         * Only views of the given type are looked up, so the product fields stay null in a footer
         * holder. The listeners find their position when clicked rather than at bind time, so they
         * follow the row after the list changes.
         */
        CarViewHolder(View view, int viewType) {
            super(view);

            if (viewType == TYPE_ITEM) {
                imageViewProduct = (ImageView) view.findViewById(R.id.image_view_car_list_item);
                imageViewDelete = (ImageView) view.findViewById(R.id.image_view_car_list_item_delete);
                textViewName = (TextView) view.findViewById(R.id.text_view_car_goods_name);
                textViewPrice = (TextView) view.findViewById(R.id.text_view_car_goods_price_value);
                textViewBuyCount = (TextView) view.findViewById(R.id.text_view_buy_count_value);
                textViewSubtotalPrice = (TextView) view.findViewById(R.id.text_view_car_subtotal_value);
                textViewUnit = (TextView) view.findViewById(R.id.text_view_car_goods_unit);
                textViewEdit = (TextView) view.findViewById(R.id.text_view_car_edit);


                // The delete icon opens a confirmation dialog; only the OK button sends the
                // request.
                imageViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //初始化View
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_alert_dialog, null);

                        // 弹出AlertDialog
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
                        dialog.getWindow().setContentView(view);

                        Button buttonCancel = (Button) view.findViewById(R.id.button_left);
                        buttonCancel.setText(android.R.string.cancel);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        Button buttonOk = (Button) view.findViewById(R.id.button_my_right);
                        buttonOk.setText(android.R.string.ok);
                        buttonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                // The position is looked up after the user confirms, so a row that
                                // moved while the dialog was open still maps to the right cart
                                // line.
                                int position = mRecyclerView.getChildAdapterPosition(itemView);
                                if (position == RecyclerView.NO_POSITION) {
                                    return; // the list was refreshed meanwhile
                                }
                                OrderProduct orderProduct = mOrderProductList.get(position);
                                mDataOperator.deleteShoppingCarProduct(orderProduct);
                                mProgressBar.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);

                            }
                        });

                        TextView textViewMessage = (TextView) view.findViewById(R.id.text_view_dialog_message);
                        textViewMessage.setText(getString(R.string.confirm_delete));
                    }
                });

                textViewEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the row no longer has an adapter position, the click is dropped
                        // without opening the editor.
                        int position = mRecyclerView.getChildAdapterPosition(itemView);
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        OrderProduct orderProduct = mOrderProductList.get(position);
                        clickEditCar(orderProduct);
                    }
                });

            } else if (viewType == TYPE_FOOTER) {
                // The footer binds only its text view; onBindViewHolder never writes to it.
                emptyView = view.findViewById(R.id.text_view_car_more);
            }
        }
    }
}
