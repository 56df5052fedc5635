/*
 * doGet and doPost build a URL-encoded key=value string with append, then both go through request.
 * request picks GET or POST by whether a body is given, checks the status and reads the whole
 * response into a String. Each call opens a new connection and closes it when done.
 */
package com.renvovel.gamespirit.util;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP calls that answer with the response body. Parameters are sent as UTF-8. Any failure
 * (no network, timeout, a status other than 2xx) gives "" and is never thrown.
 */
public class HttpClienUtil {

	private int connectTimeout;
	private int readTimeout;

	/** Timeouts in seconds. */
	public HttpClienUtil(int connectTimeout, int readTimeout) {
		// Stored as milliseconds for HttpURLConnection, so 10 becomes 10000; 0 means the
		// connection never times out.
		this.connectTimeout = connectTimeout * 1000;
		this.readTimeout = readTimeout * 1000;
	}

	public String doGet(String url) {
		return request(url, null);
	}

	public String doGet(String url, Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, ?> e : params.entrySet()) {
					append(sb, e.getKey(), e.getValue());
				}
			}
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		// Nothing to append, so the URL is used unchanged and no lone "?" is added.
		if (sb.length() == 0) {
			return request(url, null);
		}
		return request(url + (url.indexOf('?') >= 0 ? "&" : "?") + sb, null);
	}

	public String doPost(String url, List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		try {
			if (params != null) {
				for (NameValuePair p : params) {
					append(sb, p.getName(), p.getValue());
				}
			}
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		// sb.toString() is never null, so even null or empty params send a POST, with an empty
		// body.
		return request(url, sb.toString());
	}

	private static void append(StringBuilder sb, String key, Object value) throws UnsupportedEncodingException {
		// The separator goes only between pairs, so the first pair has no leading "&".
		if (sb.length() > 0) {
			sb.append('&');
		}
		// A null value is sent as "k=", so the key is still present.
		sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
	}

	/** GET when body is null, else a form POST. */
	private String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status outside 200 to 299 gives "" without reading the body.
			if (code < 200 || code >= 300) {
				Log.i("chyy", url + " -> " + code);
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// Always decoded as UTF-8, whatever charset the response declares.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.i("chyy", url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
