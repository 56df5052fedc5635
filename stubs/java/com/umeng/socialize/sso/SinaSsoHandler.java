// Stand-in for the Umeng social SDK class com.umeng.socialize.sso.SinaSsoHandler (Sina Weibo platform).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5659);
	}
}
