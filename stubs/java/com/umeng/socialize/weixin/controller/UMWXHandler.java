// Stand-in for the Umeng social SDK class com.umeng.socialize.weixin.controller.UMWXHandler (WeChat platform).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Keeps WeChat settings only; the context is ignored, so nothing reaches WeChat.
 */
public class UMWXHandler extends UMSsoHandler {

	private final String appId;
	private final String appSecret;
	private boolean showCompressToast = true;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(5660);
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void showCompressToast(boolean show) {
		showCompressToast = show;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
