// Stand-in for the Umeng social SDK (com.umeng.socialize): how the platforms answer on a machine
// where none of their apps (WeChat, QQ, Weibo) is installed.
package com.umeng.socialize;

import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * WeChat and QQ need their app: the request fails with error 2008 (app not installed). Weibo falls
 * back to its web page, which the user leaves: the request is cancelled. Answers arrive on the main
 * thread after the call returns, as the SDK's do.
 */
final class NoClientApps {

    static final String NOT_INSTALLED_MESSAGE = "错误码：2008 错误信息：没有安装应用";

    private NoClientApps() {
    }

    static boolean needsApp(SHARE_MEDIA platform) {
        return platform != SHARE_MEDIA.SINA;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
