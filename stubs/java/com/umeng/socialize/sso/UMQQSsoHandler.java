// Stand-in for the Umeng social SDK class com.umeng.socialize.sso.UMQQSsoHandler (QQ platform).
package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Keeps QQ app id, key, title and link; the activity is ignored.
 */
public class UMQQSsoHandler extends UMSsoHandler {

	private final String appId;
	private final String appKey;
	private String targetUrl;
	private String title;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5657);
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
