/*
 * Extracts the integral score from a successful reply, where RESULT is a JSON object encoded as a
 * string.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralResult extends JSONServerRequestResult {
	/**
	 * Stays null if RESULT is empty or parsing fails.
	 */
	public String score;
	IntegralResult(ServerRequest request, byte[] rawData, VolleyError error) {
		super(request, rawData, error);
//返回0 {"RESULT":"{\"integral\":\"0\"}","STATE":0}
		if (resultCode == ServerInfo.ERROR_NONE) {
			final JSONObject jsonResult = getJSONObject();
			if (jsonResult == null) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
				return;
			}
			try {
				String integralData = jsonResult.getString("RESULT");
				if (integralData.length() != 0) {
					// With the sample reply above, RESULT "{\"integral\":\"0\"}" parses to an
					// object whose integral gives score "0".
					final JSONObject integralJSONObject = new JSONObject(integralData);
					score = integralJSONObject.getString("integral");
				}
			} catch (JSONException e) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
