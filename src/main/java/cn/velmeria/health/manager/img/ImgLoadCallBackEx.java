/*
 * Callback reporting a load result, bitmap and cache origin, plus the requested size.
 */
package cn.velmeria.health.manager.img;

import android.graphics.Bitmap;

public interface ImgLoadCallBackEx {
    void onLoadFinashed(int result, Bitmap bmp, boolean isCacheFile);

    int getWidth();

    int getHeight();
}
