/*
 * Callback base for results of data requests: each method has an empty body, so a subclass
 * overrides only the results it cares about. Nodes reach a client through its DataOperator and
 * call the matching method once their request ends, passing success and the server's result code.
 */
package com.sellavo.datamanage;

import com.sellavo.data.Comment;
import com.sellavo.data.Consult;
import com.sellavo.data.Logistics;
import com.sellavo.data.Product;

import java.util.List;

public abstract class DataClient {
	/**
	 * errorCode is the raw result code; the nodes in this package set success exactly when it
	 * equals ServerInfo.ERROR_NONE.
	 */
	public void onUpdateCategoryResult(boolean success, int errorCode) {
	}

	public void onListProductResult(boolean success, int loadedCount,
			int errorCode) {
	}

	/**
	 * Sent before observers hear onCareSetChanged, so the cache has already been rewritten when it
	 * arrives.
	 */
	public void onListCareResult(boolean success, int errorCode) {
	}

	public void onListCareKnowledgeResult(boolean success, int loadedCount,
			int errorCode) {
	}

	public void onLoginResult(boolean success, int errorCode) {
	}

	public void onListAddressResult(boolean success, int errorCode) {
	}

	public void onAddAddressResult(boolean success, int errorCode) {
	}

	public void onDeleteAddressResult(boolean success, int errorCode) {
	}

	public void onModifyAddressResult(boolean success, int errorCode) {
	}

	public void onListOrderResult(boolean success, int errorCode) {

	}

	public void onAddOrderResult(boolean success, int errorCode) {

	}

	public void onListCommentResult(boolean success, List<Comment> commentList,
			int errorCode) {

	}
	public void onCommitCommentResult(boolean success, Long productId, int errorCode) {

	}



	public void onCommitConsultResult(boolean success, int errorCode) {

	}

	public void onListConsultResult(boolean success, List<Consult> consultList, int errorCode) {

	}

	public void onListProductDetailResult(boolean success, Product product,int errorCode) {

	}

	/**
	 * Carries no list; the advertisements are left in the advertise node's list.
	 */
	public void onListAdvertise(boolean success, int errorCode) {

	}

	public void onIntegralResult(boolean success, String score, int errorCode) {
	}

	public void onSetDefaultAddressResult(boolean success, int errorCode) {

	}

	public void onAddShoppingCarResult(boolean success, int errorCode) {

	}

	public void onDeleteShoppingCarResult(boolean success, int errorCode) {

	}

	public void onModifyShoppingCarResult(boolean success, int errorCode) {

	}

	public void onGetLogisticsResult(boolean success,  Logistics logistics,int errorCode) {

	}
}
