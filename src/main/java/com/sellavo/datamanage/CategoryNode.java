/*
 * Holds two category lists from the server, a general one and a horizontal one, and refreshes both
 * with a single request. update starts a request only when none is pending and queues each
 * operator; the reply replaces both lists together on success, answers all queued clients with the
 * outcome, and then, on success only, tells every registered observer that the category set
 * changed.
 */
package com.sellavo.datamanage;

import android.content.Context;

import com.sellavo.HYApplication;
import com.sellavo.data.Category;
import com.sellavo.net.ListCategoryResult;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class CategoryNode implements DataNode, ServerRequest.RequestResultListener {
	private Context mContext;
	private ServerRequest mRequest;

	private List<DataOperator> mWaitResultOperators = new ArrayList<DataOperator>();

	private List<Category> mCategoryListGeneral = new ArrayList<Category>();
	private List<Category> mCategoryListHorizontal = new ArrayList<Category>();

	CategoryNode(Context context) {
		mContext = context.getApplicationContext();
	}

	void update(DataOperator operator) {
		if (mRequest == null) {
			mRequest = new ServerRequest.Builder(mContext)
					.prepareForGetCategoryList().setRequestResultListener(this)
					.build();
			HYApplication.instance(mContext).getGlobalRequestQueue()
					.add(mRequest);
		}

		mWaitResultOperators.add(operator);
	}

	/**
	 * Both getters return the node's live lists, which stay empty until the first successful
	 * reply.
	 */
	List<Category> getGeneral() {
		return mCategoryListGeneral;
	}

	List<Category> getHorizontal() {
		return mCategoryListHorizontal;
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

		// Both lists come from the same reply, so they are always replaced together; a failure
		// keeps both old lists.
		if (success) {
			mCategoryListGeneral.clear();
			mCategoryListGeneral
					.addAll(((ListCategoryResult) result).categoryListGeneral);
			mCategoryListHorizontal.clear();
			mCategoryListHorizontal
					.addAll(((ListCategoryResult) result).categoryListHorizontal);
		}
		for (DataOperator operator : mWaitResultOperators) {
			operator.getDataClient().onUpdateCategoryResult(success,
					result.resultCode);
		}
		// Cleared after answering so the next update builds a new wait list.
		mWaitResultOperators.clear();

		if (success) {
			Collection<DataObserver> observers = DataManager
					.instance(mContext).getRegisteredObservers();

			for (DataObserver observer : observers) {
				observer.onCategorySetChanged();
			}
		}
	}
}
