package cn.velmeria.health.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A strongly blurred copy of a picture (the background behind the doctor in a video call): the
 * picture is shrunk to an eighth and box-blurred three times, which comes close to a Gaussian blur.
 */
public class GaussUtils {

    private static final int SCALE = 8;
    private static final int RADIUS = 4;
    private static final int PASSES = 3;

    public static Bitmap fastBlur(Context context, Bitmap source) {
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int i = 0; i < PASSES; i++) {
            blurLine(pixels, buffer, width, height, true);
            blurLine(buffer, pixels, width, height, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Averages each pixel with its RADIUS neighbours on each side along rows or columns. */
    private static void blurLine(int[] in, int[] out, int width, int height, boolean rows) {
        int lines = rows ? height : width;
        int length = rows ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[rows ? line * width + k : k * width + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[rows ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
