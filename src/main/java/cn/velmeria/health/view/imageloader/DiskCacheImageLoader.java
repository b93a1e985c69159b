package cn.velmeria.health.view.imageloader;

import cn.velmeria.health.manager.img.BitmapDiskCache;

/**
 * The disk side of ImageLoader: clears the image disk cache.
 */
public class DiskCacheImageLoader {

    public interface OnClearCacheListener {
        void onClearCacheFinish();
    }

    static void clear(OnClearCacheListener listener) {
        BitmapDiskCache.clear();
        if (listener != null) {
            listener.onClearCacheFinish();
        }
    }
}
