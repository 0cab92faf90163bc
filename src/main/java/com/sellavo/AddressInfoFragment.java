/*
 * Shows an address form for either adding or editing, inside AddAddressActivity or
 * ModifyAddressActivity. onCreate chooses the mode: with no arguments it starts from an empty
 * Address; with a bundle holding a remote id it takes a clone of the matching entry from the
 * operator's address list. onCreateView copies the fields into EditTexts. The custom action bar's
 * save text copies them back, checks them, and calls addAddress or modifyAddress. The DataClient
 * callbacks show the outcome and finish the host activity on success. The operator is registered
 * in onCreate and released in onDestroy.
 */
package com.sellavo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavo.data.Address;
import com.sellavo.datamanage.DataClient;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;

import java.util.List;

public class AddressInfoFragment extends Fragment implements View.OnClickListener {


    private DataOperator mDataOperator;
    private EditText mEditTextName;
    private EditText mEditTextAddress;
    private EditText mEditTextTell;
    private EditText mEditTextPostCode;
    private Button mCommitButton;
    /**
     * Working record that the form reads from and writes to. It starts empty and is replaced only
     * when an address with the requested remote id is found.
     */
    private Address mAddress;

    private SpannableString mUnspecificString;
    /**
     * True in add mode, meaning no arguments were given. It selects addAddress or modifyAddress on
     * save and decides whether the postcode length check runs.
     */
    private boolean mHasNew;

    /**
     * Each callback casts the host to a different activity, so add results must only reach this
     * fragment while it sits in AddAddressActivity, and modify results only while it sits in
     * ModifyAddressActivity.
     */
    private DataClient mDataClient = new DataClient() {
        @Override
        public void onAddAddressResult(boolean result, int status) {
            if (result) {
                Toast.makeText(getActivity(), getString(R.string.address_add_success), Toast.LENGTH_LONG).show();
                AddAddressActivity activity = (AddAddressActivity) getActivity();
                activity.finish();
            } else {
                Toast.makeText(getActivity(), getString(R.string.address_add_failed), Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void onModifyAddressResult(boolean result, int status) {
            if (result) {
                Toast.makeText(getActivity(), getString(R.string.modify_success), Toast.LENGTH_LONG).show();
                ModifyAddressActivity activity = (ModifyAddressActivity) getActivity();
                activity.finish();
            } else {
                Toast.makeText(getActivity(),  getString(R.string.modify_failed), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        String unspecificContent = getString(R.string.unspecific);
        mUnspecificString = new SpannableString(unspecificContent);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.grey_moderate));
        mUnspecificString.setSpan(foregroundColorSpan , 0, unspecificContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mAddress = new Address();

        mDataOperator = DataManager.instance(getActivity()).obtainOperator();
        // The client is registered before any add or modify request can be made, so that results
        // route back to this fragment.
        mDataOperator.setDataClient(mDataClient);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mHasNew = false;
            // Bundle.getLong returns 0 when the key is missing. If no address has a matching id,
            // mAddress stays empty and the form opens blank.
            long addressId = bundle.getLong(getString(R.string.remote_id_key));
            List<Address> addressList = mDataOperator.getAddressList();
            // The loop does not stop at the first match, so if several entries share the id, the
            // last one wins.
            for (Address address : addressList) {
                if (address.remote_id == addressId) {
                    mAddress = address.clone();
                }
            }
            // Passing arguments is taken to mean the host is ModifyAddressActivity; any other host
            // makes this cast throw.
            ModifyAddressActivity activity = (ModifyAddressActivity)getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            initActionBar(actionBar, getString(R.string.modify_address_menu));
        } else {
            mHasNew = true;
            AddAddressActivity activity = (AddAddressActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            initActionBar(actionBar, getString(R.string.add_address_menu));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_info, container, false);
        view.findViewById(R.id.address_info_name_ll).setOnClickListener(this);
        view.findViewById(R.id.address_info_tell_ll).setOnClickListener(this);
        view.findViewById(R.id.address_info_address_ll).setOnClickListener(this);
        view.findViewById(R.id.address_info_postcode_ll).setOnClickListener(this);

        mEditTextName = (EditText) view.findViewById(R.id.text_view_name_value);
        // A null field shows as empty text, and saving maps empty text back to null, so unset
        // fields keep the same value through the round trip.
        mEditTextName.setText(mAddress.consignee == null ? "" : mAddress.consignee);

        mEditTextTell = (EditText) view.findViewById(R.id.text_view_logistic_phone_value);
        mEditTextTell.setText(mAddress.phone == null ? "" : mAddress.phone);

        mEditTextAddress = (EditText) view.findViewById(R.id.text_view_address_value);
        mEditTextAddress.setText(mAddress.address == null ? "" : mAddress.address);

        mEditTextPostCode = (EditText) view.findViewById(R.id.text_view_postal_value);
        mEditTextPostCode.setText(mAddress.postCode == null ? "" : mAddress.postCode);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with obtainOperator in onCreate.
        mDataOperator.release();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reports true when any of the four fields is null. Because save turns empty input into null,
     * this catches blank fields, but text made only of spaces still passes.
     */
    private boolean addressInfoError() {
        if (mAddress.consignee == null || mAddress.phone == null || mAddress.address == null || mAddress.postCode == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the standard action bar with a custom view. The back image finishes the host and
     * the save text runs the form checks. The return value is always true.
     */
    private boolean initActionBar(ActionBar actionBar, String title) {
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, such as the default
        // title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.view_actionbar_address);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title);
        textViewTitle.setText(title);

        ImageView imageViewActionBarBack = (ImageView) actionBar.getCustomView().findViewById(R.id.image_view_back);
        imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.text_view_title_add);
        textView.setText(getString(R.string.save));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp;
                temp = mEditTextName.getText().toString();
                // Empty text becomes null so that addressInfoError can treat it as missing.
                mAddress.consignee = temp.length() == 0 ? null : temp;
                temp = mEditTextTell.getText().toString();
                mAddress.phone = temp.length() == 0 ? null : temp;
                temp = mEditTextAddress.getText().toString();
                mAddress.address = temp.length() == 0 ? null : temp;
                temp = mEditTextPostCode.getText().toString();
                mAddress.postCode = temp.length() == 0 ? null : temp;
                if (mHasNew) {
                    if (addressInfoError()) {
                        Toast.makeText(getActivity(), getString(R.string.please_enter_complete_address), Toast.LENGTH_LONG).show();
                    } else {
                        // Runs only after addressInfoError, so postCode is non-null here. It must
                        // be exactly 6 characters: "12345" is rejected. Edit mode skips this
                        // check.
                        if (mAddress.postCode.length() != 6) {
                            Toast.makeText(getActivity(), getString(R.string.please_enter_correct_postcode), Toast.LENGTH_LONG).show();
                        } else {
                            // The outcome arrives later through onAddAddressResult, which finishes
                            // the activity on success.
                            mDataOperator.addAddress(mAddress);
                        }
                    }
                } else {
                    if (addressInfoError()) {
                        Toast.makeText(getActivity(), getString(R.string.please_enter_complete_address), Toast.LENGTH_LONG).show();
                    } else {
                        // The outcome arrives later through onModifyAddressResult.
                        mDataOperator.modifyAddress(mAddress);
                    }
                }
            }
        });
        return true;
    }
}
