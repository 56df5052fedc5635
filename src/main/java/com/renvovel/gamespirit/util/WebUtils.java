/*
 * Wraps an HTML fragment in a full page with a UTF-8 meta tag, a device-width viewport and images
 * capped at the screen width. A null fragment gives an empty body.
 */
package com.renvovel.gamespirit.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebUtils {

	/**
	 * 以UTF-8显示一段HTML正文，图片缩放到屏幕宽度
	 */
	public static void webViewGame(WebView webView, String html) {
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		String page = "<html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>"
				+ (html == null ? "" : html) + "</body></html>";
		// With a null base URL, relative links in the HTML have no base to resolve against.
		webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
	}
}
