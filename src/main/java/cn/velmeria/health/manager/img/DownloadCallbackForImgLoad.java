package cn.velmeria.health.manager.img;

import cn.velmeria.health.manager.HealthHandlerProxy;

/**
 * After a server image is downloaded, decodes it through the ImgLoader; a failed download is
 * reported to the adapter with a null bitmap.
 */
class DownloadCallbackForImgLoad implements DownLoader.DownloadCallback {
    private final ImgLoader imgLoader;
    private final ImgLoader.ImgLoadAdapter adapter;

    DownloadCallbackForImgLoad(ImgLoader imgLoader, ImgLoader.ImgLoadAdapter adapter) {
        this.imgLoader = imgLoader;
        this.adapter = adapter;
    }

    @Override
    public void downloadFinish(String key, DownLoader.DownloadResult result) {
        if (result == DownLoader.DownloadResult.DOWNLOAD_FAIL) {
            HealthHandlerProxy.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    adapter.onImgLoadFinish(null);
                }
            });
        } else {
            imgLoader.loadLocalImg(adapter);
        }
    }
}
