/*
 * Wraps an LruCache of bitmaps behind ICache and keeps a separate list of every key ever put, so
 * callers can scan keys and remove entries by pattern. The list grows on each put, duplicates
 * included, and getAllKey hands out a copy taken under the list's lock.
 */
package cn.velmeria.health.manager.img;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.ArrayList;

public class ImgMemCache implements ICache<String, Bitmap> {
    private LruCache<String, Bitmap> cache;
    ArrayList<String> keys = new ArrayList<String>();

    public ImgMemCache(int maxMemory) {
        // The LruCache subclass receives this instance along with the maxMemory budget.
        cache = new ImgMemLruCache(this, maxMemory);
    }

    @Override
    public void putCache(String key, Bitmap value) {
        synchronized (keys) {
            keys.add(key);
        }

        cache.put(key, value);
    }

    @Override
    public Bitmap getCache(String key) {
        return cache.get(key);
    }

    @Override
    public long size() {
        return cache.size();
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }

    @Override
    public long maxSize() {
        return cache.maxSize();
    }

    @Override
    public ArrayList<String> getAllKey() {
        synchronized (keys) {
            return new ArrayList<String>(keys);
        }
    }

}
