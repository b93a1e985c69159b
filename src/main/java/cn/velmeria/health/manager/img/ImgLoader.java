/*
 * Loads images either from a server through DownLoader or from local files on the LocalIOProcess
 * queue, delivering the bitmap to an ImgLoadAdapter. Local loads decode and post-process off the
 * UI thread, then post a UiImgFinishTask through HealthHandlerProxy to finish on the UI thread.
 * loadLocalImgUseCache first tries BitmapMemCache keyed by the file path and only queues a decode
 * on a miss.
 */
package cn.velmeria.health.manager.img;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.HealthHandlerProxy;
import cn.velmeria.health.manager.LocalIOProcess;
import cn.velmeria.health.util.BitmapUtils;

public class ImgLoader {
    private LocalIOProcess ioProcess;

    private static volatile ImgLoader instance;

    private ImgLoader() {
        ioProcess = LocalIOProcess.getInstance();
    }

    public static ImgLoader getInstance() {
        if (instance == null) {
            synchronized (ImgLoader.class) {
                if (instance == null) {
                    instance = new ImgLoader();
                }
            }
        }

        return instance;
    }

    public void loadServerImg(DownLoader.DownloadAdapter dl, ImgLoadAdapter adapter) {
        DownLoader.getInstance().downLoad(dl, new DownloadCallbackForImgLoad(this, adapter));
    }

    /**
     * Wraps the handler in a ServerImgDownloadHandler, which serves as the DownloadAdapter for the
     * other overload.
     */
    public void loadServerImg(DownloadHandler handler, ImgLoadAdapter adapter) {
        ServerImgDownloadHandler downloadHandler = new ServerImgDownloadHandler(this, adapter, handler);
        loadServerImg(downloadHandler, adapter);
    }

    public void cancleLoadLocalImg(ImgLoadAdapter adapter) {
        adapter.cancle();
    }

    public void loadLocalImg(ImgLoadAdapter adapter) {
        LocalImgLoadTask task = new LocalImgLoadTask(adapter);
        ioProcess.execute(task);
    }

    /**
     * 读本地图片，使用缓存
     *
     * @param adapter 图片加载适配器
     */
    public void loadLocalImgUseCache(ImgLoadAdapter adapter) {
        String path = adapter.getPath();
        Bitmap cacheBitmap = BitmapMemCache.getBitmap(path);
        if (cacheBitmap != null) {
            // On a cache hit the adapter is called at once on the caller's thread, not posted to
            // the UI thread.
            adapter.onImgLoadFinish(cacheBitmap);
        } else {
            //没缓存
            LocalImgCacheAdapter cacheAdapter = new LocalImgCacheAdapter(this, path, path, adapter);
            loadLocalImg(cacheAdapter);
        }
    }

    class LocalImgLoadTask implements Runnable {
        ImgLoadAdapter adapter;

        public LocalImgLoadTask(ImgLoadAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void run() {
            // Cancellation is checked only before decoding; cancelling later stops neither the
            // decode nor the UI post.
            if (!adapter.cancelled) {
                Bitmap bitmap = adapter.decodeFile();
                // A failed decode gives null, which skips processBitmap but is still posted to the
                // UI thread.
                if (bitmap != null) {
                    bitmap = adapter.processBitmap(bitmap);
                }

                HealthHandlerProxy.runOnUIThread(new UiImgFinishTask(this, bitmap));
            }
        }
    }

    public interface DownloadHandler {
        boolean handlerDownload(String localPath);
    }

    public static interface ImgLoadListener {
        public void onImgLoadFinish(Bitmap img);
    }

    public static interface ImgProcesser {
        Bitmap processBitmap(Bitmap img);
    }

    public static abstract class ImgLoadAdapter implements ImgLoadListener, ImgProcesser {
        boolean cancelled = false;
        String path;

        public ImgLoadAdapter(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public Bitmap decodeFile() {
            // Decodes with the config from getConfig, which is ARGB_8888 unless a subclass
            // overrides it.
            return BitmapUtils.decodeFitScreenFile(path, getConfig());
        }

        @Override
        public Bitmap processBitmap(Bitmap img) {
            return img;
        }

        public Bitmap.Config getConfig() {
            return Bitmap.Config.ARGB_8888;
        }

        public boolean isCancle() {
            return cancelled;
        }

        public void cancle() {
            this.cancelled = true;
        }
    }


}
