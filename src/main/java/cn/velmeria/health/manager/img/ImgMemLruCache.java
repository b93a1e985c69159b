package cn.velmeria.health.manager.img;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LruCache of ImgMemCache, sized in bytes; an evicted entry also leaves the owner's key list.
 */
class ImgMemLruCache extends LruCache<String, Bitmap> {
    private final ImgMemCache owner;

    ImgMemLruCache(ImgMemCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        if (evicted) {
            synchronized (owner.keys) {
                owner.keys.remove(key);
            }
        }
    }
}
