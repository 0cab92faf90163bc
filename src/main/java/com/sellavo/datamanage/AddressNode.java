/*
 * Keeps the in-memory list of the user's delivery addresses and refreshes it from the server.
 * update starts at most one list request at a time and queues each caller's operator until the
 * result arrives; the result replaces the whole list, answers every queued operator's client and,
 * on success, tells all registered observers. The three onAddress hooks apply single changes
 * locally and notify observers too.
 */
package com.sellavo.datamanage;

import android.content.Context;

import com.sellavo.HYApplication;
import com.sellavo.data.Address;
import com.sellavo.net.ListAddressRequestResult;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddressNode implements DataNode,
		ServerRequest.RequestResultListener {

	private Context mContext;
	private ServerRequest mRequest;
	private List<DataOperator> mWaitResultOperators = new ArrayList<DataOperator>();
	private List<Address> mAddressList = new ArrayList<Address>();

	AddressNode(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * A second call while a request is in flight only joins the wait list, so two operators asking
	 * together share one network call.
	 */
	void update(DataOperator operator) {
		if (mRequest == null) {
			mRequest = new ServerRequest.Builder(mContext)
					.prepareForDownLoadAddress()
					.setRequestResultListener(this).build();

			HYApplication.instance(mContext).getGlobalRequestQueue()
					.add(mRequest);
		}

		mWaitResultOperators.add(operator);
	}

	/**
	 * Returns the node's own list, not a copy, so callers see later replacements and edits.
	 */
	List<Address> get() {
		return mAddressList;
	}

	void onAddressAddedToServer(Address address) {
		mAddressList.add(address.clone());
		notifyChanged();
	}

	/**
	 * Replaces the entry with the same sn in place, keeping its position; if none matches, appends
	 * a copy. address.sn must be non-null because equals is called on it.
	 */
	void onAddressModifiedOnServer(Address address) {
		if(mAddressList.size() > 0){
			for (int iLoop = 0; iLoop < mAddressList.size(); iLoop++) {
				Address queueAddress = mAddressList.get(iLoop);
				if (address.sn.equals(queueAddress.sn)) {
					mAddressList.remove(iLoop);
					mAddressList.add(iLoop, address.clone());
					notifyChanged();
					return;
				}
			}
		}
		mAddressList.add(address.clone());
		notifyChanged();
	}

	void onAddressRemovedFromServer(Address address) {
		for (int iLoop = 0; iLoop < mAddressList.size(); iLoop++) {
			Address queueAddress = mAddressList.get(iLoop);
			if (address.sn.equals(queueAddress.sn)) {
				mAddressList.remove(iLoop);
				notifyChanged();
			}
		}
	}

	@Override
	public void onDataOperatorReleased(DataOperator dataOperator) {
		mWaitResultOperators.remove(dataOperator);
	}

	@Override
	public void destroy() {
		mWaitResultOperators.clear();
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

	@Override
	public void onRequestResult(ServerRequestResult result) {
		// Cleared first so the next update call starts a fresh request.
		mRequest = null;
		boolean success = result.resultCode == ServerInfo.ERROR_NONE;
		if (success) {
			// On failure the old list is kept as it was.
			mAddressList.clear();
			mAddressList.addAll(((ListAddressRequestResult) result).addressList);
		}
		for (DataOperator operator : mWaitResultOperators) {
			operator.getDataClient().onListAddressResult(success,
					result.resultCode);
		}
		mWaitResultOperators.clear();

		if (success) {
			notifyChanged();
		}
	}

	private void notifyChanged() {
		Collection<DataObserver> observers = DataManager.instance(mContext)
				.getRegisteredObservers();
		for (DataObserver observer : observers) {
			observer.onAddressSetChange();
		}
	}

}
