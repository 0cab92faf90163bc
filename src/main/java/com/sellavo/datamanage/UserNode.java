/*
 * Tracks login state, persisting the logged-in flag and user name in the user preferences so they
 * survive restarts. login cancels a pending attempt made with different credentials, or joins one
 * made with the same credentials. It then logs out locally before sending the login request.
 * onRequestResult marks the user logged in on success, answers every waiting operator and notifies
 * observers. logout sends a server logout and clears the flag at once, without waiting for the
 * answer.
 */
package com.sellavo.datamanage;

import android.content.Context;

import com.sellavo.HYApplication;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class UserNode implements DataNode, ServerRequest.RequestResultListener {
	private Context mContext;
	private List<DataOperator> mWaitingResultOperators = new ArrayList<DataOperator>();
	private boolean mHasLogin;
	/**
	 * Only the user name is stored in preferences; the password is held in memory alone.
	 */
	private String mUsername, mPassword;
	/**
	 * The pending login request; logout requests are not tracked here.
	 */
	private ServerRequest mRequest;
	
	UserNode(Context context) {
		mContext = HYApplication.instance(context);
		mHasLogin = HYApplication.instance(mContext).getUserPreference()
				.getBoolean(HYApplication.KEY_HAS_LOGIN, false);
		mUsername = HYApplication.instance(mContext).getUserPreference()
				.getString(HYApplication.KEY_USER_NAME, null);
	}

	void login(DataOperator dataOperator, String userName, String password) {
		if (mRequest != null) {
			// With the same user name and password while a request is pending, the operator just
			// waits for that request's answer.
			if (!mUsername.equals(userName) || !password.equals(mPassword)) {
				mRequest.cancel();
				mRequest = null;
				mWaitingResultOperators.clear();
			}
			else {
				mWaitingResultOperators.add(dataOperator);
				return;
			}
		}
		
		// A new attempt ends any current session first, so observers see a logged-out state until
		// the new result arrives.
		if (mHasLogin) {
			mHasLogin = false;
			HYApplication.instance(mContext).getUserPreference().edit()
					.putBoolean(HYApplication.KEY_HAS_LOGIN, mHasLogin).apply();
			Collection<DataObserver> observers =
					DataManager.instance(mContext).getRegisteredObservers();
			for (DataObserver observer : observers)
				observer.onUserStateChanged(mHasLogin);
		}

		mWaitingResultOperators.add(dataOperator);
		
		mUsername = userName;
		mPassword = password;
		ServerRequest request = new ServerRequest.Builder(mContext)
				.prepareForLogin(userName, password)
				.setRequestResultListener(this)
				.build();
		HYApplication.instance(mContext).getGlobalRequestQueue().add(request);
		mRequest = request;
	}
	
	void logout() {
		// Notify server to log out.
		if (mHasLogin) {
			ServerRequest request = new ServerRequest.Builder(mContext)
					.prepareForLogOut()
					.setRequestResultListener(this)
					.build();
			HYApplication.instance(mContext).getGlobalRequestQueue().add(request);
			
			mHasLogin = false;
			HYApplication.instance(mContext).getUserPreference().edit()
					.putBoolean(HYApplication.KEY_HAS_LOGIN, mHasLogin).apply();
			Collection<DataObserver> observers =
					DataManager.instance(mContext).getRegisteredObservers();
			for (DataObserver observer : observers)
				observer.onUserStateChanged(mHasLogin);
		}
	}
	
	boolean hasLogin() {
		return mHasLogin;
	}
	
	String getUsername() {
		// A stored name is hidden while logged out, although it stays in preferences.
		return mHasLogin ? mUsername : null;
	}

	@Override
	public void onDataOperatorReleased(DataOperator dataOperator) {
		mWaitingResultOperators.remove(dataOperator);
	}
	
	/**
	 * Waiting operators are left in place and get no callback once the request is cancelled.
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
		// Logout requests also report to this listener, but only login results are handled; other
		// types fall through.
		switch (result.getType()) {
		case ServerRequest.TYPE_USER_LOGIN:
			mRequest = null;
			int resultCode = result.resultCode;
			// An already logged-in answer counts as success
			if (resultCode == ServerInfo.ERROR_OPERATION_FAILED)
				resultCode = ServerInfo.ERROR_NONE;
			
			if (resultCode == ServerInfo.ERROR_NONE) {
				mHasLogin = true;
				// The name saved is the one passed to login, which getUsername returns after a
				// restart.
				HYApplication.instance(mContext).getUserPreference().edit()
						.putBoolean(HYApplication.KEY_HAS_LOGIN, true).putString(HYApplication.KEY_USER_NAME, mUsername)
						.apply();
			}
			
			for (DataOperator dataOperator : mWaitingResultOperators)
				dataOperator.getDataClient().onLoginResult(
						resultCode == ServerInfo.ERROR_NONE,
						resultCode);
				
			mWaitingResultOperators.clear();
			
			// Observers hear only on success; on failure the logged-out state set when login began
			// remains.
			if (resultCode == ServerInfo.ERROR_NONE) {
				Collection<DataObserver> observers =
						DataManager.instance(mContext).getRegisteredObservers();
				for (DataObserver observer : observers)
					observer.onUserStateChanged(mHasLogin);
			}
			break;
		}
	}
}
