// Stand-in for the Umeng social SDK class com.umeng.socialize.weixin.media.CircleShareContent (WeChat moments share content).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
