/*
 * Keeps the care list in memory, backed by the local cache and refreshed from the server. get
 * fills an empty list from the cache; update sends at most one request at a time and queues
 * callers. A successful reply replaces both the memory list and the whole cached set, then the
 * queued clients are answered and, only on success, all observers are told the set changed.
 */
package com.sellavo.datamanage;

import android.content.Context;

import com.sellavo.HYApplication;
import com.sellavo.cache.CacheManager;
import com.sellavo.data.Care;
import com.sellavo.net.CareListServerRequestResult;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CareNode implements DataNode,
		ServerRequest.RequestResultListener {

	private Context mContext;
	private ServerRequest mRequest;

	private List<DataOperator> mWaitResultOperators = new ArrayList<DataOperator>();

	private List<Care> mCareList = new ArrayList<Care>();

	CareNode(Context context) {
		mContext = context.getApplicationContext();
	}

	void update(DataOperator operator) {
		if (mRequest == null) {
			mRequest = new ServerRequest.Builder(mContext)
					.prepareForGetCareList().setRequestResultListener(this)
					.build();
			HYApplication.instance(mContext).getGlobalRequestQueue()
					.add(mRequest);
		}

		mWaitResultOperators.add(operator);
	}

	/**
	 * Reads the cache only while the list is empty, so a cache with no cares is read again on
	 * every call; it needs the cache manager, which exists once an operator has been obtained from
	 * DataManager.
	 */
	List<Care> get() {
		if (mCareList.size() == 0) {
			CacheManager cacheManager = DataManager.instance(mContext)
					.getCacheManager();
			mCareList.addAll(cacheManager.getAllCare());
		}
		return mCareList;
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

		if (success) {
			mCareList.clear();
			mCareList.addAll(((CareListServerRequestResult) result).cares);

			// save care to cachemanager
			CacheManager cacheManager = DataManager.instance(mContext)
					.getCacheManager();
			// Deletes before re-adding so cares dropped by the server do not linger in the cache.
			cacheManager.deleteAllCare();
			for (Care care : mCareList) {
				cacheManager.addCare(care);
			}

		}

		for (DataOperator operator : mWaitResultOperators) {
			operator.getDataClient().onListCareResult(success,
					result.resultCode);
		}
		mWaitResultOperators.clear();

		if (success) {
			Collection<DataObserver> observers = DataManager
					.instance(mContext).getRegisteredObservers();
			for (DataObserver observer : observers) {
				observer.onCareSetChanged();
			}
		}
	}
}
