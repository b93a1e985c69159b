package cn.velmeria.health.manager.img;

import android.graphics.Bitmap;

/**
 * Decodes through the target adapter and puts the processed bitmap into the memory cache under
 * key before the target receives it.
 */
class LocalImgCacheAdapter extends ImgLoader.ImgLoadAdapter {
    private final ImgLoader imgLoader;
    private final String key;
    private final ImgLoader.ImgLoadAdapter target;

    LocalImgCacheAdapter(ImgLoader imgLoader, String key, String path, ImgLoader.ImgLoadAdapter target) {
        super(path);
        this.imgLoader = imgLoader;
        this.key = key;
        this.target = target;
    }

    @Override
    public Bitmap decodeFile() {
        if (target.isCancle()) {
            return null;
        }
        return target.decodeFile();
    }

    @Override
    public Bitmap processBitmap(Bitmap img) {
        Bitmap result = target.processBitmap(img);
        if (result != null) {
            BitmapMemCache.putBitmap(key, result);
        }
        return result;
    }

    @Override
    public void onImgLoadFinish(Bitmap img) {
        if (!target.isCancle()) {
            target.onImgLoadFinish(img);
        }
    }
}
