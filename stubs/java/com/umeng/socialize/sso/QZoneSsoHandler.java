// Stand-in for the Umeng social SDK class com.umeng.socialize.sso.QZoneSsoHandler (QZone platform).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	private final String appId;
	private final String appKey;
	private String targetUrl;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(5658);
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
