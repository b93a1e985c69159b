/*
 * Shares a web link through the Umeng share API. A caller starts the screen with one of two
 * startActivity overloads, which put the title, description, link, thumbnail and platform code
 * into intent extras. After the base class calls onInit, the extras are read back and turned into
 * a UMWeb with a thumbnail taken from a URL or a raw resource, and a ShareAction is started for
 * the mapped platform. shareListener shows a toast for each outcome and finishes on success.
 * Because shareStarted is set just before sharing, every later onResume schedules a finish 1500 ms
 * away through finishHandler.
 */
package cn.velmeria.health.ui.common.umengshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import cn.velmeria.health.R;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

/**
 * 分享
 */
public class UmengShareEntryUI extends UmengBaseUI {

    public static final int SHARE_TYPE_ARTICLE = 1;
    public static final int SHARE_TYPE_FRIEND = 2;

    private int shareType;

    /**
     * 启动分享到本地第三方应用
     *
     * @param content    分享的内容描述
     * @param contentUrl 分享到的链接
     * @param iconUrl    分享显示的封面
     */
    public static void startActivity(Activity activity, @PlatformType int platform,
                                     String title, String content, String contentUrl, String iconUrl, int shareType) {
        if (content == null || title == null || contentUrl == null || iconUrl == null)
            throw new NullPointerException("content == null || title == null || contentUrl == null || iconUrl == null");

        Intent intent = new Intent(activity, UmengShareEntryUI.class);
        intent.putExtra("platform", platform);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("contentUrl", contentUrl);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("shareType", shareType);

        activity.startActivity(intent);
    }

    /**
     * Variant that takes a raw resource thumbnail. No iconUrl extra is written, so onInit reads
     * null and shareWeb uses iconRes. -1 is the value onInit treats as "no resource", so passing
     * -1 makes shareWeb throw.
     */
    public static void startActivity(Activity activity, @PlatformType int platform,
                                     String title, String content, String contentUrl, @RawRes int iconRes, int shareType) {
        if (content == null || title == null || contentUrl == null)
            throw new NullPointerException("content == null || title == null || contentUrl == null");

        Intent intent = new Intent(activity, UmengShareEntryUI.class);
        intent.putExtra("platform", platform);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("contentUrl", contentUrl);
        intent.putExtra("iconRes", iconRes);
        intent.putExtra("shareType", shareType);

        activity.startActivity(intent);
    }

    private int platform;

    private boolean shareStarted = false;// 分享已拉起，回到页面后延迟关闭

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes before onInit has run, so the flag is still false and nothing is
        // scheduled. Resumes after the share app returns each queue a finish 1.5 s later.
        if (shareStarted) {
            finishHandler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    /**
     * For example, 4 maps to WEIXIN_CIRCLE. The -1 that onInit falls back to when the extra is
     * missing throws IllegalArgumentException.
     */
    private SHARE_MEDIA toShareMedia(int platform) {
        SHARE_MEDIA shareMedia = null;
        if (platform == PLATFORM_SINA) shareMedia = SHARE_MEDIA.SINA;
        else if (platform == PLATFORM_WX) shareMedia = SHARE_MEDIA.WEIXIN;
        else if (platform == PLATFORM_QQ) shareMedia = SHARE_MEDIA.QQ;
        else if (platform == PLATFORM_WX_CIRCLE) shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        else if (platform == PLATFORM_QZONE) shareMedia = SHARE_MEDIA.QZONE;
        else throw new IllegalArgumentException("请传入要登录的平台！");
        return shareMedia;
    }

    @Override
    protected void onInit() {
        if (isActivityFinished()) return;
        platform = getIntent().getIntExtra("platform", -1);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        String contentUrl = getIntent().getStringExtra("contentUrl");
        String iconUrl = getIntent().getStringExtra("iconUrl");
        int iconRes = getIntent().getIntExtra("iconRes", -1);
        // Defaults to 0 when the launcher gave no shareType.
        int shareType = getIntent().getIntExtra("shareType",0);
        this.shareType = shareType;

        shareWeb(platform, title, content, contentUrl, iconUrl, iconRes);
    }

    private void shareWeb(int platform, String title, String content, String contentUrl,
                          String iconUrl, int iconRes) {
        UMImage image;
        // A non-empty URL takes priority over a resource. If both are given, the URL is used. If
        // there is neither, a RuntimeException is thrown before anything is shared.
        if (!TextUtils.isEmpty(iconUrl)) image = new UMImage(getActivity(), iconUrl);
        else if (iconRes != -1) image = new UMImage(getActivity(), iconRes);
        else throw new RuntimeException("iconUrl == null || iconRes == -1");
        UMWeb web = new UMWeb(contentUrl);
        web.setTitle(title);//标题
        web.setDescription(content);//描述
        web.setThumb(image);

        // Set before the share starts so that coming back from the target app triggers the delayed
        // finish in onResume.
        shareStarted = true;
        new ShareAction(UmengShareEntryUI.this)
                .withMedia(web)
                .setPlatform(toShareMedia(platform))
                .setCallback(shareListener).share();
    }

    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (isActivityFinished()) return;
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (isActivityFinished()) return;
            SocializeUtils.safeCloseDialog(progressDialog);
            // Only success finishes directly. After an error or a cancel the screen stays open
            // until the delayed finish from onResume.
            setResult(Activity.RESULT_OK);
            showToast(R.string.share_successful);
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (isActivityFinished()) return;
            SocializeUtils.safeCloseDialog(progressDialog);

            String msg = t.getLocalizedMessage();
            // Looks for the error code in the SDK's text. The message is split on spaces, then
            // each piece on a full-width colon. The first piece whose prefix is "错误码" supplies the
            // code. For example, "… 错误码：2008 …" yields ["错误码", "2008"] and the code "2008".
            String[] divideList = msg.split(" ");

            String[] errorCodeList = null;
            for (String tempDivide : divideList) {
                String[] tempList = tempDivide.split("：");
                if (tempList.length == 0) continue;

                String errorTag = tempList[0];
                if (errorTag.equals("错误码")) {
                    errorCodeList = tempList;
                    break;
                }
            }

            // If no such piece is found, the generic share tip is shown.
            if (errorCodeList == null) {
                showToast(R.string.miss_title_or_content_share_tip);
                return;
            }

            String errorCode = errorCodeList[1];
            switch (errorCode) {
                // 2008 shows a "not installed" toast named for the WEIXIN, QQ or SINA family.
                // Other platforms get no toast in this case.
                case "2008":
                    if (platform == SHARE_MEDIA.WEIXIN
                            || platform == SHARE_MEDIA.WEIXIN_CIRCLE
                            || platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
                        showToast(getString(R.string.umeng_platform_not_installed,
                                getString(R.string.umeng_platform_weixin)));
                    } else if (platform == SHARE_MEDIA.QQ
                            || platform == SHARE_MEDIA.QZONE) {
                        showToast(getString(R.string.umeng_platform_not_installed,
                                getString(R.string.umeng_platform_qq)));
                    } else if (platform == SHARE_MEDIA.SINA) {
                        showToast(getString(R.string.umeng_platform_not_installed,
                                getString(R.string.umeng_platform_weibo)));
                    }
                    break;
                default:
                    showToast(R.string.miss_title_or_content_share_tip);
                    break;
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (isActivityFinished()) return;
            SocializeUtils.safeCloseDialog(progressDialog);
            showToast(R.string.share_cancel_text);
        }
    };

    /**
     * Handles only message 0, which the onResume paths send. Returning false leaves the message
     * available to the handler's own handleMessage.
     */
    private Handler finishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) finish();
            return false;
        }
    });

}
