/*
 * Turns the text that JSONParserurl returns into a JSONObject, logging the failure and returning
 * null when the text is not a JSON object.
 */
package com.raltaro.snapatt;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * The answer of the same request as JSONParserurl's, as a JSONObject; null when there is no
	 * answer or it isn't one.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		String answer = new JSONParserurl().makeHttpRequest(url, method, params);
		if (answer == null) {
			return null;
		}
		try {
			// Text that is empty or a JSON array throws here, so it also ends as null.
			return new JSONObject(answer);
		} catch (JSONException e) {
			Log.d("devlog", e.toString());
			return null;
		}
	}
}
