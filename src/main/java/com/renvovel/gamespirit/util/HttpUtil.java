package com.renvovel.gamespirit.util;

public class HttpUtil {

	/** GET body of url with connect and read timeouts in seconds; "" on failure. */
	public static String queryStringForGet(String url, int timeout) {
		return new HttpClienUtil(timeout, timeout).doGet(url);
	}
}
