// Stand-in for the Umeng social SDK (com.umeng.socialize): sharing a web page to a platform. No
// platform app is installed, so WeChat and QQ report "not installed" and Weibo reports cancelled.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = this.platform;
        final UMShareListener callback = this.callback;
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        NoClientApps.post(new Runnable() {
            @Override
            public void run() {
                if (NoClientApps.needsApp(platform)) {
                    callback.onError(platform, new Throwable(NoClientApps.NOT_INSTALLED_MESSAGE));
                } else {
                    callback.onCancel(platform);
                }
            }
        });
    }
}
