// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.sso): a platform's sign-in
// handler. The platforms' apps are not installed on this machine. Not the vendor's code.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocializeConfig;

public abstract class UMSsoHandler {

    private final SHARE_MEDIA platform;

    protected UMSsoHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public int getRequestCode() {
        return platform.getReqCode();
    }

    /** Makes the handler known to every service's SocializeConfig. */
    public void addToSocialSDK() {
        SocializeConfig.addSsoHandler(this);
    }

    /** No platform app is installed here. */
    public boolean isClientInstalled() {
        return false;
    }

    /** The platform app's answer coming back; with no app there is none to pass on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
