/*
 * Lists the user's saved addresses and lets them edit, delete or mark one as default. A
 * DataOperator taken in onCreate starts the download and reports back through two listeners.
 * mDataObserver copies the operator's address list into mAddressList, which backs the adapter.
 * mDataClient shows toasts for delete and set-default results. The adapter draws one row per
 * address plus one trailing footer row. Long-pressing a row opens a modify/delete menu, and the
 * action bar's add text opens the add-address screen. The operator is released in onDestroy.
 */
package com.sellavo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.widgets.PaddingItemDecoration;
import com.sellavo.data.Address;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataObserver;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends AppCompatActivity {

    private ProgressBar mProgressBar;
    private AddressAdapter mAddressAdapter;
    private RecyclerView mRecyclerView;
    private DataOperator mDataOperator;
    /**
     * Backing list for the adapter, which does not include the footer row; it is cleared and
     * refilled from the operator on every address-set change.
     */
    private List<Address> mAddressList = new ArrayList<>();

    private DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onAddressSetChange() {
            mProgressBar.setVisibility(View.GONE);
            mAddressList.clear();
            mAddressList.addAll(mDataOperator.getAddressList());
            mAddressAdapter.notifyDataSetChanged();
        }
    };

    private DataClient mDataClient = new DataClient() {
        @Override
        public void onDeleteAddressResult(boolean success, int error) {
            if (success) {
                Toast.makeText(MyAddressActivity.this, getString(R.string.delete_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(MyAddressActivity.this, getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSetDefaultAddressResult(boolean success, int error) {
            if (success) {
                Intent i = getIntent();
                if (i.getExtras() != null) {
                    mDataOperator.downLoadAddress();
                    Toast.makeText(MyAddressActivity.this, getString(R.string.set_success), Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mDataOperator.downLoadAddress();
                    Toast.makeText(MyAddressActivity.this, getString(R.string.set_success), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(MyAddressActivity.this, getString(R.string.set_failed), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaddress);
        PushAgent.getInstance(this).onAppStart();


        // The operator is obtained per activity and released in onDestroy; the observer and client
        // set below receive its callbacks.
        mDataOperator = DataManager.instance(this).obtainOperator();
        mDataOperator.downLoadAddress();
        mDataOperator.setDataObserver(mDataObserver);
        mDataOperator.setDataClient(mDataClient);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_address);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAddressAdapter = new AddressAdapter();
        // The divider size is read in pixels from a dimension resource and given to the decoration
        // together with the adapter.
        int dividerSize = getResources().getDimensionPixelSize(R.dimen.address_item_divider);
        PaddingItemDecoration paddingItemDecoration = new PaddingItemDecoration(dividerSize, mAddressAdapter);
        mRecyclerView.addItemDecoration(paddingItemDecoration);
        mRecyclerView.setAdapter(mAddressAdapter);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        initActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start/end and resume/pause are paired with the calls in onPause.
        MobclickAgent.onPageStart(getString(R.string.MyAddressActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.MyAddressActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDataOperator.release();
    }

    /**
     * Returns false and changes nothing when the theme provides no support action bar; onCreate
     * ignores the return value.
     */
    private boolean initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return false;
        }
        // The custom layout replaces the default title, so the title text, the back button and the
        // add button are all wired by hand below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.view_actionbar_address);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
        textViewTitle.setText(getString(R.string.mine_address));
        ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
        imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAddressActivity.this.finish();
            }
        });
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title_add);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                startActivity(intent);
            }
        });
        return true;
    }

    /**
     * The remote id is stored under the key held in the remote_id_key string resource, so the
     * receiving screen must read that same key.
     */
    private void gotoModifyAddress(Address address) {
        Intent intent = new Intent(this, ModifyAddressActivity.class);
        intent.putExtra(getString(R.string.remote_id_key), address.remote_id);
        startActivity(intent);
    }

    /**
     * Deletion happens only when OK is pressed. The cancel button has a null listener, so it just
     * dismisses the dialog.
     */
    private void gotoRemoveAddress(final Address address) {
        new AlertDialog.Builder(MyAddressActivity.this)
                .setTitle(R.string.confirm_delete)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mDataOperator.deleteAddress(address);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {

        /**
         * Item rows and the single footer row share this holder class; the values match what
         * AddressAdapter.getItemViewType returns.
         */
        static final int VIEW_TYPE_ITEM = 0;
        static final int VIEW_TYPE_FOOTER = 1;

        TextView textViewConsignee;
        TextView textViewPhone;
        TextView textViewAddress;
        TextView textViewPostCode;
        TextView textViewSetDefault;
        TextView textViewDefault;

        /**
         * For a footer row every TextView field stays null and no listeners are set, so nothing
         * may bind address data to a footer holder.
         */
        AddressViewHolder(final View itemView, int viewType) {
            super(itemView);

            if (viewType == VIEW_TYPE_ITEM) {
                textViewConsignee = (TextView) itemView.findViewById(R.id.text_view_receiver_name_value);
                textViewPhone = (TextView) itemView.findViewById(R.id.text_view_receiver_phone_value);
                textViewAddress = (TextView) itemView.findViewById(R.id.text_view_receiver_address_value);
                textViewPostCode = (TextView) itemView.findViewById(R.id.text_view_receiver_postal_value);
                textViewSetDefault = (TextView) itemView.findViewById(R.id.text_view_set_default_address);
                textViewDefault = (TextView) itemView.findViewById(R.id.text_view_default_address);
                textViewSetDefault.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position is looked up in the operator's current list, not in
                        // mAddressList, and a clone of that entry is sent as the new default.
                        int position = mRecyclerView.getChildAdapterPosition(itemView);
                        Address address = mDataOperator.getAddressList().get(position).clone();
                        mDataOperator.setDefaultAddress(address);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The entry is taken from mAddressList and captured as final so the
                        // dialog's click handler can still use it after this method returns.
                        int position = mRecyclerView.getChildAdapterPosition(v);
                        final Address address = mAddressList.get(position).clone();
                        // The menu order fixes the meaning of which below: index 0 is modify and
                        // index 1 is delete; reordering this array requires changing those checks
                        // too.
                        String[] menu = {getString(R.string.modify_address), getString(R.string.delete_address)};

                        new AlertDialog.Builder(MyAddressActivity.this)
                                .setAdapter(new ArrayAdapter<>(MyAddressActivity.this, R.layout.view_list_text_view, menu),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == 0) {
                                                    gotoModifyAddress(address);
                                                } else if (which == 1) {
                                                    gotoRemoveAddress(address);
                                                }
                                            }
                                        }).show();
                        return true;
                    }
                });
            }
        }
    }

    public class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer. With 3 addresses the count is 4, so
            // positions 0 to 2 are items and position 3 is the footer; with no addresses, position
            // 0 is the footer.
            return (position == getItemCount() - 1 ? AddressViewHolder.VIEW_TYPE_FOOTER : AddressViewHolder.VIEW_TYPE_ITEM);
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(MyAddressActivity.this);
            // Inflating with the parent but attachToRoot false gives the view the RecyclerView's
            // layout params and leaves attaching it to the RecyclerView.
            if (viewType == AddressViewHolder.VIEW_TYPE_ITEM) {
                View itemView = inflater.inflate(R.layout.activity_myaddress_list_item, parent, false);

                return new AddressViewHolder(itemView, viewType);
            } else {
                View itemView = inflater.inflate(R.layout.activity_myaddress_list_footer, parent, false);

                return new AddressViewHolder(itemView, viewType);
            }
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            // Footer rows fall through without binding, since their text views were never looked
            // up.
            int viewType = getItemViewType(position);
            if (viewType == AddressViewHolder.VIEW_TYPE_ITEM) {
                Address address = mAddressList.get(position);
                holder.textViewConsignee.setText(address.consignee);
                holder.textViewPhone.setText(address.phone);
                holder.textViewPostCode.setText(address.postCode);
                holder.textViewAddress.setText(address.address);
                // Only the value 1 counts as default, and then the "set default" action is hidden.
                // Any other value shows the action and hides the default label.
                if (address.defaultAddress == 1) {
                    holder.textViewDefault.setVisibility(View.VISIBLE);
                    holder.textViewSetDefault.setVisibility(View.GONE);
                } else {
                    holder.textViewDefault.setVisibility(View.GONE);
                    holder.textViewSetDefault.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra position for the footer, so the count is never zero.
            return mAddressList.size() + 1;
        }
    }
}
