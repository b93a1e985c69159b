package cn.velmeria.health.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;

import cn.velmeria.health.app.HApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding picture files at a size that fits, scaling, cropping, rotating and saving bitmaps.
 */
public class BitmapUtils {

    /** Decodes the file at about the screen's size. */
    public static Bitmap decodeFitScreenFile(String path) {
        return decodeFitScreenFile(path, Bitmap.Config.ARGB_8888);
    }

    /** Decodes the file at about the screen's size, in the given format; null when it can't. */
    public static Bitmap decodeFitScreenFile(String path, Bitmap.Config config) {
        DisplayMetrics metrics = HApplication.getInstance().getResources().getDisplayMetrics();
        return decodeSampledFile(path, metrics.widthPixels, metrics.heightPixels, config);
    }

    /**
     * Decodes the file at the smallest power-of-two reduction that still covers width × height
     * (the whole file when either is 0); null when the file can't be decoded.
     */
    public static Bitmap decodeSampledFile(String path, int width, int height, Bitmap.Config config) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The sample size to decode with: the power of two that brings the picture's shorter side to
     * about minSideLength and its pixels under maxNumOfPixels (-1 leaves either out).
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        if (initialSize <= 8) {
            int sampleSize = 1;
            while (sampleSize < initialSize) {
                sampleSize <<= 1;
            }
            return sampleSize;
        }
        return (initialSize + 7) / 8 * 8;
    }

    /**
     * The whole picture scaled, up or down, to fit within width × height with its proportions
     * kept. The bitmap itself when a size is 0.
     */
    public static Bitmap transBitmapAmplification(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The middle of the picture cut to the proportions of width × height and scaled down to that
     * size; a smaller picture is not enlarged. The bitmap itself when a size is 0.
     */
    public static Bitmap cutBitmapNoAmplification(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        float ratio = (float) width / height;
        int cutW = srcW;
        int cutH = Math.round(srcW / ratio);
        if (cutH > srcH) {
            cutH = srcH;
            cutW = Math.round(srcH * ratio);
        }
        cutW = Math.max(1, Math.min(cutW, srcW));
        cutH = Math.max(1, Math.min(cutH, srcH));
        float scale = Math.min(1f, (float) width / cutW);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (cutW == srcW && cutH == srcH && scale == 1f) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (srcW - cutW) / 2, (srcH - cutH) / 2, cutW, cutH, matrix, true);
    }

    /** The bitmap turned clockwise by the degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as JPEG at the quality (0-100) to the path; false when it can't. */
    public static boolean saveImage(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the file was written or the failure already reported
                }
            }
        }
    }

    /** The drawable tinted with the colours. */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }
}
