package cn.velmeria.health.view.imageloader;

import android.graphics.Bitmap;

/**
 * Result of ImageLoader.loadImage, delivered on the UI thread.
 */
public interface ImageLoadListener {

    /**
     * Where the delivered bitmap came from.
     */
    enum BitmapSource {
        MEMORY_CACHE, DISK_CACHE, LOCAL_FILE, NETWORK
    }

    void onLoadSuccessful(BitmapSource bitmapSource, Bitmap bitmap);

    /**
     * @param msg the path or URL that could not be loaded
     */
    void onLoadFailed(String msg);

    abstract class SimpleImageLoadListener implements ImageLoadListener {
        @Override
        public void onLoadSuccessful(BitmapSource bitmapSource, Bitmap bitmap) {
        }

        @Override
        public void onLoadFailed(String msg) {
        }
    }
}
