package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.CareKnowledge;
import com.sellavo.data.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RESULT holds a JSON array as a string, so it is parsed a second time into CareKnowledge entries.
 */
public class CareKnowledgeListServerRequestResult extends JSONServerRequestResult {
	public List<CareKnowledge> careKnowledges;
	CareKnowledgeListServerRequestResult(ServerRequest request,
			byte[] rawData,
			VolleyError error) {
		super(request, rawData, error);

		if (resultCode == 0) {
			final JSONObject jsonResult = getJSONObject();
			if (jsonResult == null) {
				resultCode = -Integer.MAX_VALUE;
				return;
			}
			try {
				String careData = jsonResult.getString("RESULT");
				// An empty RESULT gives an empty list; careKnowledges stays null when STATE is not
				// 0.
				if (careData == null || careData.length() == 0) {
					careKnowledges = new ArrayList<CareKnowledge>();
				}
				else {
					final JSONArray careJSONArray = new JSONArray(careData);
					final int careSize = careJSONArray.length();
					careKnowledges = new ArrayList<CareKnowledge>(careSize);
					for (int i = 0; i < careSize; i++) {
						final JSONObject json = careJSONArray.getJSONObject(i);
						CareKnowledge care = new CareKnowledge();
						care.setRemote_id(json.getLong("id"));
						care.setTitle(json.getString("title"));
						Image image = new Image();
						// Only the remote path is set; the "images" string is stored as given.
						image.remotePath =json.getString("images");
						care.setImages(image);
						care.setContent(json.getString("content"));
						care.setCare_id(json.getLong("careid"));
						care.setFlag(json.getInt("flag"));
						care.setVersion(json.getInt("version"));
						
						careKnowledges.add(care);
					}
				}
			} catch (JSONException e) {
				// One bad element fails the whole result; items already added remain.
				resultCode = -Integer.MAX_VALUE;
			}
		}
	}
}
