/*
 * Keeps the shopping cart as an in-memory list backed by the CacheManager store. add, remove,
 * removeAll and update write to the cache and then notify observers. get reloads the in-memory
 * list from the cache for a key. update(DataOperator) downloads the cart from the server, and a
 * successful result replaces the in-memory list and notifies observers.
 */
package com.sellavo.datamanage;

import android.content.Context;

import com.sellavo.HYApplication;
import com.sellavo.cache.CacheManager;
import com.sellavo.data.OrderProduct;
import com.sellavo.net.ListShoppingCarRequestResult;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShoppingCartNode implements DataNode, ServerRequest.RequestResultListener {
	private Context mContext;
	/**
	 * Filled either by get(key) from the cache or by a server result; getShoppingCarList and
	 * containsOrderProduct read it without reloading.
	 */
	private List<OrderProduct> mOrderProductList = new ArrayList<OrderProduct>();
	private List<DataOperator> mWaitResultOperators = new ArrayList<DataOperator>();
	private ServerRequest mRequest;
	
	ShoppingCartNode(Context context) {
		mContext = context.getApplicationContext();
	}

	private void notifyChanged() {
		Collection<DataObserver> observers =
				DataManager.instance(mContext).getRegisteredObservers();
		for (DataObserver observer : observers)
			observer.onShoppingCartProductSetChanged();
	}
	
	void update(DataOperator operator) {
		// Only one download runs at a time; later calls only add their operator to the wait list.
		if (mRequest == null) {
			ServerRequest request = new ServerRequest.Builder(mContext)
					.prepareForDownloadShoppingCart()
					.setRequestResultListener(this)
					.build();
			HYApplication.instance(mContext).getGlobalRequestQueue().add(request);
			mRequest = request;
		}
		mWaitResultOperators.add(operator);
	}
	
	/**
	 * Returns whatever the list last held, with no cache read; call get(key) first to obtain the
	 * cached contents.
	 */
	List<OrderProduct> getShoppingCarList(){
		return mOrderProductList;
	}
	
	void add(OrderProduct orderProduct) {
		CacheManager cacheManager = DataManager.instance(mContext).getCacheManager();
		cacheManager.addProductIntoShoppingCart(orderProduct);
		
		Collection<DataObserver> observers =
				DataManager.instance(mContext).getRegisteredObservers();
		for (DataObserver observer : observers)
			observer.onShoppingCartProductSetChanged();
	}
	
	/**
	 * Clears and refills the shared list, so references returned earlier by get or
	 * getShoppingCarList also see the new contents.
	 */
	List<OrderProduct> get(String key) {
		CacheManager cacheManager = DataManager.instance(mContext).getCacheManager();
		mOrderProductList.clear();
		mOrderProductList.addAll(cacheManager.getAllShoppingCartProduct(key));
		
		return mOrderProductList;
	}
	
	/**
	 * Matches on the product's remote id over the in-memory list only, without reading the cache.
	 * Scanning continues after a hit, and the result is true if any entry matches.
	 */
	Boolean containsOrderProduct(OrderProduct orderProduct){
		Boolean hasAdd = false;
		for(int i = 0;i < mOrderProductList.size();i++){
			if(mOrderProductList.get(i).product.getRemote_id() == orderProduct.product.getRemote_id()){
				hasAdd = true;
			}
		}
		return hasAdd;
	}
	
	void remove(OrderProduct orderProduct) {
		CacheManager cacheManager = DataManager.instance(mContext).getCacheManager();
		cacheManager.deleteShoppingCarProduct(orderProduct);
		
		Collection<DataObserver> observers =
				DataManager.instance(mContext).getRegisteredObservers();
		for (DataObserver observer : observers)
			observer.onShoppingCartProductSetChanged();
	}
	
	void removeAll(String key) {
		CacheManager cacheManager = DataManager.instance(mContext).getCacheManager();
		cacheManager.deleteAllShoppingCart(key);
		
		Collection<DataObserver> observers =
				DataManager.instance(mContext).getRegisteredObservers();
		for (DataObserver observer : observers)
			observer.onShoppingCartProductSetChanged();
	}
	
	void modify(OrderProduct orderProduct) {
		
	}
	
	void update(OrderProduct orderProduct){
		CacheManager cacheManager = DataManager.instance(mContext).getCacheManager();
		cacheManager.updateShoppingCartProduct(orderProduct);
		
		Collection<DataObserver> observers =
				DataManager.instance(mContext).getRegisteredObservers();
		for (DataObserver observer : observers)
			observer.onShoppingCartProductSetChanged();
	}
	
	/**
	 * Performs the same cache write as update(OrderProduct), but observers are not told.
	 */
	void updateNoObserver(OrderProduct orderProduct){
		CacheManager cacheManager = DataManager.instance(mContext).getCacheManager();
		cacheManager.updateShoppingCartProduct(orderProduct);
	}
	
	/**
	 * Empties only the in-memory list; the cached cart is untouched, so a later get(key) brings
	 * the entries back.
	 */
	void clear() {
		mOrderProductList.clear();
		
		Collection<DataObserver> observers =
				DataManager.instance(mContext).getRegisteredObservers();
		for (DataObserver observer : observers)
			observer.onShoppingCartProductSetChanged();
	}
	
	@Override
	public void onDataOperatorReleased(DataOperator dataOperator) {
		mWaitResultOperators.remove(dataOperator);
	}
	
	/**
	 * Waiting operators are dropped; the list and the cache are left as they are.
	 */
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
		// Cleared first so that a new update can start a fresh download.
		mRequest = null;
		boolean success = result.resultCode == ServerInfo.ERROR_NONE;
		
		if (success) {
			// A failed download leaves the previous list in place and sends no notification.
			mOrderProductList.clear();
			mOrderProductList.addAll(
					((ListShoppingCarRequestResult) result).orderProductList);
		}
		
		// Waiting operators get no result callback
		mWaitResultOperators.clear();
		
		if (success)
			notifyChanged();
	}
}
