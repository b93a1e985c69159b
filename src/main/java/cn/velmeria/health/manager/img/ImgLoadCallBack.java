/*
 * Defines the result codes of a deprecated image load callback: zero and positive values mean
 * success or a cache miss, and negative values are failures. Subclasses receive the code and
 * bitmap in onLoadFinashed. processBitmap is a hook run before delivery that returns its input
 * unchanged by default.
 */
package cn.velmeria.health.manager.img;

import android.graphics.Bitmap;

@Deprecated
public abstract class ImgLoadCallBack {
    /**
     * 加载成功
     */
    public static final int LOAD_RESULT_OK = 0;
    /**
     * 加载成功，有缓存
     */
    public static final int LOAD_RESULT_OK_CACHE = 1;
    /**
     * 加载成功，从网络下载
     */
    public static final int LOAD_RESULT_OK_NET = 2;
    /**
     * 无缓存
     */
    public static final int LOAD_RESULT_NO_CACHE = 3;

    /**
     * 加载失败，文件不存在
     */
    public static final int LOAD_RESULT_FILE_NOT_EXIST = -1;
    /**
     * 加载失败，内存不足
     */
    public static final int LOAD_RESULT_OUT_OF_MEMORY = -2;
    /**
     * 返回文件不是图片类型
     */
    public static final int LOAD_RESULT_FILE_NOT_IMAGE = -3;
    /**
     * 网络错误 没法从网络下载
     */
    public static final int LOAD_RESULT_NET_ERROR = -4;
    /**
     * 加载错误
     */
    public static final int LOAD_RESULT_ERROR = -5;

    public abstract void onLoadFinashed(int result, Bitmap img);

    // 提交回调前给机会做自定义处理
    public Bitmap processBitmap(Bitmap img) {
        return img;
    }
}
