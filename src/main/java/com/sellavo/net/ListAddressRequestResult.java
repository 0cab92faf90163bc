/*
 * Converts a successful address listing reply into Address objects. When the code is ERROR_NONE,
 * RESULT is parsed as a string-encoded JSON array. Each element's fields are copied straight into
 * public Address fields, and any missing key or type mismatch sets ERROR_UNKNOWN.
 */
package com.sellavo.net;

import com.android.volley.VolleyError;
import com.sellavo.data.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAddressRequestResult  extends JSONServerRequestResult {
	/**
	 * Null on failure; empty for an empty RESULT string.
	 */
	public List<Address> addressList;
	ListAddressRequestResult(ServerRequest request,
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
				String addressListData = jsonResult.getString("RESULT");
				if (addressListData.length() == 0) {
					addressList = new ArrayList<Address>();
				}
				else {
					final JSONArray addressArray = new JSONArray(addressListData);
					final int addressSize = addressArray.length();
					addressList = new ArrayList<Address>(addressSize);
					for (int i = 0; i < addressSize; i++) {
						final JSONObject json = addressArray.getJSONObject(i);
						Address address = new Address();
						address.sn = json.getString("addrsn");
						address.consignee = json.getString("consignee");
						address.address = json.getString("address");
						address.area = json.getString("area");
						// The server key zipcode feeds postCode, just as addrsn feeds sn.
						address.postCode = json.getString("zipcode");
						address.remote_id = json.getLong("id");
						address.phone = json.getString("phone");
						// The int read from current is stored as defaultAddress; a non-integer
						// value aborts the parse.
						address.defaultAddress = json.getInt("current");
						addressList.add(address);
					}
				}
			} catch (JSONException e) {
				// Addresses parsed before the failing element remain in the list.
				resultCode = ServerInfo.ERROR_UNKNOWN;
			}
		}
	}
}
