/*
 * Builds a list of CareKnowledge entries from a successful reply. The base class supplies
 * resultCode and the parsed body. When the code is ERROR_NONE, the RESULT string is parsed as a
 * JSON array and each element is mapped field by field. Any missing key or type mismatch turns the
 * code into ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.CareKnowledge;
import com.sellavo.data.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareKnowledgeListServerRequestResult extends JSONServerRequestResult {
	/**
	 * Null when the request failed; empty when RESULT is an empty string.
	 */
	public List<CareKnowledge> careKnowledges;
	CareKnowledgeListServerRequestResult(ServerRequest request,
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
				String knowledgeData = jsonResult.getString("RESULT");
				if (knowledgeData == null || knowledgeData.length() == 0) {
					careKnowledges = new ArrayList<CareKnowledge>();
				}
				else {
					final JSONArray knowledgeJSONArray = new JSONArray(knowledgeData);
					final int knowledgeSize = knowledgeJSONArray.length();
					careKnowledges = new ArrayList<CareKnowledge>(knowledgeSize);
					for (int i = 0; i < knowledgeSize; i++) {
						final JSONObject json = knowledgeJSONArray.getJSONObject(i);
						CareKnowledge knowledge = new CareKnowledge();
						knowledge.setRemote_id(json.getLong("id"));
						knowledge.setTitle(json.getString("title"));
						Image image = new Image();
						// The images value is kept as a single remote path string in a fresh
						// Image.
						image.remotePath =json.getString("images");
						knowledge.setImages(image);
						knowledge.setContent(json.getString("content"));
						knowledge.setCare_id(json.getLong("careid"));
						knowledge.setFlag(json.getInt("flag"));
						knowledge.setVersion(json.getInt("version"));
						
						careKnowledges.add(knowledge);
					}
				}
			} catch (JSONException e) {
				// Entries added before the failing element stay in careKnowledges, so check
				// resultCode before trusting the list.
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
