/*
 * Turns a successful comment listing reply into Comment objects. With ERROR_NONE, RESULT is parsed
 * as a string-encoded JSON array. Each object supplies the product id, comment id, order number,
 * content, star rating and user name, and any JSON error sets ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCommentRequestResult  extends JSONServerRequestResult {
	/**
	 * Null on failure; empty for an empty RESULT.
	 */
	public List<Comment> commentList;
	ListCommentRequestResult(ServerRequest request, byte[] rawData,
			VolleyError error) {
		super(request, rawData, error);
		
		if (resultCode == ServerInfo.ERROR_NONE) {
			final JSONObject jsonResult = getJSONObject();
			if (jsonResult == null) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
				return;
			}
			
			try {
				String commentData = jsonResult.getString("RESULT");
				if (commentData.length() == 0) {
					commentList = new ArrayList<Comment>();
				}
				else {
					final JSONArray commentJSONArray = new JSONArray(commentData);
					commentList = new ArrayList<Comment>(commentJSONArray.length());
					for (int i = 0; i < commentJSONArray.length(); i++) {
						final JSONObject json = commentJSONArray.getJSONObject(i);
//						设置成实体类
						final Comment comment = new Comment();
						comment.product_id = json.getLong("productid");
						comment.remote_id = json.getLong("id");
						comment.orderSn = json.getString("ordersn");
						comment.content = json.getString("content");
						// star is kept as a string, so a numeric 5 from the server becomes "5".
						comment.star = json.getString("star");
						comment.userName = json.getString("username");
						commentList.add(comment);
					}
				}
			} catch (JSONException e) {
				// Comments parsed before the failure remain in commentList.
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
