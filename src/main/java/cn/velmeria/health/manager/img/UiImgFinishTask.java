package cn.velmeria.health.manager.img;

import android.graphics.Bitmap;

/**
 * Hands a decoded bitmap (or null) to the task's adapter on the UI thread.
 */
class UiImgFinishTask implements Runnable {
    private final ImgLoader.LocalImgLoadTask task;
    private final Bitmap bitmap;

    UiImgFinishTask(ImgLoader.LocalImgLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.adapter.onImgLoadFinish(bitmap);
    }
}
