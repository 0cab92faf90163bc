/*
 * Maps a successful reply into a list of Care records. RESULT is read as a JSON-encoded array
 * string, and each object becomes a Care with id, name, image path, flag and version. Any parse
 * error sets ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Care;
import com.sellavo.data.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareListServerRequestResult extends JSONServerRequestResult {
	/**
	 * Null unless resultCode was ERROR_NONE and the JSON body was present; empty for an empty
	 * RESULT.
	 */
	public List<Care> cares;
	CareListServerRequestResult(ServerRequest request,
			byte[] rawData,
			VolleyError error) {
		super(request, rawData, error);

		if (resultCode == ServerInfo.ERROR_NONE) {
			final JSONObject jsonResult = getJSONObject();
			if (jsonResult == null) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
				return;
			}
			try {
				String careData = jsonResult.getString("RESULT");
				if (careData == null || careData.length() == 0) {
					cares = new ArrayList<Care>();
				}
				else {
					final JSONArray careJSONArray = new JSONArray(careData);
					final int careSize = careJSONArray.length();
					cares = new ArrayList<Care>(careSize);
					for (int i = 0; i < careSize; i++) {
						final JSONObject json = careJSONArray.getJSONObject(i);
						Care care = new Care();
						care.setRemote_id(json.getLong("id"));
						care.setCare_name(json.getString("carename"));
						Image image = new Image();
						// The images string is stored as it stands, as the remote path of a new
						// Image.
						image.remotePath = json.getString("images");
						care.setImages(image);
						care.setFlag(json.getInt("flag"));
						care.setVersion(json.getInt("version"));
						
						cares.add(care);
					}
				}
			} catch (JSONException e) {
				// Cares added before the failing element remain in the list, so callers should
				// check resultCode first.
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
