// Stand-in for the Umeng social SDK (com.umeng.socialize): the share and sign-in platforms.
package com.umeng.socialize.bean;

/**
 * The platforms the app shares to or signs in with.
 */
public enum SHARE_MEDIA {
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    QQ,
    QZONE;

    /**
     * The request code under which the platform's sign-in handler answers (older SDK API): one
     * code a platform, so that SocializeConfig finds the handler by it.
     */
    public int getReqCode() {
        return 5650 + ordinal();
    }
}
