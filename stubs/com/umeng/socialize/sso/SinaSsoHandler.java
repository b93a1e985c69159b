// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.sso): the Weibo sign-in
// handler. Not the vendor's code.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(SHARE_MEDIA.SINA);
    }
}
