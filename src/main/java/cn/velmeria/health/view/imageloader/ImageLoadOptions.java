/*
 * Holds the settings of one image load: a local path, an optional download URL, two cache switches
 * and an optional size. Options are made only through Builder, whose setters change one instance
 * and return the builder for chaining; ImageLoader reads them through the getters.
 */
package cn.velmeria.health.view.imageloader;

/**
 * What ImageLoader loads: a local path, and the URL the file is downloaded from when it is not
 * there yet. Both caches are on unless turned off.
 */
public class ImageLoadOptions {
    private String path;
    private String url;
    private boolean memoryCacheEnable = true;
    private boolean diskCacheEnable = true;
    /**
     * Null means no size: ImageLoader then decodes at full resolution and uses 0 by 0 as the size
     * for cache lookups and stores.
     */
    private ImageLoadSize imageLoadSize;

    private ImageLoadOptions() {
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMemoryCacheEnable() {
        return memoryCacheEnable;
    }

    public boolean isDiskCacheEnable() {
        return diskCacheEnable;
    }

    public ImageLoadSize getImageLoadSize() {
        return imageLoadSize;
    }

    public static class Builder {
        private final ImageLoadOptions options = new ImageLoadOptions();

        public Builder(String path) {
            this(path, null);
        }

        public Builder(String path, String url) {
            options.path = path;
            options.url = url;
        }

        public Builder setMemoryCacheEnable(boolean enable) {
            options.memoryCacheEnable = enable;
            return this;
        }

        public Builder setDiskCacheEnable(boolean enable) {
            options.diskCacheEnable = enable;
            return this;
        }

        public Builder setImageLoadSize(ImageLoadSize size) {
            options.imageLoadSize = size;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setters called after build change
         * options that were already handed out.
         */
        public ImageLoadOptions build() {
            return options;
        }
    }
}
