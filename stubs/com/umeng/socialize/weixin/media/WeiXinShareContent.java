// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.weixin.media): WeChat-friends share content. Not the vendor's
// code.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
