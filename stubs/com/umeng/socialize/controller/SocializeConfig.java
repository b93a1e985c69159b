// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.controller): the platforms'
// sign-in handlers, found by request code. Not the vendor's code.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

    private static final Map<Integer, UMSsoHandler> HANDLERS = new HashMap<Integer, UMSsoHandler>();
    private boolean showToast = true;

    SocializeConfig() {
    }

    /** Handlers added with addToSocialSDK, or set here, count for every service. */
    public static synchronized void addSsoHandler(UMSsoHandler handler) {
        HANDLERS.put(handler.getRequestCode(), handler);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        addSsoHandler(handler);
    }

    /** The handler for a platform's request code, or null when none was added. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        synchronized (SocializeConfig.class) {
            return HANDLERS.get(requestCode);
        }
    }

    /** Stops the SDK's own toasts; the app shows its own. */
    public void closeToast() {
        showToast = false;
    }

    /** WeChat and QQ need their app, which this machine does not have; Weibo has its web page. */
    boolean needsApp(SHARE_MEDIA platform) {
        return platform != SHARE_MEDIA.SINA;
    }
}
