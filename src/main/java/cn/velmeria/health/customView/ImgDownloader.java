package cn.velmeria.health.customView;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the files of image loads: a load's DownloadHandler is handed a task id and this
 * downloader, and starts the download of its file with them; the load then reads whether that
 * task's file arrived.
 */
public class ImgDownloader {

    private static int nextTaskId = 1;

    private final Map<Integer, Boolean> results = new HashMap<>();

    /** Downloads url into the directory path under fileName (fileName keeps its leading "/"). */
    public void startDownload(int taskId, String url, String path, String fileName) {
        results.put(taskId, new UrlDownloadAdapter(url, path + fileName).download());
    }

    boolean isDownloaded(int taskId) {
        Boolean done = results.get(taskId);
        return done != null && done;
    }

    /**
     * The download step of an image load (AsyncImageView.ImgLoadParams.setDownloadHandler):
     * onStartDownloading names the file to download for the task.
     */
    public static abstract class DownloadHandler implements ImgLoader.DownloadHandler {

        public abstract void onStartDownloading(int taskId, ImgDownloader downloader);

        @Override
        public boolean handlerDownload(String localPath) {
            int taskId;
            synchronized (ImgDownloader.class) {
                taskId = nextTaskId++;
            }
            ImgDownloader downloader = new ImgDownloader();
            onStartDownloading(taskId, downloader);
            return downloader.isDownloaded(taskId);
        }
    }
}
