// Stand-in for the Umeng social SDK class com.umeng.socialize.sso.UMSsoHandler: a platform handler with no login behind it.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.getInstance().setSsoHandler(this);
	}

	/** nothing was authorized, so there is nothing to finish */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
