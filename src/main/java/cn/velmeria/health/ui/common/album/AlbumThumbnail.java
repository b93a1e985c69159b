package cn.velmeria.health.ui.common.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a local image scaled down to about the given size, for the album grids and lists.
 */
final class AlbumThumbnail {
    private AlbumThumbnail() {
    }

    static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (size > 0 && (options.outWidth / (sample * 2) >= size || options.outHeight / (sample * 2) >= size)) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
