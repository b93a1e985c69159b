/*
 * Supplies ImgLoader's download step for a cycle view image: handlerDownload fetches the stored
 * url into the local path the loader passes and returns the adapter's result.
 */
package cn.velmeria.health.customView;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;

/**
 * Downloads a cycle view image from its URL into the knowledge image directory.
 */
class ImageDownloadHandler implements ImgLoader.DownloadHandler {
    private final FindImageCycleView cycleView;
    private final String url;
    private final String fileName;
    private final String dir;

    ImageDownloadHandler(FindImageCycleView cycleView, String url, String fileName, String dir) {
        this.cycleView = cycleView;
        this.url = url;
        this.fileName = fileName;
        this.dir = dir;
    }

    @Override
    public boolean handlerDownload(String localPath) {
        // The loader chooses localPath, and the boolean from download() goes back to it unchanged.
        return new UrlDownloadAdapter(url, localPath).download();
    }
}
