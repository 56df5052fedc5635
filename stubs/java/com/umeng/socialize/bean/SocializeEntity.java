// Stand-in for the Umeng social SDK class com.umeng.socialize.bean.SocializeEntity: names the service a callback comes from.
package com.umeng.socialize.bean;

public class SocializeEntity {

	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
