// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.controller.listener): the
// share, sign-in and profile callbacks. Not the vendor's code.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SocializeListeners {

    public static final int STATUS_OK = 200;
    public static final int STATUS_CANCELLED = 40000;
    public static final int STATUS_NOT_INSTALLED = 2008;
    public static final int STATUS_NOT_SIGNED_IN = 40001;
    public static final String NOT_INSTALLED_MESSAGE = "错误码：2008 错误信息：没有安装应用";

    private SocializeListeners() {
    }

    /** A share: started, then ended with a STATUS_ code. */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int status);
    }

    /** A sign-in: value holds the platform's "uid" when it completes. */
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onError(Throwable error, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /** The signed-in user's profile: info is null unless status is STATUS_OK. */
    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }
}
