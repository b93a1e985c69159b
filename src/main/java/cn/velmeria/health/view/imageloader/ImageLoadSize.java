package cn.velmeria.health.view.imageloader;

/**
 * The largest size a loaded bitmap may have, and how it is fitted into it.
 */
public class ImageLoadSize {
    private final int width;
    private final int height;
    private final ImageScaleType scaleType;

    public ImageLoadSize(int width, int height, ImageScaleType scaleType) {
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
