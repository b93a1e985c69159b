package cn.velmeria.health.view.imageloader;

/**
 * How a loaded image is fitted to its ImageLoadSize.
 */
public enum ImageScaleType {
    /**
     * Scaled down, keeping its aspect ratio, until it fits inside the size; never scaled up.
     */
    CENTER_INSIDE
}
