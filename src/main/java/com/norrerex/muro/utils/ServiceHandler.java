/*
 * Joins the parameters into a UTF-8 url-encoded query, puts it in the url or the request body
 * depending on the method, reads the whole response as UTF-8 text and always disconnects. Failures
 * return null instead of throwing.
 */
package com.norrerex.muro.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Makes one HTTP request and returns the response body, or null when the request fails. Method 1
 * is GET, with the parameters added to the url; 2 is POST, with the parameters sent form-encoded.
 */
public class ServiceHandler {

	public String makeServiceCall(String url, int method) {
		return this.makeServiceCall(url, method, null);
	}

	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (NameValuePair param : params) {
					if (query.length() > 0)
						query.append('&');
					query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			// The query is added with '&' when the url already has one, so "x?a=1" plus b=2
			// becomes "x?a=1&b=2"; any method other than 1 or 2 sends a plain GET and drops the
			// parameters.
			if (method == 1 && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			// For POST with no parameters the body is empty.
			if (method == 2) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws IOException for HTTP error responses, so those also end in
			// null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure alike.
			if (connection != null)
				connection.disconnect();
		}
	}
}
