/*
 * Downloads the order list, then sends one detail request per order, and publishes the orders only
 * once every detail has arrived. update starts the list download unless requests are already
 * pending, and queues the operator for the answer. The list result fans out into detail requests
 * tracked in mRequests, each carrying its Order as the request object. Each detail success fills
 * that order's product list; when mRequests empties, the loading list replaces mOrderList, waiting
 * operators get success and observers are told. One failed detail cancels the rest and reports
 * failure.
 */
package com.sellavo.datamanage;

import android.content.Context;

import com.sellavo.HYApplication;
import com.sellavo.data.Order;
import com.sellavo.net.OrderDetailListRequestResult;
import com.sellavo.net.OrderListRequestResult;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrderNode implements DataNode, ServerRequest.RequestResultListener {
	private Context mContext;
	// 请求返回的订单数据，结合一个列表中的订单详情都已经下载完成，则将所有订单置换到此处
	private List<Order> mOrderList = new ArrayList<Order>();
	// 待请求结果的操作池
	private List<DataOperator> mWaitResultOperators = new ArrayList<DataOperator>();
	// 加载中的请求
	private List<ServerRequest> mRequests = new ArrayList<ServerRequest>();
	// 加载中的订单信息，不确保详情已加载，加载完成后赋给 mOrderList
	private List<Order> mLoadingOrderList;
	
	OrderNode(Context context) {
		mContext = context.getApplicationContext();
	}
	
	private void notifyChanged() {
		Collection<DataObserver> observers =
				DataManager.instance(mContext).getRegisteredObservers();
		for (DataObserver observer : observers)
			observer.onOrderSetChanged();
	}
	
	/**
	 * While any list or detail request is pending, no new download starts, but the operator still
	 * joins the wait list and is answered by the pending round.
	 */
	void update(DataOperator dataOperator) {
		// 仅在没有加载中的请求时重新下载订单列表
		if (mRequests.size() == 0) {
			ServerRequest request = new ServerRequest.Builder(mContext)
					.prepareForDownLoadOrder()
					.setRequestResultListener(this)
					.build();
			mRequests.add(request);
			HYApplication.instance(mContext).getGlobalRequestQueue().add(request);
		}
		
		if (dataOperator != null)
			mWaitResultOperators.add(dataOperator);
	}
	
	/**
	 * Returns the live list, which is replaced in place only when a complete round finishes.
	 */
	List<Order> get() {
		return mOrderList;
	}
	
	/**
	 * Both server-side changes just trigger a fresh download with no operator waiting for it.
	 */
	void onOrderAddedToServer(Order order) {
		update(null);
	}
	
	void onOrderRemovedFromServer(Order order) {
		update(null);
	}
	
	@Override
	public void onDataOperatorReleased(DataOperator dataOperator) {
		mWaitResultOperators.remove(dataOperator);
	}
	
	@Override
	public void destroy() {
		mWaitResultOperators.clear();
		for (ServerRequest request : mRequests)
			request.cancel();
		mRequests.clear();
	}

	@Override
	public void onRequestResult(ServerRequestResult result) {
		// Removed before anything else so the mRequests.size() check below counts only the detail
		// requests still outstanding.
		mRequests.remove(result.request);
		
		switch (result.getType()) {
		case ServerRequest.TYPE_DOWNLOAD_ORDER: {
			boolean success = result.resultCode == ServerInfo.ERROR_NONE;

			if (success) {
				mLoadingOrderList =
						((OrderListRequestResult) result).orderList;
				
				// An empty list has no details to fetch, so it is published and reported right
				// away.
				if (mLoadingOrderList.size() == 0) {
					mOrderList.clear();
					for (DataOperator dataOperator : mWaitResultOperators)
						dataOperator.getDataClient()
								.onListOrderResult(true, result.resultCode);
					mWaitResultOperators.clear();
					notifyChanged();
				}
				else {
					// Every order gets its own detail request; with 3 orders, mRequests holds 3
					// and the list is published after the third success.
					for (Order order : mLoadingOrderList) {
						ServerRequest request = new ServerRequest.Builder(mContext)
								.prepareForDownLoadOrderDetail(order)
								.setObject(order)
								.setRequestResultListener(this)
								.build();
						mRequests.add(request);
						HYApplication.instance(mContext).getGlobalRequestQueue().add(request);
					}
				}
			}
			else {
				for (DataOperator dataOperator : mWaitResultOperators)
					dataOperator.getDataClient()
							.onListOrderResult(false, result.resultCode);
				mWaitResultOperators.clear();
			}
			break;
		}
		case ServerRequest.TYPE_DOWNLOAD_ORDER_DETAIL: {
			boolean success = result.resultCode == ServerInfo.ERROR_NONE;
			
			if (success) {
				// The object is the Order passed to setObject when this detail request was built,
				// so the product list lands on that order inside mLoadingOrderList.
				Order order = result.getObject();
				order.orderProductList =
						((OrderDetailListRequestResult) result).orderProductList;
				// Zero remaining means this was the last detail; earlier successes only fill their
				// own order and return.
				if (mRequests.size() == 0) {
					mOrderList.clear();
					mOrderList.addAll(mLoadingOrderList);
					mLoadingOrderList = null;
					for (DataOperator dataOperator : mWaitResultOperators)
						dataOperator.getDataClient()
								.onListOrderResult(true, result.resultCode);
					mWaitResultOperators.clear();
					
					Collection<DataObserver> observers =
							DataManager.instance(mContext).getRegisteredObservers();
					for (DataObserver observer : observers)
						observer.onOrderDetailChange();
				}
			}
			else {
				// On a detail failure the remaining detail requests are cancelled and the partly
				// loaded list is dropped, so mOrderList keeps the last complete round.
				for (ServerRequest request : mRequests)
					request.cancel();
				mRequests.clear();
				mLoadingOrderList = null;
				for (DataOperator dataOperator : mWaitResultOperators)
					dataOperator.getDataClient()
							.onListOrderResult(false, result.resultCode);
				mWaitResultOperators.clear();
			}
			break;
		}
		}
	}
}
