// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.controller): sharing and
// signing in. No platform app is installed on this machine, so a share or sign-in with WeChat or QQ
// fails as "not installed" and one with Weibo (its web page, which the user leaves) is cancelled.
// Nothing is ever shared or signed in for real. Not the vendor's code.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private final List<SocializeListeners.UMAuthListener> authListeners = new ArrayList<SocializeListeners.UMAuthListener>();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** The content the next directShare would send (nothing is shared here). */
    public void setShareMedia(BaseShareContent shareMedia) {
    }

    /** A listener told about sign-ins a share needs first (Weibo's web sign-in). */
    public void registerListener(SocializeListeners.UMAuthListener listener) {
        authListeners.add(listener);
    }

    /**
     * Shares the content set with setShareMedia to one platform. Weibo first signs in through its
     * web page, which the user leaves: the registered listeners hear the cancel and the share ends
     * cancelled. The others end with STATUS_NOT_INSTALLED.
     */
    public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        post(new Runnable() {
            @Override
            public void run() {
                int status = SocializeListeners.STATUS_NOT_INSTALLED;
                if (!config.needsApp(platform)) {
                    for (SocializeListeners.UMAuthListener l : new ArrayList<SocializeListeners.UMAuthListener>(authListeners)) {
                        l.onCancel(platform);
                    }
                    status = SocializeListeners.STATUS_CANCELLED;
                }
                if (listener != null) {
                    listener.onComplete(platform, status);
                }
            }
        });
    }

    /** Signs in with a platform: Weibo is cancelled, WeChat and QQ fail as not installed. */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        post(new Runnable() {
            @Override
            public void run() {
                if (config.needsApp(platform)) {
                    listener.onError(new IllegalStateException(SocializeListeners.NOT_INSTALLED_MESSAGE), platform);
                } else {
                    listener.onCancel(platform);
                }
            }
        });
    }

    /** The signed-in user's profile: no one is signed in here, so it always fails. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(SocializeListeners.STATUS_NOT_SIGNED_IN, null);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
