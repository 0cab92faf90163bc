/*
 * Fetches the advertisement list from the server and keeps the latest copy in memory. update sends
 * one request at a time and parks each caller's operator until the reply; the reply replaces the
 * list on success and every parked operator's client is told the outcome. No observers are
 * notified, so callers learn of new data only through their own callback.
 */
package com.sellavo.datamanage;

import android.content.Context;

import com.sellavo.HYApplication;
import com.sellavo.data.Advertise;
import com.sellavo.net.ListAdvertiseResult;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseNode implements DataNode,
		ServerRequest.RequestResultListener {

	private Context mContext;
	private ServerRequest mRequest;
	private List<DataOperator> mWaitResultOperators = new ArrayList<DataOperator>();
	private List<Advertise> mAdvertiseList = new ArrayList<Advertise>();

	AdvertiseNode(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Callers arriving while a request is pending share it instead of sending another.
	 */
	void update(DataOperator operator) {
		if (mRequest == null) {
			mRequest = new ServerRequest.Builder(mContext)
					.prepareForListAdvertise().setRequestResultListener(this)
					.build();

			HYApplication.instance(mContext)
					.getGlobalRequestQueue().add(mRequest);
		}

		mWaitResultOperators.add(operator);
	}

	List<Advertise> get() {
		return mAdvertiseList;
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
		mRequest = null;
		boolean success = result.resultCode == ServerInfo.ERROR_NONE;
		// A failed reply leaves the previous list untouched.
		if (success) {
			mAdvertiseList.clear();
			mAdvertiseList
					.addAll(((ListAdvertiseResult) result).advertiseList);
		}
		for (DataOperator operator : mWaitResultOperators) {
			operator.getDataClient().onListAdvertise(success, result.resultCode);
		}
		mWaitResultOperators.clear();
	}
}
