/*
 * Fetches a URL over HTTP into a sibling ".part" file and renames it onto path only after the
 * whole body is read, so path never holds a half-written download. Each chunk read posts a
 * progress callback. A finish callback is posted whether the request succeeded, got a non-200
 * status or threw. Both callbacks go through HHandlerProxy.runOnUIThread. On any failure the
 * partial file is removed before the finish callback.
 */
package cn.velmeria.health.util;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to a local path when run (on a thread of the caller's). The listener hears
 * the progress and the end on the UI thread, with the local path.
 */
public class FileDownloader implements Runnable {

    public enum DownloadResult {
        SUCCESSFUL,
        FAILED
    }

    public interface DownloadListener {
        /** The download ended; path is the local file. */
        void onDownloadFinish(String path, DownloadResult result);

        /** progress of total bytes are in (total -1 when the server does not say). */
        void onProgressChange(String path, int progress, int total);
    }

    private final String path;
    private final String url;
    private final DownloadListener listener;

    public FileDownloader(String path, String url, DownloadListener listener) {
        this.path = path;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        File file = new File(path);
        // The body is written here first; the rename below publishes it under path.
        File part = new File(path + ".part");
        // Starts as FAILED, so every early exit (a non-200 status, an exception or a failed
        // rename) reports failure without further code.
        DownloadResult result = DownloadResult.FAILED;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Any other status, such as 404, skips the body and leaves result FAILED.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // This is -1 when the response has no Content-Length, and it is passed to the
                    // listener unchanged.
                    final int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        int done = 0;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            // A fresh final copy per chunk is needed because the posted Runnable
                            // runs later and must report this chunk's count.
                            final int progress = done;
                            HHandlerProxy.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgressChange(path, progress, total);
                                }
                            });
                        }
                    } finally {
                        // The output is closed before the rename so that all bytes are in the
                        // .part file when it takes the final name.
                        out.close();
                        in.close();
                    }
                    // Success needs the rename as well; if it fails, the .part file is deleted
                    // below and FAILED is reported.
                    if (part.renameTo(file)) {
                        result = DownloadResult.SUCCESSFUL;
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.log("FileDownloader", "download of " + url + " failed: " + e);
        }
        if (result != DownloadResult.SUCCESSFUL) {
            // Removes a partial or unrenamed body; after a successful rename, part no longer
            // exists.
            part.delete();
        }
        final DownloadResult finalResult = result;
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFinish(path, finalResult);
            }
        });
    }
}
