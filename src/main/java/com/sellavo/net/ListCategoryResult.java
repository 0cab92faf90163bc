/*
 * Builds two category lists from the top-level keys vertical and horizontal, each a JSON array
 * encoded as a string. Each object maps to a Category with id, name, image path, flag and version.
 * Unlike the other results it does not read RESULT. The vertical list is parsed first and the
 * horizontal one is read inside that branch. Any missing key or JSON error sets ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Category;
import com.sellavo.data.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCategoryResult extends JSONServerRequestResult {
	/**
	 * Filled from the horizontal key.
	 */
	public List<Category> categoryListHorizontal;
	/**
	 * Filled from the vertical key.
	 */
	public List<Category> categoryListGeneral;
	ListCategoryResult(ServerRequest request,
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
				String categoryData = jsonResult.getString("vertical");
				if (categoryData != null && categoryData.length() != 0) {
					final JSONArray categoryJSONArray = new JSONArray(categoryData);
					final int categorySize = categoryJSONArray.length();
					categoryListGeneral = new ArrayList<Category>(categorySize);
					for (int i = 0; i < categorySize; i++) {
						final JSONObject json = categoryJSONArray.getJSONObject(i);
						Category category = new Category();
						category.setRemote_id(json.getLong("id"));
						category.setCategory_name(json.getString("categoryname"));
						Image image = new Image();
						image.remotePath = json.getString("images");
						category.setImages(image);
						category.setFlag(json.getInt("flag"));
						category.setVersion(json.getInt("version"));
						categoryListGeneral.add(category);
					}
					
					// Reached only after every vertical entry has parsed, so a bad vertical
					// element leaves this list null.
					String horizonCategoryData = jsonResult.getString("horizontal");
					if (horizonCategoryData != null && horizonCategoryData.length() != 0) {
						final JSONArray hCategoryJSONArray = new JSONArray(horizonCategoryData);
						
						// The element fields match the vertical ones, so a change to the Category
						// mapping must be made in both loops.
						categoryListHorizontal = new ArrayList<Category>();
						for (int i=0;i<hCategoryJSONArray.length();i++) {
							final JSONObject json = hCategoryJSONArray.getJSONObject(i);
							
							Category category = new Category();
							category.setRemote_id(json.getLong("id"));
							category.setCategory_name(json.getString("categoryname"));
							Image image = new Image();
							image.remotePath = json.getString("images");
							category.setImages(image);
							category.setFlag(json.getInt("flag"));
							category.setVersion(json.getInt("version"));
							categoryListHorizontal.add(category);
						}
					}
					else {
						// An empty horizontal string still gives a non-null empty list.
						categoryListHorizontal = new ArrayList<Category>();
					}
					
				}
				else {
					categoryListGeneral = new ArrayList<Category>();
				}
			} catch (JSONException e) {
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
