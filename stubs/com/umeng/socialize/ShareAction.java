// Stand-in for the Umeng social SDK (com.umeng.socialize): sharing a web page to a platform. No
// platform app is installed, so WeChat and QQ report "not installed"; Weibo's web page, which the
// user leaves, answers through the app's Weibo return screen (wxapi.WBShareActivity): cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.WBShareCallBackActivity;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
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
        if (platform == SHARE_MEDIA.SINA) {
            WBShareCallBackActivity.await(callback);
            activity.startActivity(new Intent().setClassName(activity,
                    activity.getPackageName() + ".wxapi.WBShareActivity"));
            return;
        }
        NoClientApps.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(platform, new Throwable(NoClientApps.NOT_INSTALLED_MESSAGE));
            }
        });
    }
}
