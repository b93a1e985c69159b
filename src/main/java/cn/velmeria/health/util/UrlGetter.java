/*
 * run opens the connection, rejects error statuses, reads the whole body in 8 KB chunks and calls
 * back only after disconnecting.
 */
package cn.velmeria.health.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bytes at an address on its own thread ({@link #start()}) and hands them, or the
 * failure, to the subclass on that thread.
 */
public abstract class UrlGetter extends Thread {

    private final String url;

    public UrlGetter(String url) {
        this.url = url;
    }

    protected abstract void onDownloadComplete(byte[] data);

    protected abstract void onDownloadError(Exception e);

    @Override
    public void run() {
        byte[] data;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // A connect or read that stalls over 15 s throws a SocketTimeoutException and ends
                // in onDownloadError.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // A status of 400 or above goes to onDownloadError as an IOException instead of
                // reading an error body.
                if (connection.getResponseCode() >= 400) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read gives -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                data = out.toByteArray();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            onDownloadError(e);
            return;
        }
        // Outside the try, so an exception thrown by onDownloadComplete is not passed to
        // onDownloadError.
        onDownloadComplete(data);
    }
}
