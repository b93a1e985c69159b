package cn.velmeria.health.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * What a photo file says about itself.
 */
public class PhotoCollectUtils {

    /** The degrees the photo must be turned clockwise to stand upright (its EXIF orientation). */
    public static int getPictureExifDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
