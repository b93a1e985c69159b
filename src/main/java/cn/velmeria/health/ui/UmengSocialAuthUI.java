/*
 * Runs a social-login authorization for one of three platforms, chosen by an integer intent extra,
 * and holds helpers that turn the platform's returned user map into an avatar link, a nickname and
 * a gender code. A caller starts it with startActivity, and onInit then reads the extra and
 * refuses WeChat or QQ when the client app is missing. Otherwise onInit maps the integer to a
 * SHARE_MEDIA value and hands authListener to the base class's controller. The platform field
 * steers every per-platform branch, and each helper throws IllegalArgumentException for a value
 * other than the three PLATFORM_ constants.
 */
package cn.velmeria.health.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.velmeria.health.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

/**
 * 用户社交授权界面
 */
public class UmengSocialAuthUI extends UmengBaseUI {
    /**
     * 授权平台,参数类型：{@link Integer}，1：新浪，2：微信，3：QQ
     */
    public static final String USER_PLATFORM = "platform";
    /**
     * 用户授权成功后，界面跳转回调值的bundle对象的键名
     */
    public static final String USER_BUNDLE = "user_bundle";
    /**
     * 用户授权成功后，所授权社交平台用户id的键名
     */
    public static final String USER_ID = "user_id";
    /**
     * 用户授权成功后，所授权社交平台用户昵称的键名
     */
    public static final String USER_NAME = "user_name";
    /**
     * 用户授权成功后，所授权社交平台用户性别的键名
     */
    public static final String USER_GENDER = "user_gender";
    /**
     * 用户授权成功后，所授权社交平台用户头像地址的键名
     */
    public static final String USER_AVATAR_URL = "user_avatar_url";

    /**
     * 用户性别：女
     */
    public static final int USER_GENDER_FEMALE = 1;
    /**
     * 用户性别：男
     */
    public static final int USER_GENDER_MALE = 0;
    /**
     * 用户性别：未知
     */
    public static final int USER_GENDER_UN_KNOWN = -1;

    /**
     * Set in onInit from the USER_PLATFORM extra, or -1 when the extra is absent; every platform
     * switch below reads it.
     */
    int platform;
    Bundle userBundle;

    SocializeListeners.UMDataListener dataListener = new SocialDataCallback(this);
    /**
     * The Handler binds to the looper of the thread that constructs the activity, and messages
     * posted from onResume are handled by SocialHandlerCallback, which receives this screen.
     */
    private Handler delayHandler = new Handler(new SocialHandlerCallback(this));
    /**
     * While this is set and the platform is PLATFORM_WX, every resume posts message 0 to
     * delayHandler 1500 ms later.
     */
    boolean waitingForAuth = false;
    /**
     * Passed to doOauthVerify in onInit, so it receives the outcome of the authorization.
     */
    private SocializeListeners.UMAuthListener authListener = new SocialAuthCallback(this);

    /**
     * Uses startActivityForResult so the caller gets the result under requestCode; platform should
     * be one of the PLATFORM_ constants, since any other value makes getSharePlatform throw during
     * onInit.
     */
    public static void startActivity(Activity activity, int platform, int requestCode) {
        Intent intent = new Intent(activity, UmengSocialAuthUI.class);
        intent.putExtra(UmengSocialAuthUI.USER_PLATFORM, platform);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only WeChat gets the delayed message. Earlier queued messages are not removed, so two
        // resumes in quick succession queue two messages.
        if (waitingForAuth){
            if (platform == PLATFORM_WX){
                delayHandler.sendEmptyMessageDelayed(0, 1500L);
            }
        }
    }

    /**
     * 获取用户头像链接
     */
    String getAvatarUrl(Map<String, Object> data) {
        // Sina and QQ both read profile_image_url while WeChat reads headimgurl; a missing key
        // yields an empty string rather than null.
        Object object;
        if (platform == PLATFORM_SINA) {
            object = data.get("profile_image_url");
        } else if (platform == PLATFORM_WX) {
            object = data.get("headimgurl");
        } else if (platform == PLATFORM_QQ) {
            object = data.get("profile_image_url");
        } else {
            throw new IllegalArgumentException("请传入要登录的平台！");
        }
        return object == null ? "" : object.toString();
    }

    /**
     * 根据授权平台获取用户名称
     */
    final String getUserName(Map<String, Object> data) {
        // Sina and QQ read screen_name and WeChat reads nickname; a missing key gives an empty
        // string.
        Object object;
        if (platform == PLATFORM_SINA) {
            object = data.get("screen_name");
        } else if (platform == PLATFORM_WX) {
            object = data.get("nickname");
        } else if (platform == PLATFORM_QQ) {
            object = data.get("screen_name");
        } else {
            throw new IllegalArgumentException("请传入要登录的平台！");
        }
        return object == null ? "" : object.toString();
    }

    /**
     * 根据授权平台获取用户性别
     */
    final int getGender(Map<String, Object> data) {
        // Example: a WeChat map whose sex is the String "1" gives USER_GENDER_MALE (0), while "2"
        // gives USER_GENDER_FEMALE (1).
        Object object = null;
        if (platform == PLATFORM_SINA) {
            object = data.get("gender");
            // PLATFORM_SINA and PLATFORM_WX: a missing value is unknown, the String "1" is male,
            // and any other value is female, including a non-String 1.
            return object == null ? USER_GENDER_UN_KNOWN : object.equals("1") ? USER_GENDER_MALE : USER_GENDER_FEMALE;
        } else if (platform == PLATFORM_WX) {
            object = data.get("sex");
            return object == null ? USER_GENDER_UN_KNOWN : object.equals("1") ? USER_GENDER_MALE : USER_GENDER_FEMALE;
        } else if (platform == PLATFORM_QQ) {
            // PLATFORM_QQ compares against the Chinese words for male and female. Anything else, or
            // a missing value, is unknown.
            object = data.get("gender");
        } else {
            throw new IllegalArgumentException("请传入要登录的平台！");
        }
        // Reached only for QQ, because the Sina and WeChat branches return directly.
        if (object != null) {
            if (object.equals("男")) {
                return USER_GENDER_MALE;
            } else if (object.equals("女")) {
                return USER_GENDER_FEMALE;
            } else {
                return USER_GENDER_UN_KNOWN;
            }
        }
        return USER_GENDER_UN_KNOWN;
    }


    @Override
    protected String getUMSocialService() {
        // Fixed service name handed to the base class through this override.
        return "com.umeng.login";
    }

    @Override
    protected void onInit() {
        // When isActivityFinished reports true, nothing is read and no authorization starts.
        if (!isActivityFinished()) {
            // A missing extra gives -1, which passes both install checks and then makes
            // getSharePlatform throw IllegalArgumentException.
            platform = getIntent().getIntExtra(UmengSocialAuthUI.USER_PLATFORM, -1);
            // PLATFORM_WX and PLATFORM_QQ need their client app installed; otherwise the screen
            // closes with a toast. PLATFORM_SINA skips this check.
            if (platform == PLATFORM_WX && !isPlatformInstalled()) {
                // The localized platform name fills the not-installed message, and finish plus
                // return stop before doOauthVerify is reached.
                showToast(getString(R.string.umeng_platform_not_installed, getString(R.string.umeng_platform_weixin)));
                finish();
                return;
            }
            if (platform == PLATFORM_QQ && !isPlatformInstalled()) {
                showToast(getString(R.string.umeng_platform_not_installed, getString(R.string.umeng_platform_qq)));
                finish();
                return;
            }
            // Starts authorization for the mapped platform; results come back through
            // authListener.
            mController.doOauthVerify(getActivity(), getSharePlatform(), authListener);
        }
    }

    /**
     * 授权平台的客户端是否已安装
     */
    private boolean isPlatformInstalled() {
        // The SSO handler is looked up by the request code of the mapped SHARE_MEDIA, so platform
        // must already be set; onInit calls this only for WeChat and QQ.
        return mController.getConfig().getSsoHandler(getSharePlatform().getReqCode()).isClientInstalled();
    }

    private SHARE_MEDIA getSharePlatform() {
        // PLATFORM_SINA maps to SINA, PLATFORM_WX to WEIXIN and PLATFORM_QQ to QQ; anything else
        // throws.
        SHARE_MEDIA shareMedia;
        if (platform == PLATFORM_SINA) {
            shareMedia = SHARE_MEDIA.SINA;
        } else if (platform == PLATFORM_WX) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if (platform == PLATFORM_QQ) {
            shareMedia = SHARE_MEDIA.QQ;
        } else {
            throw new IllegalArgumentException("请传入要登录的平台！");
        }
        return shareMedia;
    }

}
