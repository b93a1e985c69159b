/*
 * Runs third-party login through UMShareAPI in two stages and returns the user's profile to the
 * caller through setResult. onInit maps the platform extra and calls doOauthVerify with
 * authListener. When that completes, getPlatformInfo runs with platformInfoListener, which packs
 * platform, avatar, name, gender and ID into the result Intent. Errors set RESULT_ERROR, cancels
 * set RESULT_CANCELED, and each listener path finishes the screen. Once login has started, each
 * onResume also schedules a finish 1500 ms away as a fallback.
 */
package cn.velmeria.health.ui.common.umengshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：友盟-三方登录
 */
public class UmengSocialAuthUI extends UmengBaseUI {

    /**
     * Keys of the result Intent extras. USER_PLATFORM is also the key of the request extra.
     */
    public static final String USER_NAME = "user_name";
    public static final String USER_ID = "user_id";
    public static final String USER_AVATAR_URL = "user_avatar_url";
    public static final String USER_GENDER = "user_gender";
    public static final String USER_PLATFORM = "platform";
    public static final String USER_BUNDLE = "user_bundle";

    public static final int USER_GENDER_MALE = 0;
    public static final int USER_GENDER_FEMALE = 1;
    public static final int USER_GENDER_UN_KNOWN = -1;


    /**
     * 获取用户在第三方平台的ID, 头像, 昵称, 性别
     */
    public static void startActivity(Activity activity, @PlatformType int platformType, int requestCode) {
        Intent intent = new Intent(activity, UmengSocialAuthUI.class);
        intent.putExtra(USER_PLATFORM, platformType);
        activity.startActivityForResult(intent, requestCode);
    }

    private int platformType;

    private boolean thirdPartyLoginStarted = false;// 登录已拉起，回到页面后延迟关闭

    @Override
    protected void onResume() {
        super.onResume();
        // Set only after authListener.onStart fires. It closes the screen if the platform app
        // returns without a callback finishing it first.
        if (thirdPartyLoginStarted) {
            finishHandler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    /**
     * SINA, WX and QQ all read the same key. A missing value becomes an empty string. Any other
     * platform throws IllegalArgumentException.
     */
    private String getAvatarUrl(Map<String, String> map) {
        String result = null;
        if (platformType == PLATFORM_SINA) {
            result = map.get("profile_image_url");
        } else if (platformType == PLATFORM_WX) {
            result = map.get("profile_image_url");
        } else if (platformType == PLATFORM_QQ) {
            result = map.get("profile_image_url");
        } else {
            throw new IllegalArgumentException("请传入要登录的平台！");
        }
        if (result == null) result = "";
        return result;
    }

    private String getUserName(Map<String, String> map) {
        String result = null;
        if (platformType == PLATFORM_SINA) {
            // A missing screen_name becomes an empty string, so the USER_NAME extra is never null.
            result = map.get("screen_name");
        } else if (platformType == PLATFORM_WX) {
            result = map.get("screen_name");
        } else if (platformType == PLATFORM_QQ) {
            result = map.get("screen_name");
        } else {
            throw new IllegalArgumentException("请传入要登录的平台！");
        }
        if (result == null) result = "";
        return result;
    }

    /**
     * 0 male 1 female -1 unknown
     */
    private int getGender(Map<String, String> map) {
        // If the "gender" key is missing, the result is -1 on all three platforms. SINA gives "1"
        // → 0 and any other value → 1. WX gives "男" → 0 and anything else → 1. QQ maps only "男" →
        // 0 and "女" → 1; any other value stays -1.
        int result = USER_GENDER_UN_KNOWN;
        if (platformType == PLATFORM_SINA) {
            String gender = map.get("gender");
            if (gender == null) return result;
            result = gender.equals("1") ? 0 : 1;
        } else if (platformType == PLATFORM_WX) {
            String gender = map.get("gender");
            if (gender == null) return result;
            result = gender.equals("男") ? 0 : 1;
        } else if (platformType == PLATFORM_QQ) {
            String gender = map.get("gender");
            if (gender == null) return result;
            if (gender.equals("男")) result = 0;
            else if (gender.equals("女")) result = 1;
        } else {
            throw new IllegalArgumentException("请传入要登录的平台！");
        }
        return result;
    }

    @Override
    protected void onInit() {
        if (isActivityFinished()) return;
        // A missing extra gives -1, which makes getShareMedia throw.
        platformType = getIntent().getIntExtra(USER_PLATFORM, -1);
        SHARE_MEDIA shareMedia = getShareMedia();
        // Results arrive in authListener, relayed through the onActivityResult forwarding in
        // UmengBaseUI.
        UMShareAPI.get(this).doOauthVerify(getActivity(), shareMedia, authListener);
    }

    private SHARE_MEDIA getShareMedia() {
        SHARE_MEDIA shareMedia = null;
        // WX_CIRCLE and QZONE are not accepted here and throw like any other unknown code.
        if (platformType == PLATFORM_SINA) shareMedia = SHARE_MEDIA.SINA;
        else if (platformType == PLATFORM_WX) shareMedia = SHARE_MEDIA.WEIXIN;
        else if (platformType == PLATFORM_QQ) shareMedia = SHARE_MEDIA.QQ;
        else throw new IllegalArgumentException("请传入要登录的平台！");
        return shareMedia;
    }

    private Handler finishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) finish();
            return false;
        }
    });

    /**
     * Second stage, attached by authListener.onComplete.
     */
    UMAuthListener platformInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (isActivityFinished()) return;
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            if (isActivityFinished()) return;
            log("map = " + map);
            // 2: 获取用户资料的回调
            if (i == 2) {
                Intent data = new Intent();
                data.putExtra(USER_PLATFORM, platformType);
                data.putExtra(USER_AVATAR_URL, getAvatarUrl(map));
                data.putExtra(USER_NAME, getUserName(map));
                data.putExtra(USER_GENDER, getGender(map));
                String idString;
                // For WX the ID is a JSON string: "openid" a and "uid" b give
                // {"openIDClient":"a","unionID":"b"}. org.json's put with a null value removes the
                // key, so a missing field is left out. Other platforms return the raw "uid".
                if (platformType == PLATFORM_WX) {
                    String openId = map.get("openid");
                    String unionId = map.get("uid");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("openIDClient", openId);
                        json.put("unionID", unionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    idString = json.toString();
                } else {
                    idString = map.get("uid");
                }
                data.putExtra(USER_ID, idString);
                setResult(Activity.RESULT_OK, data);
            } else {
                setResult(RESULT_ERROR);
            }
            UmengSocialAuthUI.this.finish();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable t) {
            if (isActivityFinished()) return;
            setResult(RESULT_ERROR);
            UmengSocialAuthUI.this.finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            if (isActivityFinished()) return;
            setResult(Activity.RESULT_CANCELED);
            UmengSocialAuthUI.this.finish();
        }
    };

    /**
     * First stage: the OAuth authorization for the chosen platform.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (isActivityFinished()) return;
            log("第三方登录 --> onStart");
            thirdPartyLoginStarted = true;
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // map.toString() runs before the finished check, so a null map throws here.
            log("第三方登录 --> onComplete, map = " + map.toString());
            if (isActivityFinished()) return;
            // Uses the SHARE_MEDIA reported by the callback, not platformType, to fetch the
            // profile.
            UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), share_media, platformInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            if (isActivityFinished()) return;
            log("第三方登录 --> onError, e = " + throwable.getLocalizedMessage());
            setResult(RESULT_ERROR);
            UmengSocialAuthUI.this.finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            if (isActivityFinished()) return;
            log("第三方登录 --> onCancel");
            setResult(Activity.RESULT_CANCELED);
            UmengSocialAuthUI.this.finish();
        }
    };

}
