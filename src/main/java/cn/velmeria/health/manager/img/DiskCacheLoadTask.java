package cn.velmeria.health.manager.img;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.HealthHandlerProxy;

/**
 * Reads one bitmap from the disk cache on the IO thread and hands it to the listener on the UI
 * thread; skipped when the listener no longer wants it.
 */
class DiskCacheLoadTask implements Runnable {
    private final BitmapDiskCache.OnLoadDiskCacheListerner listener;
    private final String key;
    private final String desc;
    private final int w;
    private final int h;

    DiskCacheLoadTask(BitmapDiskCache.OnLoadDiskCacheListerner listener, String key, String desc, int w, int h) {
        this.listener = listener;
        this.key = key;
        this.desc = desc;
        this.w = w;
        this.h = h;
    }

    @Override
    public void run() {
        if (!listener.onPrepareLoadDiskCache(key)) {
            return;
        }
        final Bitmap bitmap = BitmapDiskCache.getBitmap(key, desc, w, h);
        HealthHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoadDiskCacheFinish(key, bitmap);
            }
        });
    }
}
