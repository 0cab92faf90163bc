/*
 * Keeps one care item's knowledge list, loaded from the server page by page for the current search
 * words. listMore asks for the next page, using the current list size as the offset. An operator
 * that calls it while that page is in flight joins the same wait list instead of starting a second
 * request. onRequestResult appends the page, answers every waiting operator once and tells
 * registered observers when new entries arrived; config and destroy also notify observers.
 */
package com.sellavo.datamanage;

import android.content.Context;

import com.sellavo.HYApplication;
import com.sellavo.data.Care;
import com.sellavo.data.CareKnowledge;
import com.sellavo.net.CareKnowledgeListServerRequestResult;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class KnowledgeNode implements DataNode, ServerRequest.RequestResultListener {
	/**
	 * Page size for each listMore; with 40 entries held, the next request asks for offset 40,
	 * length 20.
	 */
	private final static int LIST_KNOWLEDGE_ONCE_LENGTH = 20;

	private Context mContext;
	private Care mCare;
	private String mWords;
	private List<CareKnowledge> mCareKnowledgeList = new ArrayList<CareKnowledge>();
	/**
	 * Operators to answer when the in-flight page returns; each appears at most once because
	 * listMore checks contains first.
	 */
	private List<DataOperator> mWaitResultOperators = new ArrayList<DataOperator>();
	/**
	 * The single page request in flight, or null; it is cleared on a result, on reset and on
	 * destroy.
	 */
	private ServerRequest mRequest;
	
	KnowledgeNode(Context context, Care care) {
		mContext = context.getApplicationContext();
		mCare = care;
	}
	
	/**
	 * Null and equal strings count as no change. On a change the list is emptied and a page still
	 * on its way for the old words is cancelled, so the next listMore starts again from offset 0.
	 */
	void config(String words) {
		boolean changed;
		
		if (words == null)
			changed = mWords != null;
		else
			changed = mWords == null || !words.equals(mWords);
		
		if (changed) {
			mWords = words;
			reset();
			Collection<DataObserver> observers =
					DataManager.instance(mContext).getRegisteredObservers();
			for (DataObserver observer : observers)
				observer.onCareKnowledgeSetChange(mCare);
		}
	}
	
	void listMore(DataOperator operator) {
		// An operator already waiting is ignored, so repeated calls from it neither add duplicate
		// callbacks nor start another request.
		if (!mWaitResultOperators.contains(operator)) {
			mWaitResultOperators.add(operator);
			if (mRequest == null) {
				ServerRequest request = new ServerRequest.Builder(mContext)
						.prepareForListCareKnowledge(mCare, mWords,
								mCareKnowledgeList.size(), LIST_KNOWLEDGE_ONCE_LENGTH)
						.setRequestResultListener(this)
						.build();
				HYApplication.instance(mContext).getGlobalRequestQueue().add(request);
				mRequest = request;
			}
		}
	}
	
	/**
	 * When a request is cancelled here, its waiting operators are dropped without any result
	 * callback.
	 */
	void reset() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
			mWaitResultOperators.clear();
		}
		mCareKnowledgeList.clear();
	}
	
	/**
	 * Returns the live list rather than a copy, so holders of it see later pages appended in
	 * place.
	 */
	List<CareKnowledge> get() {
		return mCareKnowledgeList;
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
		
		Collection<DataObserver> observers =
				DataManager.instance(mContext).getRegisteredObservers();
		for (DataObserver observer : observers)
			observer.onCareKnowledgeSetChange(mCare);
	}

	@Override
	public void onRequestResult(ServerRequestResult result) {
		// Cleared first so that a listMore made from a client callback below can start the next
		// page.
		mRequest = null;
		boolean success = result.resultCode == ServerInfo.ERROR_NONE;
		List<CareKnowledge> list = null;
		
		if (success) {
			list = ((CareKnowledgeListServerRequestResult) result).careKnowledges;
			mCareKnowledgeList.addAll(list);
		}

		// The count is the size of this page only, not of the whole list, and 0 on failure; a page
		// of 7 after 40 held reports 7.
		for (DataOperator dataOperator : mWaitResultOperators)
			dataOperator.getDataClient().onListCareKnowledgeResult(
					success, list == null ? 0 : list.size(), result.resultCode);

		mWaitResultOperators.clear();
		
		// Observers hear only when the page added entries; an empty or failed page leaves the list
		// unchanged.
		if (list != null && list.size() > 0) {
			Collection<DataObserver> observers =
					DataManager.instance(mContext).getRegisteredObservers();
			for (DataObserver observer : observers)
				observer.onCareKnowledgeSetChange(mCare);
		}
	}
}
