// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.media): QQ share content. Not the vendor's
// code.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
