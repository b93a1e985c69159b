/*
 * Coordinates downloads so that concurrent requests for one key share a single transfer. Callers
 * register callbacks per key, one runnable performs the download, and the registered callbacks are
 * notified with the outcome. m_callbacks and m_loadingKeys are both guarded by the m_callbacks
 * lock and change together. A key enters m_loadingKeys on the first addCallback and leaves it when
 * the callbacks are taken out after the download, or when DownloadThread finds nobody waiting.
 */
package cn.velmeria.health.manager.img;

import cn.velmeria.health.app.HManager;
import cn.velmeria.health.util.OMMap;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownLoader {
    private OMMap<String, DownloadCallback> m_callbacks = new OMMap<String, DownloadCallback>();
    private Set<String> m_loadingKeys = new HashSet<String>();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownLoader instance;

    private DownLoader() {
    }

    public static DownLoader getInstance() {
        if (instance == null) {
            synchronized (DownLoader.class) {
                if (instance == null) {
                    instance = new DownLoader();
                }
            }
        }

        return instance;
    }


    /**
     * Stores the callback in every case; the returned flag tells whether a download for key is
     * already running, so only a caller that gets false should start one.
     */
    final boolean addCallback(String key, DownloadCallback callback) {
        boolean isAlreadyLoading = false;

        synchronized (m_callbacks) {
            // 已经在加载中了，返回true
            if (m_loadingKeys.contains(key)) {
                isAlreadyLoading = true;
            } else {
                m_loadingKeys.add(key);
            }

            m_callbacks.put(key, callback);
        }

        return isAlreadyLoading;
    }

    final List<DownloadCallback> removeCallbacks(String key) {
        synchronized (m_callbacks) {
            // 加载完成后从加载队列中删除
            m_loadingKeys.remove(key);
            // Returns the callbacks registered under key as the list to notify; a later
            // addCallback with the same key starts a new round.
            return m_callbacks.remove(key);
        }
    }

    /**
     * 取消下载回调通知。 下载未停止，如果取消前回调已发出，则回调无法取消
     *
     * @param key
     * @param callback
     */
    public void cancleDownLoad(String key, DownloadCallback callback) {
        // Only detaches the callback; the transfer keeps going, and a callback already taken by
        // removeCallbacks is still called.
        synchronized (m_callbacks) {
            if (m_callbacks.containsKey(key)) {
                m_callbacks.remove(key, callback);
            }
        }
    }

    public boolean isDownLoad(String key) {
        synchronized (m_callbacks) {
            return m_loadingKeys.contains(key);
        }
    }

    /**
     * 下载
     *
     * @param adapter  下载适配器
     * @param callback 回调
     */
    public void downLoad(final DownloadAdapter adapter, final DownloadCallback callback) {
        HManager.submit(new DownloadTask(this, adapter, callback));
    }

    public class DownloadThread implements Runnable {
        String key;
        DownloadAdapter adapter;

        public DownloadThread(String key, DownloadAdapter adapter) {
            this.key = key;
            this.adapter = adapter;
        }

        @Override
        public void run() {
            boolean isToDownLoad = false;

            synchronized (m_callbacks) {
                // If every callback was cancelled before this runs, the key is released without
                // downloading.
                if (m_callbacks.containsKey(key)) {
                    isToDownLoad = true;
                } else {
                    m_loadingKeys.remove(key);// 无人关注，清理现场直接返回
                }
            }

            if (isToDownLoad) {
                DownloadResult result;

                // download() runs on the current thread, so this runnable blocks until it returns.
                if (adapter.download()) {// 下载成功
                    result = DownloadResult.DOWNLOAD_SUCCESS;
                } else {// 下载失败，设置回调
                    result = DownloadResult.DOWNLOAD_FAIL;
                }

                // Callbacks are taken out only after the download, so ones added during the
                // transfer are notified too; they run on this worker thread, outside the lock.
                List<DownloadCallback> callbacks = removeCallbacks(key);

                if (callbacks != null) {
                    for (DownloadCallback target : callbacks) {
                        target.downloadFinish(key, result);
                    }
                }
            }
        }
    }

    public static enum DownloadResult {
        /**
         * DownloadThread itself only reports DOWNLOAD_SUCCESS or DOWNLOAD_FAIL.
         */
        FILE_ALREADY_EXISTS,
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAIL
    }

    public interface DownloadCallback {
        void downloadFinish(String key, DownloadResult result);
    }

    public static abstract class DownloadAdapter {
        public abstract boolean download();

        /**
         * True when any file exists at getLocalFilePath, whatever its contents.
         */
        public boolean exists() {
            File f = new File(getLocalFilePath());
            return f.exists();
        }

        public abstract String getLocalFilePath();
    }

}
