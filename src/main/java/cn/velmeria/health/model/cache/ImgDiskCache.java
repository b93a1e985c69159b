/*
 * Bitmaps live as files in one directory, each named by its URL-encoded key so that getAllKey can
 * decode the names back into keys. Every public method except maxSize is synchronized on the
 * instance, so a put and its trim never interleave with a get or remove on the same object. Each
 * put measures the whole directory again, and trimToSize deletes files, oldest write first, until
 * the total is within maxSize. Sizes count every file in the directory, not only those this class
 * wrote.
 */
package cn.velmeria.health.model.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.velmeria.health.manager.img.ICache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片磁盘缓存：每个key一个PNG文件，总大小超过上限时先删除最久未写入的文件
 */
public class ImgDiskCache implements ICache<String, Bitmap> {
    private final File dir;
    private final long maxSize;

    public ImgDiskCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
        dir.mkdirs();
    }

    private File fileOf(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    @Override
    public synchronized void putCache(String key, Bitmap value) {
        // The directory is made again because it may have been removed since construction.
        dir.mkdirs();
        File file = fileOf(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            value.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write leaves no partial file for getCache to decode.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The new file is the newest, so it is deleted last; a single bitmap larger than maxSize
        // is itself removed.
        trimToSize();
    }

    @Override
    public synchronized Bitmap getCache(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            // A missing key gives null; an undecodable file also gives null from decodeFile.
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    public synchronized long size() {
        long size = 0;
        // listFiles returns null when the directory is missing, which counts as size 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    @Override
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    @Override
    public long maxSize() {
        return maxSize;
    }

    @Override
    public synchronized ArrayList<String> getAllKey() {
        ArrayList<String> keys = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    // Decoding reverses fileOf's encoding, so keys come back as they were put.
                    keys.add(URLDecoder.decode(f.getName(), "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
        return keys;
    }

    /**
     * With maxSize 100 and files A 40 (oldest), B 50 and C 30, the total of 120 is over, so A is
     * deleted; 80 fits and B and C stay.
     */
    private void trimToSize() {
        long size = size();
        if (size <= maxSize) {
            return;
        }
        File[] files = dir.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            // The size is checked before each delete, so deletion stops as soon as the total fits.
            if (size <= maxSize) {
                break;
            }
            size -= f.length();
            f.delete();
        }
    }
}
