// Stand-in for the Umeng social SDK (com.umeng.socialize): sign-in and profile requests. A platform
// whose profile a test or the start example has handed in (setProfile) signs that user in and
// answers the profile; otherwise no platform app is installed, so WeChat and QQ report "not
// installed" and Weibo reports cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    private static final Map<SHARE_MEDIA, Map<String, String>> PROFILES = new HashMap<>();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The user who signs in on the platform, by the profile the platform gives (Weibo: uid,
     * screen_name, gender, profile_image_url); null: nobody signs in there again.
     */
    public static synchronized void setProfile(SHARE_MEDIA platform, Map<String, String> profile) {
        PROFILES.put(platform, profile);
    }

    private static synchronized Map<String, String> profile(SHARE_MEDIA platform) {
        return PROFILES.get(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 2, listener);
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> profile = profile(platform);
        NoClientApps.post(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    listener.onComplete(platform, action, new HashMap<>(profile));
                } else if (NoClientApps.needsApp(platform)) {
                    listener.onError(platform, action, new Throwable(NoClientApps.NOT_INSTALLED_MESSAGE));
                } else {
                    listener.onCancel(platform, action);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
