package cn.velmeria.health.manager.img;

/**
 * A file already on disk is reported at once; otherwise the callback joins the key's waiters and
 * only the first request for the key downloads.
 */
class DownloadTask implements Runnable {
    private final DownLoader downLoader;
    private final DownLoader.DownloadAdapter adapter;
    private final DownLoader.DownloadCallback callback;

    DownloadTask(DownLoader downLoader, DownLoader.DownloadAdapter adapter, DownLoader.DownloadCallback callback) {
        this.downLoader = downLoader;
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void run() {
        String key = adapter.getLocalFilePath();
        if (adapter.exists()) {
            callback.downloadFinish(key, DownLoader.DownloadResult.FILE_ALREADY_EXISTS);
            return;
        }
        if (!downLoader.addCallback(key, callback)) {
            downLoader.new DownloadThread(key, adapter).run();
        }
    }
}
