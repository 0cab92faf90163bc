/*
 * Reads a product id from the RESULT of a comment submission reply, only when the state is
 * ERROR_OPERATION_FAILED; a missing body or RESULT sets ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

//评论接口返回数据
public class CommitCommentRequestResult extends JSONServerRequestResult {
	public Long mProductId;
	CommitCommentRequestResult(ServerRequest request,
			byte[] rawData, VolleyError error) {
		super(request, rawData, error);
		if (resultCode == ServerInfo.ERROR_OPERATION_FAILED) {
			final JSONObject jsonResult = getJSONObject();
			if (jsonResult == null) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
				return;
			}
			
			try {
				String productId = jsonResult.getString("RESULT");
				// The RESULT string is read as a decimal long, e.g. "42" yields 42L.
				mProductId = Long.valueOf(productId);
			} catch (JSONException e) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}

}
