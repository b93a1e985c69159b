/*
 * Adapts an image-load adapter and an ImgLoader.DownloadHandler into the DownLoader's
 * DownloadAdapter shape. The handler writes to the adapter's path, and that same path is reported
 * as the local file path, so both sides use one file.
 */
package cn.velmeria.health.manager.img;

/**
 * Wraps an ImgLoader.DownloadHandler as a DownloadAdapter that downloads to the adapter's path.
 */
class ServerImgDownloadHandler extends DownLoader.DownloadAdapter {
    private final ImgLoader imgLoader;
    private final ImgLoader.ImgLoadAdapter adapter;
    private final ImgLoader.DownloadHandler handler;

    ServerImgDownloadHandler(ImgLoader imgLoader, ImgLoader.ImgLoadAdapter adapter, ImgLoader.DownloadHandler handler) {
        this.imgLoader = imgLoader;
        this.adapter = adapter;
        this.handler = handler;
    }

    @Override
    public boolean download() {
        // The handler's boolean is passed on unchanged as the result of this download.
        return handler.handlerDownload(adapter.getPath());
    }

    @Override
    public String getLocalFilePath() {
        return adapter.getPath();
    }
}
