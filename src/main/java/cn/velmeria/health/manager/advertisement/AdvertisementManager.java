/*
 * Keeps one startup advert between launches. refreshOnBackground fetches the advert list and
 * stores the first entry as JSON in private SharedPreferences, then starts a download of its
 * picture into the app's files directory. getAdInfo later rebuilds an AdvertisementInfo from that
 * JSON and flags it as downloaded when the picture file exists. Picture loads go through
 * ImageLoader with a local path derived from the picture URL, and deliver passes results to
 * listeners on the main thread. onManagerCreate sets the context; before it runs, the application
 * singleton is used.
 */
package cn.velmeria.health.manager.advertisement;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.view.imageloader.ImageLoadListener;
import cn.velmeria.health.view.imageloader.ImageLoadOptions;
import cn.velmeria.health.view.imageloader.ImageLoader;
import cn.velmeria.hwp.entity.Advert;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.hwp.manager.HWPAdvertManager;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动广告管理：在后台从信息服务器取广告列表（HWPAdvertManager），保存第一条广告，并把它的图片下载到本地，
 * 下次启动时显示。广告的显示参数（图片、停留时间、可否跳过、有效期、客户端类型）在广告的 param 字段里，是一个 JSON。
 */
public class AdvertisementManager extends BaseManager {

    /**
     * The file holds a single key, KEY_AD_INFO, whose value is the JSON written by toJson.
     */
    private static final String SP_NAME = "cn.velmeria.health.advertisement";
    private static final String KEY_AD_INFO = "key_ad_info";

    private Context context;
    /**
     * Bound to the main looper so that deliver runs listener callbacks on the main thread,
     * whatever thread the image loader reports from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onManagerCreate(HApplication application) {
        context = application;
    }

    private Context getContext() {
        // Falls back to the application singleton when onManagerCreate has not run yet, so
        // preferences and the files directory can still be reached.
        return context != null ? context : HApplication.getInstance();
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 后台刷新广告信息，结果留到下次启动使用；新广告的图片随即在后台下载。
     */
    public void refreshOnBackground() {
        HWPAdvertManager.getAdvertInfo("", "", "", new HWPAdvertManager.HWPOnGetAdvertInfoCallback() {
            @Override
            public void onGetAdvertInfoStateChange(int resultCode, List<Advert> list) {
                // A non-zero result keeps the advert already stored, so a failed fetch does not
                // change what the next start shows.
                if (resultCode != 0) {
                    return;
                }
                // An empty list clears the stored advert, so getAdInfo returns null afterwards.
                if (list.isEmpty()) {
                    getPreferences().edit().remove(KEY_AD_INFO).commit();
                    return;
                }
                Advert advert = list.get(0);
                // commit writes synchronously, so the getAdInfo call on the next line already
                // reads this advert.
                getPreferences().edit().putString(KEY_AD_INFO, toJson(advert)).commit();
                AdvertisementInfo info = getAdInfo();
                // The file name comes from the URL's hash, so a changed picture URL normally needs
                // a fresh download, while a picture already on disk is not fetched again.
                if (info != null && !info.isDownloaded()) {
                    // With a null listener, deliver drops the result, so this background download
                    // reports to no one.
                    asyncDownloadAdImg(null);
                }
            }
        });
    }

    /**
     * 本地保存的广告，没有时为 null
     */
    public AdvertisementInfo getAdInfo() {
        // A missing key and an empty stored value both end in null.
        String json = getPreferences().getString(KEY_AD_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            AdvertisementInfo info = new AdvertisementInfo();
            // optString also turns a number stored by toJson into text, and parseInt maps text
            // that is not a number to 0.
            info.setId(parseInt(object.optString("id")));
            info.setDescription(object.optString("describe"));
            info.setJumpType(parseInt(object.optString("type")));
            info.setJumpContent(object.optString("open_url"));
            info.setAppColumn(object.optString("app_module"));
            // param is a JSON string nested inside the stored JSON. When it is absent, "{}" yields
            // every default below. Text that is not valid JSON throws, and the whole advert reads
            // as null.
            JSONObject param = new JSONObject(object.optString("param", "{}"));
            info.setAdImgUrl(param.optString("img_url"));
            info.setDisplayTime(param.optInt("display_time", 3));
            info.setCanSkip(param.optInt("can_skip", 1));
            // The defaults 0 and Long.MAX_VALUE mean that an advert with no window set never falls
            // outside it.
            info.setStartTime(param.optLong("start_time", 0));
            info.setEndTime(param.optLong("end_time", Long.MAX_VALUE));
            // Client mode 0 matches every client in isClientModeMatching.
            info.setClientMode(param.optInt("client_mode", 0));
            // Set to true only when a picture URL exists and its file is on disk; getAdImgFile
            // also creates the directory as a side effect.
            info.setDownloaded(!TextUtils.isEmpty(info.getAdImgUrl()) && getAdImgFile(info.getAdImgUrl()).exists());
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 广告面向的客户端类型与本客户端一致（0 表示所有客户端）
     */
    public boolean isClientModeMatching() {
        AdvertisementInfo info = getAdInfo();
        // Example: mode 0 gives true; a mode equal to HWPMaster.getClientType() gives true; any
        // other mode, or no stored advert, gives false.
        return info != null && (info.getClientMode() == 0 || info.getClientMode() == HWPMaster.getClientType());
    }

    /**
     * 广告图片的加载参数：本地文件，不在时从图片地址下载
     */
    public ImageLoadOptions.Builder getAdImgOption(String url) {
        // Uses the same local path that getAdInfo checks for the downloaded flag.
        return new ImageLoadOptions.Builder(getAdImgFile(url).getAbsolutePath(), url);
    }

    /**
     * 下载广告图片到本地（已在本地则直接返回），结果在主线程回调：0 成功，-1 失败
     */
    public void asyncDownloadAdImg(final OnResultListener<Void> listener) {
        AdvertisementInfo info = getAdInfo();
        // With no advert or no picture URL, it reports -1 at once, still through the main thread.
        if (info == null || TextUtils.isEmpty(info.getAdImgUrl())) {
            deliver(listener, -1);
            return;
        }
        // Memory caching is turned off, so this load does not place the bitmap in ImageLoader's
        // memory cache.
        ImageLoadOptions options = getAdImgOption(info.getAdImgUrl()).setMemoryCacheEnable(false).build();
        ImageLoader.getInstance().loadImage(options, new ImageLoadListener() {
            @Override
            public void onLoadSuccessful(BitmapSource bitmapSource, Bitmap bitmap) {
                // A success callback with a null bitmap still counts as a failure.
                deliver(listener, bitmap != null ? 0 : -1);
            }

            @Override
            public void onLoadFailed(String msg) {
                deliver(listener, -1);
            }
        });
    }

    private void deliver(final OnResultListener<Void> listener, final int code) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, null);
            }
        });
    }

    private File getAdImgFile(String url) {
        File dir = new File(getContext().getFilesDir(), "advertisement");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is "ad_" plus the hex form of String.hashCode. For example, a hash of 255 gives
        // "ad_ff", and a hash of -1 gives "ad_ffffffff".
        return new File(dir, "ad_" + Integer.toHexString(url.hashCode()));
    }

    private static String toJson(Advert advert) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", advert.getId());
            object.put("describe", advert.getDescribe());
            object.put("type", advert.getType());
            object.put("open_url", advert.getOpenUrl());
            // param is stored as the advert returns it; getAdInfo reads it back with optString and
            // parses it as JSON.
            object.put("param", advert.getParam());
            object.put("app_module", advert.getAppModule());
        } catch (JSONException e) {
            // A failed put still lets the method return the fields set before it.
            e.printStackTrace();
        }
        return object.toString();
    }

    private static int parseInt(String value) {
        try {
            // Null or non-numeric input throws NumberFormatException and so yields 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
