/*
 * Holds decoded bitmaps in one static ImgMemCache shared across the app. Entries are keyed in one
 * of three ways: by a type prefix plus an id (avatars, gifts, group chat pictures), by a raw
 * caller key, or by a generated key from a base key and a width_height_desc string. init must run
 * before any other method, because each method calls memCache without a null check. All three key
 * styles live in the same cache and are told apart only by their string form.
 */
package cn.velmeria.health.manager.img;

import android.content.Context;
import android.graphics.Bitmap;

import cn.velmeria.health.model.cache.CacheKeyGenerator;
import cn.velmeria.health.model.cache.CacheKeyGeneratorHashCode;

import java.util.ArrayList;

public class BitmapMemCache {
    private static final int ONE_MB = 1048576;

    private static ImgMemCache memCache;
    public static CacheKeyGenerator cacheKeyGenerator = new CacheKeyGeneratorHashCode();

    public static void init(Context context) {
        int size = computeCacheSize(context);
        memCache = new ImgMemCache(size);
    }

    /**
     * 默认为可用堆内存的8分之一
     */
    private static int computeCacheSize(Context context) {
        // The budget is one eighth of the VM's maximum heap; with a 256 MB heap this gives
        // 33554432, cast from long to int.
        long size = Runtime.getRuntime().maxMemory();
        return (int) (size / 8);
    }

    public static void putAvatar(String id, Bitmap bitmap) {
        if (bitmap != null && id != null) {
            String key = buildKey(Type.AVATAR, id);
            memCache.putCache(key, bitmap);
        }
    }

    public static void putGiftImg(int giftId, Bitmap bitmap) {
        String key = buildKey(Type.GIFT, String.valueOf(giftId));
        memCache.putCache(key, bitmap);
    }

    public static Bitmap getGiftImg(int giftId) {
        String key = buildKey(Type.GIFT, String.valueOf(giftId));
        return memCache.getCache(key);
    }

    public static Bitmap getAvatar(String id) {
        // String.valueOf turns a null id into the text "null", so the lookup key becomes
        // "type_avatar_null" instead of failing.
        String key = buildKey(Type.AVATAR, String.valueOf(id));
        return memCache.getCache(key);
    }

    /**
     * Reads the same GROUPCHAT keys that putGroupChatPic writes.
     */
    public static Bitmap getSmsCachePic(String id) {
        String key = buildKey(Type.GROUPCHAT, id);
        return memCache.getCache(key);
    }

    public static void putGroupChatPic(String userId, Bitmap bitmap) {
        String key = buildKey(Type.GROUPCHAT, userId);
        memCache.putCache(key, bitmap);
    }

    @Deprecated
    private static String buildKey(String type, String key) {
        // Gives keys such as "type_gift_7" for giftId 7.
        return type + "_" + key;
    }

    public static void removeAvatar(String id) {
        String key = buildKey(Type.AVATAR, id);
        memCache.remove(key);
    }

    public static void clear() {
        memCache.clear();
    }

    public static void putBitmap(String key, Bitmap bitmap) {
    	memCache.putCache(key, bitmap);
    }
    
    public static Bitmap getBitmap(String key){
    	return memCache.getCache(key);
    }

    public static void putCache(String key, int w, int h, String desc, Bitmap bitmap) {
        String keyName = w + "_" + h + "_" + desc;
        memCache.putCache(cacheKeyGenerator.generateCackeKey(key, keyName), bitmap);
    }

    public static void removeCache(String cacheName) {
        String key;
        // getAllKey returns a copy, so removing entries inside this loop does not disturb the
        // iteration.
        ArrayList<String> keys = memCache.getAllKey();
        for (String item : keys) {
            key = item;
            // Matches both generated keys built from cacheName and an entry stored under exactly
            // cacheName through putBitmap.
            if (cacheKeyGenerator.isCackeKey(key, cacheName) || key.equals(cacheName)) {
                memCache.remove(key);
            }
        }
    }

    public static Bitmap getCache(String key, String desc, int w, int h) {
        String keyName = w + "_" + h + "_" + desc;
        return memCache.getCache(cacheKeyGenerator.generateCackeKey(key, keyName));
    }

    @Deprecated
    public static class Type {
        public static final String AVATAR = "type_avatar";
        public static final String GIFT = "type_gift";
        public static final String GROUPCHAT = "type_groupchat";
    }
}
