// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.weixin.controller): the
// WeChat handler, for friends or (setToCircle) the moments. Not the vendor's code.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(SHARE_MEDIA.WEIXIN);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    public int getRequestCode() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE.getReqCode() : super.getRequestCode();
    }
}
