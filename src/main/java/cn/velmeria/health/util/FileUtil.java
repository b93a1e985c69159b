/*
 * Provides three file jobs: a recursive delete, writing a Bitmap as JPEG at quality 100, and
 * writing a String as UTF-8. Both writers pass the path through prepare, which creates missing
 * parent folders. They close their stream in finally through close, which prints and swallows
 * close errors. Null arguments return false without touching the disk.
 */
package cn.velmeria.health.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Small file helpers: delete a file, save a picture as JPEG, save text as UTF-8. Missing parent
 * folders are created; a failure is logged and reported as false.
 */
public class FileUtil {

    /**
     * Deletes the file (or the folder with everything in it) at path.
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // Children are deleted depth-first because File.delete removes only empty folders; a child
        // that fails to delete makes this folder's final delete return false.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // For a plain file this is the only step; a path that does not exist returns false.
        return file.delete();
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(prepare(path));
            // The result is compress's own verdict; quality 100 is the least lossy JPEG setting.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean saveTextFile(String text, String path) {
        if (text == null || path == null) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(prepare(path)), "UTF-8");
            writer.write(text);
            // Returns true once write returns without an exception.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(writer);
        }
    }

    private static File prepare(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A failed mkdirs is not checked here; the FileOutputStream opened afterwards throws, and
        // the caller catches that and returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
