/*
 * Loads a bitmap described by ImageLoadOptions and hands it, or a failure, to an
 * ImageLoadListener. loadImage checks the memory cache on the calling thread. It then moves to
 * HttpThreadPool to try the disk cache and, if the local file is missing and a URL is given,
 * starts a DownLoader download whose callback calls decode. decode reads the file at the requested
 * size, stores the result in the caches the options allow, and reports through deliver or fail.
 * The caches are static and shared by the process, and the one instance is created lazily in
 * getInstance.
 */
package cn.velmeria.health.view.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.HealthHandlerProxy;
import cn.velmeria.health.manager.img.BitmapDiskCache;
import cn.velmeria.health.manager.img.BitmapMemCache;
import cn.velmeria.health.manager.img.DownLoader;
import cn.velmeria.health.manager.img.HttpThreadPool;

import java.io.File;

/**
 * Loads a bitmap for ImageLoadOptions: memory cache, then disk cache, then the local file,
 * downloading it from the options' URL first when it is missing. Results arrive on the UI thread.
 */
public class ImageLoader {
    /**
     * Cache key suffix of the bitmaps this loader keeps.
     */
    private static final String CACHE_DESC = "loader";

    /**
     * volatile so that a thread which sees a non-null instance in getInstance's unlocked first
     * check also sees it fully constructed.
     */
    private static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    // Second check under the lock: two threads can both pass the first check, and
                    // only the first one to get the lock builds the instance.
                    instance = new ImageLoader(HApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private ImageLoader(Context context) {
        // The caches are set up once per process, by whoever comes first.
        if (BitmapDiskCache.getImgDiskCache() == null) {
            BitmapMemCache.init(context);
            BitmapDiskCache.init(context);
        }
    }

    public void loadImage(final ImageLoadOptions options, final ImageLoadListener listener) {
        final String path = options.getPath();
        final ImageLoadSize size = options.getImageLoadSize();
        // Without a size both values are 0, the same pair decode uses when storing, so lookups and
        // stores use matching arguments.
        final int w = size == null ? 0 : size.getWidth();
        final int h = size == null ? 0 : size.getHeight();

        // A memory hit returns before anything is queued. A null path skips both caches and ends
        // in decode's failure path.
        if (options.isMemoryCacheEnable() && path != null) {
            Bitmap cache = BitmapMemCache.getCache(path, CACHE_DESC, w, h);
            if (cache != null) {
                deliver(listener, ImageLoadListener.BitmapSource.MEMORY_CACHE, cache);
                return;
            }
        }

        HttpThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (options.isDiskCacheEnable() && path != null) {
                    Bitmap cache = BitmapDiskCache.getBitmap(path, CACHE_DESC, w, h);
                    if (cache != null) {
                        // A disk hit is also copied into memory when allowed, so the next load of
                        // this path and size can be answered by the memory check above.
                        if (options.isMemoryCacheEnable()) {
                            BitmapMemCache.putCache(path, w, h, CACHE_DESC, cache);
                        }
                        deliver(listener, ImageLoadListener.BitmapSource.DISK_CACHE, cache);
                        return;
                    }
                }

                // Downloads only when there is a path, no file exists at it yet, and a URL is set;
                // otherwise the path is decoded directly.
                if (path != null && !new File(path).exists() && options.getUrl() != null) {
                    DownLoader.getInstance().downLoad(new UrlDownloadAdapter(options.getUrl(), path),
                            new DownLoader.DownloadCallback() {
                                @Override
                                public void downloadFinish(String key, DownLoader.DownloadResult result) {
                                    // Any result other than DOWNLOAD_FAIL counts as success and
                                    // the path is decoded; a failure is reported with the URL as
                                    // its message.
                                    if (result == DownLoader.DownloadResult.DOWNLOAD_FAIL) {
                                        fail(listener, options.getUrl());
                                    } else {
                                        decode(options, listener, ImageLoadListener.BitmapSource.NETWORK);
                                    }
                                }
                            });
                } else {
                    decode(options, listener, ImageLoadListener.BitmapSource.LOCAL_FILE);
                }
            }
        });
    }

    /**
     * Clears the memory cache and the disk cache.
     */
    public void clear(DiskCacheImageLoader.OnClearCacheListener listener) {
        BitmapMemCache.clear();
        DiskCacheImageLoader.clear(listener);
    }

    void decode(ImageLoadOptions options, ImageLoadListener listener, ImageLoadListener.BitmapSource source) {
        String path = options.getPath();
        ImageLoadSize size = options.getImageLoadSize();
        // An unreadable or undecodable file, or running out of memory, yields null. This is
        // reported as a failure naming the URL if one is set, else the path.
        Bitmap bitmap = path == null ? null : decodeFile(path, size);
        if (bitmap == null) {
            fail(listener, options.getUrl() != null ? options.getUrl() : path);
            return;
        }
        int w = size == null ? 0 : size.getWidth();
        int h = size == null ? 0 : size.getHeight();
        // The caches receive the already scaled bitmap, so later hits skip decoding.
        if (options.isMemoryCacheEnable()) {
            BitmapMemCache.putCache(path, w, h, CACHE_DESC, bitmap);
        }
        if (options.isDiskCacheEnable()) {
            BitmapDiskCache.putBitmap(path, w, h, CACHE_DESC, bitmap);
        }
        deliver(listener, source, bitmap);
    }

    /**
     * Decodes with the largest power-of-two sampling that keeps the image at least as big as the
     * size, then scales it down to fit inside the size (CENTER_INSIDE).
     */
    private static Bitmap decodeFile(String path, ImageLoadSize size) {
        try {
            if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
                return BitmapFactory.decodeFile(path);
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This pass reads only the dimensions; they stay non-positive when the file is not a
            // decodable image.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Example: a 4000 by 3000 image for a 500 by 500 size. Sample 2 gives 2000 by 1500 and
            // 4 gives 1000 by 750, both at least 500 each way. Sample 8 would give 375 in height,
            // so the loop stops at 4.
            while (bounds.outWidth / (sample * 2) >= size.getWidth()
                    && bounds.outHeight / (sample * 2) >= size.getHeight()) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) {
                return null;
            }
            // The smaller ratio makes both sides fit. Continuing the example, the 1000 by 750
            // bitmap gets min(0.5, 0.667) = 0.5 and becomes 500 by 375; a ratio of 1 or more
            // leaves the bitmap as decoded.
            float scale = Math.min((float) size.getWidth() / bitmap.getWidth(),
                    (float) size.getHeight() / bitmap.getHeight());
            if (scale < 1f) {
                // Rounding can reach 0 for a very thin image, so each side is kept at least 1
                // pixel.
                int dw = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int dh = Math.max(1, Math.round(bitmap.getHeight() * scale));
                bitmap = Bitmap.createScaledBitmap(bitmap, dw, dh, true);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static void deliver(final ImageLoadListener listener, final ImageLoadListener.BitmapSource source,
                                final Bitmap bitmap) {
        // Posted through HealthHandlerProxy.runOnUIThread, so memory, disk and download results
        // all reach the listener the same way, whatever thread found the bitmap.
        HealthHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoadSuccessful(source, bitmap);
            }
        });
    }

    /**
     * Posted like deliver; msg can be null when neither a URL nor a path was given.
     */
    static void fail(final ImageLoadListener listener, final String msg) {
        HealthHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailed(msg);
            }
        });
    }
}
