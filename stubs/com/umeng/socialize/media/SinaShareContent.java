// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.media): Weibo share content. Not the vendor's
// code.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
