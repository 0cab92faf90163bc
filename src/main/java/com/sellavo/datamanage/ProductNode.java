/*
 * Holds the product list for one category and search words, loaded from the server in pages of 20.
 * config clears the list and cancels any in-flight page when the category or words change.
 * listMore requests the next page, starting from the current list size. onRequestResult appends
 * the page, answers each waiting operator and notifies observers if the page had entries.
 */
package com.sellavo.datamanage;

import android.content.Context;

import com.sellavo.HYApplication;
import com.sellavo.data.Category;
import com.sellavo.data.Product;
import com.sellavo.net.ListProductRequestResult;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ProductNode implements DataNode, ServerRequest.RequestResultListener {
	private final static int LIST_PRODUCT_ONCE_LENGTH = 20;

	private Context mContext;
	private Category mCategory;
	private String mWords;
	private List<Product> mProductList = new ArrayList<Product>();
	private List<DataOperator> mWaitResultOperators = new ArrayList<DataOperator>();
	private ServerRequest mRequest;
	
	ProductNode(Context context) {
		mContext = context.getApplicationContext();
	}

	public void config(Category category, String words) {
		boolean categoryChanged;
		
		if (category == null)
			categoryChanged = mCategory != null;
		else
			categoryChanged = mCategory == null || category.getRemote_id() != mCategory.getRemote_id();

		boolean wordsChanged;
		
		if (words == null)
			wordsChanged = mWords != null;
		else
			wordsChanged = mWords == null || !words.equals(mWords);
		
		if (categoryChanged || wordsChanged) {
			mCategory = category;
			mWords = words;
			// clear notifies observers of the empty list before the old request is cancelled.
			clear();
			if (mRequest != null) {
				mRequest.cancel();
				mRequest = null;
				// Operators waiting on the old page are dropped without a result callback.
				mWaitResultOperators.clear();
			}
		}
	}

	public void listMore(DataOperator operator) {
		// An operator already waiting is not added twice and does not start a second request.
		if (!mWaitResultOperators.contains(operator)) {
			mWaitResultOperators.add(operator);
			if (mRequest == null) {
				// The offset is the number of products already held, so the page continues where
				// the list ends; with 20 held it asks for offset 20, length 20.
				ServerRequest request = new ServerRequest.Builder(mContext)
						.prepareForListProduct(mCategory, mWords,
								mProductList.size(), LIST_PRODUCT_ONCE_LENGTH)
						.setRequestResultListener(this)
						.build();
				HYApplication.instance(mContext).getGlobalRequestQueue().add(request);
				mRequest = request;
			}
		}
	}

	public void clear() {
		mProductList.clear();
		Collection<DataObserver> observers =
				DataManager.instance(mContext).getRegisteredObservers();
		for (DataObserver observer : observers)
			observer.onProductListChanged();
	}

	public List<Product> get() {
		return mProductList;
	}

	@Override
	public void onDataOperatorReleased(DataOperator dataOperator) {
		mWaitResultOperators.remove(dataOperator);
	}
	
	/**
	 * Only the in-flight page is cancelled; the waiting operators and the list stay as they are.
	 */
	@Override
	public void destroy() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

	@Override
	public void onRequestResult(ServerRequestResult result) {
		// Cleared before the callbacks so a client can call listMore from its result handler and
		// start the next page.
		mRequest = null;
		boolean success = result.resultCode == ServerInfo.ERROR_NONE;
		List<Product> list = null;
		
		if (success) {
			list = ((ListProductRequestResult) result).productList;
			mProductList.addAll(list);
		}
		
		// Each operator learns the size of this page alone, or 0 on failure.
		for (DataOperator dataOperator : mWaitResultOperators)
			dataOperator.getDataClient().onListProductResult(
					success, list == null ? 0 : list.size(), result.resultCode);
		
		mWaitResultOperators.clear();
		
		if (list != null && list.size() > 0) {
			Collection<DataObserver> observers =
					DataManager.instance(mContext).getRegisteredObservers();
			for (DataObserver observer : observers)
				observer.onProductListChanged();
		}
	}
}
