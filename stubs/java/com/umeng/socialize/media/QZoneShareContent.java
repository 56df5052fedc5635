// Stand-in for the Umeng social SDK class com.umeng.socialize.media.QZoneShareContent (QZone share content).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
