/*
 * Implements DownLoader.DownloadAdapter for one URL and target path. download fetches the body
 * over HttpURLConnection, writes it to the path plus ".tmp", renames that onto the target, and
 * returns whether every step succeeded; getLocalFilePath reports the target.
 */
package cn.velmeria.health.view.imageloader;

import cn.velmeria.health.manager.img.DownLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a local file for DownLoader. The bytes go to a temporary file that is
 * renamed only after the whole body arrived, so a broken download leaves no file behind.
 */
public class UrlDownloadAdapter extends DownLoader.DownloadAdapter {
    private final String url;
    private final String localPath;

    public UrlDownloadAdapter(String url, String localPath) {
        this.url = url;
        this.localPath = localPath;
    }

    @Override
    public boolean download() {
        File target = new File(localPath);
        File parent = target.getParentFile();
        if (parent != null) {
            // Creates missing directories so the temp file can be opened; if this fails, the write
            // that follows throws an IOException.
            parent.mkdirs();
        }
        File temp = new File(localPath + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);
            // Any status other than 200 counts as failure, before a temp file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The target only appears through this rename, and the method returns the rename's
            // result.
            return temp.renameTo(target);
        } catch (IOException e) {
            // Removes a partly written temp file after a network or file error.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public String getLocalFilePath() {
        return localPath;
    }
}
