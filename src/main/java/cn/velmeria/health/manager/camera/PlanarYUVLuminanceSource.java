/*
 * Shows a window of a camera frame's Y plane to the ZXing binarizer, row by row through getRow or
 * whole through getMatrix, reading the first dataWidth by dataHeight bytes as one luminance byte
 * per pixel. crop makes a new window over the same array by adding offsets, and
 * renderCroppedGreyscaleBitmap turns the same window into an opaque grey picture.
 */
package cn.velmeria.health.manager.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance (Y) plane of a camera preview frame, cropped to the scan area. Only the Y bytes
 * are read, so any planar or semi-planar YUV format works.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

    /**
     * Held by reference, not copied, so later changes to the array show through.
     */
    private final byte[] yuvData;

    private final int dataWidth;

    private final int dataHeight;

    /**
     * Where the crop starts inside the full frame, in pixels from its left edge and from its top.
     */
    private final int left;

    private final int top;

    public PlanarYUVLuminanceSource(final byte[] yuvData, final int dataWidth, final int dataHeight, final int left,
            final int top, final int width, final int height) {
        super(width, height);
        // Checked against the full frame: with dataWidth 480, left 100 and width 400, the right
        // edge 500 exceeds 480 and the constructor throws.
        if (left < 0 || top < 0 || left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
    }

    @Override
    public byte[] getRow(final int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        final int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y of the crop starts at (y + top) * dataWidth + left; with top 10, left 20 and
        // dataWidth 480, row 0 starts at byte 4820.
        System.arraycopy(yuvData, (y + top) * dataWidth + left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        final int width = getWidth();
        final int height = getHeight();
        // The whole frame is the crop: its Y plane is the matrix as it stands.
        if (width == dataWidth && height == dataHeight) {
            final byte[] matrix = new byte[width * height];
            System.arraycopy(yuvData, 0, matrix, 0, matrix.length);
            return matrix;
        }
        final byte[] matrix = new byte[width * height];
        // Each crop row is copied whole, then the offset moves one full frame row (dataWidth)
        // down.
        int inputOffset = top * dataWidth + left;
        for (int y = 0; y < height; y++) {
            System.arraycopy(yuvData, inputOffset, matrix, y * width, width);
            inputOffset += dataWidth;
        }
        return matrix;
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }

    @Override
    public LuminanceSource crop(final int left, final int top, final int width, final int height) {
        // The new offsets add to this window's, so a crop of a crop stays in full-frame
        // coordinates, and the bounds check applies to the full frame.
        return new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, this.left + left, this.top + top, width,
                height);
    }

    /**
     * The scan area as a grey picture, for showing what was decoded.
     */
    public Bitmap renderCroppedGreyscaleBitmap() {
        final int width = getWidth();
        final int height = getHeight();
        final int[] pixels = new int[width * height];
        int inputOffset = top * dataWidth + left;
        for (int y = 0; y < height; y++) {
            final int outputOffset = y * width;
            for (int x = 0; x < width; x++) {
                // The mask turns the signed byte into 0 to 255; multiplying by 0x010101 copies it
                // into red, green and blue, so 0x80 becomes 0xFF808080.
                final int grey = yuvData[inputOffset + x] & 0xff;
                pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
            }
            inputOffset += dataWidth;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
