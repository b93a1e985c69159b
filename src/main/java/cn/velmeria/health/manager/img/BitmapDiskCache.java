/*
 * Keeps bitmaps in one static ImgDiskCache that init builds per process, with a cap in bytes. Put,
 * get and delete derive entry keys from a caller key plus a width_height_desc string through the
 * shared key generator. init must run first: until then the cache field is null, so puts are
 * dropped and gets return null. getBitmapAsync hands the lookup to a DiskCacheLoadTask on the
 * LocalIOProcess queue and reports through the listener interface.
 */
package cn.velmeria.health.manager.img;

import android.content.Context;
import android.graphics.Bitmap;

import cn.velmeria.health.manager.LocalIOProcess;
import cn.velmeria.health.model.cache.CacheKeyGenerator;
import cn.velmeria.health.model.cache.CacheKeyGeneratorHashCode;
import cn.velmeria.health.model.cache.ImgDiskCache;
import cn.velmeria.health.util.CommonUtils;

import java.io.File;
import java.util.List;

/**
 * 图片磁盘本地缓存 主进程30MB，其他进程10MB
 */
public class BitmapDiskCache {
    public static ImgDiskCache mImgDiskCache;

    public static CacheKeyGenerator mCacheKeyGenerator = new CacheKeyGeneratorHashCode();

    /**
     * Picks the cap by comparing the name from CommonUtils.getUIPName with the package name: equal
     * gives 30 MB (31457280 bytes), anything else 10 MB (10485760 bytes).
     */
    public static void init(Context context) {
        String uid = CommonUtils.getUIPName(context);
        int max;

        if (uid.equals(context.getPackageName())) {// 主进程
            max = 30 * 1024 * 1024;
        } else {
            max = 10 * 1024 * 1024;
        }

        // Appending the name's hashCode gives each process its own directory, so processes do not
        // share cache files.
        String cacheName = context.getCacheDir().getAbsolutePath() + "/cache/imgCache" + uid.hashCode();
        mImgDiskCache = new ImgDiskCache(new File(cacheName), max);
    }

    public static ImgDiskCache getImgDiskCache() {
        return mImgDiskCache;
    }

    public static void putBitmap(String key, int w, int h, String desc, Bitmap bitmap) {
        ImgDiskCache cache = getImgDiskCache();
        if (cache != null && bitmap != null && key != null) {
            // For w=100, h=200, desc "thumb" the suffix is "100_200_thumb"; getBitmap builds the
            // same string but takes desc before w and h, so argument order differs between the two
            // calls.
            String keyName = w + "_" + h + "_" + desc;
            cache.putCache(mCacheKeyGenerator.generateCackeKey(key, keyName), bitmap);
        }
    }

    public static Bitmap getBitmap(String key, String desc, int w, int h) {
        ImgDiskCache cache = getImgDiskCache();
        if (cache != null && key != null) {
            String keyName = w + "_" + h + "_" + desc;
            return cache.getCache(mCacheKeyGenerator.generateCackeKey(key, keyName));
        }
        return null;
    }

    public static void delete(String key) {
        ImgDiskCache cache = getImgDiskCache();
        if (cache != null && key != null) {
            // Each stored key that the generator matches to key is removed, so every size and
            // description of one image goes at once.
            List<String> list = cache.getAllKey();
            for (String item : list) {
                if (mCacheKeyGenerator.isCackeKey(item, key)) {
                    cache.remove(item);
                }
            }
        }
    }

    public static void clear() {
        ImgDiskCache cache = getImgDiskCache();
        if (cache != null) {
            cache.clear();
        }
    }

    public interface OnLoadDiskCacheListerner {
        boolean onPrepareLoadDiskCache(String cacheName);
        void onLoadDiskCacheFinish(String cacheName, Bitmap bitmap);
    }

    public static void getBitmapAsync(String key, String desc, int w, int h, OnLoadDiskCacheListerner listerner) {
        LocalIOProcess ioProcess = LocalIOProcess.getInstance();
        DiskCacheLoadTask task = new DiskCacheLoadTask(listerner, key, desc, w, h);
        ioProcess.execute(task);
    }
}
