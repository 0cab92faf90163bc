/*
 * Carries only the STATE code and the parsed JSON body, with no parsing of its own.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;

public class NoInputServerRequestResult  extends JSONServerRequestResult {

	NoInputServerRequestResult(ServerRequest request,
			byte[] rawData,
			VolleyError error) {
		super(request, rawData, error);
	}
}
