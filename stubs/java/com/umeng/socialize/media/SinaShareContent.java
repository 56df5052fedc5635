// Stand-in for the Umeng social SDK class com.umeng.socialize.media.SinaShareContent (Sina Weibo share content).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
