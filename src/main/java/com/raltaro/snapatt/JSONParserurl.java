/*
 * Makes one request with HttpURLConnection and returns the body as a single trimmed string. The
 * parameters are URL-encoded into the query string whatever the method is. Lines are joined
 * without separators, which suits one-line JSON answers.
 */
package com.raltaro.snapatt;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class JSONParserurl {

	/**
	 * Sends the request with params as its query and returns the answer's text, or null when
	 * there is no answer.
	 */
	public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// The first pair opens the query with '?' and later pairs add '&'; for name Sara
				// and about "hi there" the query is ?user_name=Sara&user_about=hi+there.
				query.append(query.length() == 0 ? "?" : "&")
						.append(URLEncoder.encode(param.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// The query is appended directly, so url is expected to carry no query of its own.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
			connection.setRequestMethod(method);
			// getInputStream throws an IOException on an error status such as 404, so those
			// answers also return null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line breaks, so a body split over several lines comes back
				// joined.
				sb.append(line);
			}
			reader.close();
			return sb.toString().trim();
		} catch (IOException e) {
			Log.d("devlog", e.toString());
			return null;
		}
	}
}
