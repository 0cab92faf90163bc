/*
 * Shared base for the JSON replies. The constructor picks a response body, parses it as a JSON
 * object and replaces the inherited resultCode with the body's STATE. Subclass constructors run
 * after this and branch on that code.
 */
package com.sellavo.net;

import android.support.annotation.Nullable;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class JSONServerRequestResult extends ServerRequestResult {

	/**
	 * Null when no body could be decoded or the body was not valid JSON.
	 */
	private JSONObject mJSONObject;
	JSONServerRequestResult(ServerRequest request,
			byte[] rawData, VolleyError error) {
		super(request, rawData, error);
		String rawResult = null;
		if (rawData != null) {
			try {
				rawResult = new String(rawData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// do nothing
			}
		}
		// Without a success body, the error response's body is used, so server error replies can
		// still supply a STATE.
		if (rawResult == null) {
			if (error.networkResponse != null &&
					error.networkResponse.data != null) {
				try {
					rawResult = new String(error.networkResponse.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// do nothing
				}
			}
		}
		// Only an apparent success is downgraded; an error code the base already set is kept.
		if (rawResult == null) {
			if (resultCode == ServerInfo.ERROR_NONE) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
			return;
		}
		
		try {
			mJSONObject = new JSONObject(rawResult);
		} catch (JSONException e) {
			if (resultCode == ServerInfo.ERROR_NONE) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
			return;
		}
		try {
			// STATE overrides whatever the base set, e.g. a body of {"STATE":0,...} makes
			// resultCode 0.
			resultCode = mJSONObject.getInt("STATE");
		} catch (JSONException e) {
			resultCode = ServerInfo.ERROR_UNKNOWN;
		}
	}
	
	@Nullable
	public JSONObject getJSONObject()
	{
		return mJSONObject;
	}
}
