/*
 * Turns the shopping cart into an order to confirm and submits it with a delivery address. The
 * list has a header row, one row per cart product, an address row and a footer, and a label shows
 * the total price. The address row binds the default address into mAddress, and the submit button
 * sends the order and that address through the DataOperator. The submit result comes back through
 * mDataClient. Address changes arrive through mDataObserver or through the address picker's
 * result, and both rebind the whole list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.widgets.PaddingItemDecoration;
import com.sellavo.data.Address;
import com.sellavo.data.Order;
import com.sellavo.data.OrderProduct;
import com.sellavo.data.Product;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.sellavo.net.ServerInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderActivity extends AppCompatActivity {

    //提交订单
    private TextView mTextView_submit_order;
    //总价格
    private TextView mTextView_total_price;
    /**
     * Set when the adapter inflates the header row.
     */
    private View mHeadView;
    private RecyclerView mRecyclerView;

    private ConfirmAdapter mConfirmAdapter;

    /**
     * Cart contents copied in onCreate. Row i+1 shows item i, and the same list object becomes the
     * order's product list on submit.
     */
    private List<OrderProduct> mOrderProductList = new ArrayList<OrderProduct>();

    private DataOperator mDataOperator;
    private long mRemoteId;
    private String mAddressSn;
    private Address mAddress;//收货地址

    /**
     * Request code for the address picker, checked in onActivityResult.
     */
    private final static int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        PushAgent.getInstance(this).onAppStart();
        mDataOperator = DataManager.instance(this).obtainOperator();
        mDataOperator.setDataObserver(mDataObserver);
        // Both are registered before any request, so address-set changes and the add-order result
        // reach this screen.
        mDataOperator.setDataClient(mDataClient);
        // Copies the cart's items into this screen's own list once. Later cart changes are not
        // picked up while the screen is open.
        mOrderProductList.addAll(mDataOperator.getShoppingCarList());

        mTextView_total_price = (TextView) findViewById(R.id.text_view_confirm_total_price);
        mTextView_submit_order = (TextView) findViewById(R.id.text_view_confirm_submit);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_confirm);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mConfirmAdapter = new ConfirmAdapter();

        int space = this.getResources().getDimensionPixelSize(R.dimen.car_list_item_divider);
        // The item spacing is a pixel size taken from a dimension resource. The adapter is handed
        // to the decoration as well.
        mRecyclerView.addItemDecoration(new PaddingItemDecoration(space, mConfirmAdapter));

        mRecyclerView.setAdapter(mConfirmAdapter);

        // Needs mTextView_total_price, so it runs after the views are found.
        initTotal();//刷新总价

        initActionBar();

        initCommitButton();


    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.ConfirmOrderActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Page tracking is paired: onPageStart in onResume and onPageEnd here under the same
        // string.
        MobclickAgent.onPageEnd(getString(R.string.ConfirmOrderActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The operator is released as the screen is destroyed.
        mDataOperator.release();
    }

    /**
     * Returns false without changes when there is no support action bar. Otherwise it sets the
     * title, wires back to finish() and hides the mine icon.
     */
    private boolean initActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return false;
        }

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.view_actionbar);

        //设置标题
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
        textViewTitle.setText(getString(R.string.confirm_order_title));

        //设置返回键
        ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
        imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回按钮点击
                finish();
            }
        });

        ImageView mineImageView = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_title_mine);
        mineImageView.setVisibility(View.GONE);

        return true;
    }

    private DataClient mDataClient = new DataClient() {


        @Override
        public void onAddOrderResult(boolean succeeded, int errorCode) {

            if (succeeded) {
                //提交成功

                setResult(RESULT_OK);
                finish();
            } else {
                //提交失败

                //产品有变化
                if (errorCode == ServerInfo.ERROR_OPERATION_FAILED) {// 产品出现了变化
                    // On ERROR_OPERATION_FAILED the screen closes. Any other failure leaves it
                    // open so the user can submit again.
                    Toast.makeText(ConfirmOrderActivity.this, getString(R.string.order_product_change), Toast.LENGTH_LONG).show();
                    finish();//退出该页面
                } else {
                    Toast.makeText(ConfirmOrderActivity.this, getString(R.string.commit_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onAddressSetChange() {

            // Rebinding all rows also rebinds the address row, which sets mAddress again from
            // defaultAddress().
            mConfirmAdapter.notifyDataSetChanged();
        }
    };

    private void initCommitButton() {

        //提交订单
        mTextView_submit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //得到地址列表
                List<Address> addressList=mDataOperator.getAddressList();

                //如果地址列表为空
                if(addressList.size()==0){

                    // With no addresses the order is not sent, and the user is told to add one.
                    Toast.makeText(ConfirmOrderActivity.this,getString(R.string.please_write_address_info),Toast.LENGTH_LONG).show();
                }
                else{//地址列表不为空

                    //订单
                    Order order = new Order();
                    // The order shares this list object rather than a copy.
                    order.orderProductList = mOrderProductList;

                    // mAddress holds whatever address the address row last bound. Below many
                    // products that row may not have been bound yet; the same default is taken then.
                    if (mAddress == null) {
                        mAddress = defaultAddress();
                    }
                    mDataOperator.addOrder(order, mAddress);

                }

            }
        });
    }

    /**
     * 得到默认地址: the list must not be empty. With no address flagged as default the first one
     * is used; when several addresses have defaultAddress == 1, the last one wins.
     */
    private Address defaultAddress() {
        // get(0) throws on an empty list. Both callers check that the list is non-empty before
        // calling.
        Address address = mDataOperator.getAddressList().get(0);
        for (Address a : mDataOperator.getAddressList()) {
            if (a.defaultAddress == 1) {
                address = a;
            }
        }
        return address;
    }

    /**
     * Adds up retail price times quantity, both parsed from strings. For example, 12.5 × 2 plus 3
     * × 1 gives 28.0 and shows as "28.0" between the label and the unit. Because the text is set
     * inside the loop, an empty cart never updates the label. A non-numeric price or quantity
     * throws NumberFormatException.
     */
    private void initTotal() {

        float total_price = 0;
        float price;

        for (OrderProduct orderProduct : mOrderProductList) {

            price = Float.parseFloat(orderProduct.product.getRetailPrice()) * Float.parseFloat(orderProduct.quantity);
            total_price = total_price + price;

            mTextView_total_price.setText(getString(R.string.car_total) + String.valueOf(total_price) + getString(R.string.money_unit));
        }

    }


    public class ConfirmAdapter extends RecyclerView.Adapter<ConfirmViewHolder> {


        @Override
        public int getItemViewType(int position) {

            int result = ConfirmViewHolder.VIEW_TYPE_ITEM;
            // Layout for n products: 0 is the header, 1 to n are products, n+1 is the address and
            // n+2 is the footer. With n = 2 the rows are header 0, products 1–2, address 3 and
            // footer 4.
            if (position == 0) {

                result = ConfirmViewHolder.VIEW_TYPE_HEADER;//header

            } else if (position == mOrderProductList.size() + 1) {

                result = ConfirmViewHolder.VIEW_TYPE_ADDRESS;
            } else if(position==mOrderProductList.size()+2){
                result=ConfirmViewHolder.VIEW_TYPE_FOOTER;
            }
            return result;
        }

        @Override
        public ConfirmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            LayoutInflater inflater = LayoutInflater.from(ConfirmOrderActivity.this);//获取与当前contex绑定的LayoutInflater
            ConfirmViewHolder holder = null;


            if (viewType == ConfirmViewHolder.VIEW_TYPE_HEADER) {


                // Each header inflation replaces the stored reference.
                ConfirmOrderActivity.this.mHeadView = inflater.inflate(R.layout.activity_confirm_order_head_item, parent, false);

                holder = new ConfirmViewHolder(ConfirmOrderActivity.this.mHeadView, viewType);


            } else if(viewType==ConfirmViewHolder.VIEW_TYPE_ADDRESS){

                View view=inflater.inflate(R.layout.activity_confirm_order_address_item,parent,false);
                holder=new ConfirmViewHolder(view,viewType);
            } else if(viewType==ConfirmViewHolder.VIEW_TYPE_FOOTER){
                View view=inflater.inflate(R.layout.activity_confirm_orderl_item_list__footer,parent,false);
                holder=new ConfirmViewHolder(view,viewType);
            }
            else {

                // VIEW_TYPE_ITEM reaches this branch.
                View view = inflater.inflate(R.layout.activity_confirm_order_list_item, parent, false);
                holder = new ConfirmViewHolder(view, viewType);

            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ConfirmViewHolder holder, int position) {

            //判断类型
            if (this.getItemViewType(position) == ConfirmViewHolder.VIEW_TYPE_ITEM) {
                //如果是itemview
                OrderProduct orderProduct = mOrderProductList.get(position - 1);
                // Minus one because position 0 is the header.
                Product product = orderProduct.product;


                //设置商品图片
                mDataOperator.cancelLoadingImageView(holder.imageView);//立即取消以前的图片加载
                mDataOperator.loadImage(holder.imageView, product.getImage(), R.drawable.ic_action_search, 0);

                holder.nameTextView.setText(product.getProductName());//商品名称

                holder.priceTextView.setText(product.getRetailPrice() + getString(R.string.money_unit) + "/" + product.getUnit());//商品价格
                holder.buyCountTextView.setText("x" + orderProduct.quantity);

                // Uses the same price × quantity as initTotal, so the row subtotals add up to the
                // total label.
                float price = Float.parseFloat(product.getRetailPrice()) * Float.parseFloat(orderProduct.quantity);
                holder.priceSubTextView.setText(String.valueOf(price) + getString(R.string.money_unit));

            } else if(this.getItemViewType(position)==ConfirmViewHolder.VIEW_TYPE_ADDRESS){
                //收货地址

                if(mDataOperator.getAddressList().size()>0){

                    // Each bind of this row overwrites mAddress with the default address.
                    mAddress=defaultAddress();//默认地址

                    holder.consigneeTextView.setText(mAddress.consignee);//设置用户名
                    holder.addressTextView.setText(mAddress.address);//设置地址
                    holder.postCodeTextView.setText(mAddress.postCode);//设置邮码
                    holder.phoneTextView.setText(mAddress.phone);//设置电话

                    // Exactly one of the two layouts is visible: the address details, or the
                    // prompt to add an address.
                    holder.addressRelativeLayout.setVisibility(View.VISIBLE);

                    holder.noAddressRelativeLayout.setVisibility(View.GONE);

                }else{//无地址信息

                    holder.addressRelativeLayout.setVisibility(View.GONE);

                    holder.noAddressRelativeLayout.setVisibility(View.VISIBLE);//提示用户添加地址信息
                }



            }
        }


        @Override
        public int getItemCount() {
            // The extra three rows are the header, the address row and the footer.
            return mOrderProductList.size() + 3;
        }
    }

    public class ConfirmViewHolder extends RecyclerView.ViewHolder {


        //商品
        ImageView imageView;
        TextView nameTextView;       //名称
        TextView priceTextView;      //价格
        TextView buyCountTextView;   //购买的数目
        TextView priceSubTextView;   //小计价格

        //地址
        TextView consigneeTextView;//收货人
        TextView phoneTextView;//手机号码
        TextView addressTextView;//地址信息
        TextView postCodeTextView;//邮码

        //layout
        RelativeLayout addressRelativeLayout;
        RelativeLayout noAddressRelativeLayout;

        /**
         * These values are returned by ConfirmAdapter.getItemViewType and select the layout and
         * fields below.
         */
        static final int VIEW_TYPE_HEADER = 0;//头部view
        static final int VIEW_TYPE_ITEM = 1;//商品item
        static final int VIEW_TYPE_ADDRESS = 2;//收货地址
        static final int VIEW_TYPE_FOOTER=3;//底部


        ConfirmViewHolder(View view, int viewType) {
            super(view);

            // Only item and address holders look up views. Header and footer holders leave every
            // field null.
            if (viewType == VIEW_TYPE_ITEM) {
                // 商品item
                imageView = (ImageView) view.findViewById(R.id.image_view_confirm_list_item);
                nameTextView = (TextView) view.findViewById(R.id.text_view_confirm_goods_name);
                priceTextView = (TextView) view.findViewById(R.id.text_view_confirm_goods_price);
                buyCountTextView = (TextView) view.findViewById(R.id.text_view_confirm_goods_quantity_value);
                priceSubTextView = (TextView) view.findViewById(R.id.text_view_confirm_subtotal_price);

            } else if(viewType==VIEW_TYPE_ADDRESS){//收货地址

                consigneeTextView = (TextView) view.findViewById(R.id.text_view_receiver_name_value);
                phoneTextView = (TextView) view.findViewById(R.id.text_view_receiver_phone_value);
                addressTextView = (TextView) view.findViewById(R.id.text_view_receiver_address_value);
                postCodeTextView = (TextView) view.findViewById(R.id.text_view_receiver_postal_value);

                addressRelativeLayout=(RelativeLayout)view.findViewById(R.id.confirm_head_rl);
                noAddressRelativeLayout=(RelativeLayout)view.findViewById(R.id.confirm_head_no_address_rl);

                //添加地址
                noAddressRelativeLayout.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {


                         Intent intent = new Intent(ConfirmOrderActivity.this, AddAddressActivity.class);
                         // Started without asking for a result, so no onActivityResult follows
                         // from this screen.
                         startActivity(intent);
                    }
                });
                //跳到“我的地址页面”，表明“我的地址页面”是用来选择地址的
                addressRelativeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent=new Intent(ConfirmOrderActivity.this,MyAddressActivity.class);
                        intent.putExtra(getString(R.string.choose_key),1);
                        // The picker's answer comes back to onActivityResult under REQUEST_CODE.
                        startActivityForResult(intent,REQUEST_CODE);
                    }
                });
            }

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==REQUEST_CODE){

            // Only an OK result from the address picker rebinds the list. A cancel changes
            // nothing.
            if(resultCode==RESULT_OK){

                mConfirmAdapter.notifyDataSetChanged();
            }

        }

    }
}
