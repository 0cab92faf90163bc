/*
 * Maps a successful consultation listing reply to Consult objects. RESULT is parsed as a
 * string-encoded JSON array, and each element supplies the question id, product id, question text
 * and answer. Any JSON error sets ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Consult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListConsultRequestResult extends JSONServerRequestResult {
	/**
	 * Null on failure; empty for an empty RESULT.
	 */
	public List<Consult> consultList;
	ListConsultRequestResult(ServerRequest request, byte[] rawData,
			VolleyError error) {
		super(request, rawData, error);
		
		if (resultCode == ServerInfo.ERROR_NONE) {
			final JSONObject jsonResult = getJSONObject();
			if (jsonResult == null) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
				return;
			}
			
			try {
				String consultData = jsonResult.getString("RESULT");
				if (consultData.length() == 0) {
					consultList = new ArrayList<Consult>();
				}
				else {
					final JSONArray consultJSONArray = new JSONArray(consultData);
					consultList = new ArrayList<Consult>(consultJSONArray.length());
					for (int i = 0; i < consultJSONArray.length(); i++) {
						
						final JSONObject json = consultJSONArray.getJSONObject(i);
//						设置成实体类
						final Consult consult = new Consult();
						// Server keys differ from the field names: questionid goes to code,
						// content to issue and answer to reply.
						consult.code = json.getString("questionid");
						consult.product_id = json.getLong("productid");
						consult.issue = json.getString("content");
						consult.reply = json.getString("answer");
						consultList.add(consult);
					}
				}
			} catch (JSONException e) {
				// Entries already added stay in consultList.
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
