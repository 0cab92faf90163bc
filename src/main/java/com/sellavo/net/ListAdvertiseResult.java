/*
 * Builds the advertisement list from a successful reply. RESULT is parsed as a string-encoded JSON
 * array, and each object is copied into an Advertise with its product id, URL, opened and position
 * ints, and an Image holding the remote path. Any JSON error changes resultCode to ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Advertise;
import com.sellavo.data.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdvertiseResult extends JSONServerRequestResult {
	/**
	 * Null unless the state is ERROR_NONE; empty when RESULT is empty.
	 */
	public List<Advertise> advertiseList;
	ListAdvertiseResult(ServerRequest request,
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
				String advertiseListData = jsonResult.getString("RESULT");
				if (advertiseListData == null || advertiseListData.length() == 0) {
					advertiseList = new ArrayList<Advertise>();
				}
				else {
					final JSONArray advertiseJSONArray = new JSONArray(advertiseListData);
					final int size = advertiseJSONArray.length();
					advertiseList = new ArrayList<Advertise>(size);
					for (int i = 0; i < size; i++) {
						final JSONObject json = advertiseJSONArray.getJSONObject(i);
						final Advertise advertise = new Advertise();
						advertise.remote_id = json.getLong("id");
						advertise.title = json.getString("title");
						advertise.content = json.getString("content");
						// productid must be numeric; a value that is not a long aborts the whole
						// parse.
						advertise.productId = json.getLong("productid");
						advertise.url = json.getString("url");
						advertise.opened = json.getInt("opened");
						advertise.position = json.getInt("position");
						// The path is read before the Image is built, so a missing images key
						// throws before this Advertise is added.
						String imagePath = json.getString("images");
						final Image image = new Image();
						image.remotePath = imagePath;
						advertise.images = image;
						advertiseList.add(advertise);
					}
				}
			} catch (JSONException e) {
				// Entries added before the failure remain in advertiseList.
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
