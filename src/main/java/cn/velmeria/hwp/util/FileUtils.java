package cn.velmeria.hwp.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream and file helpers of the hwp layer.
 */
public class FileUtils {

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String getStringBySream(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            is.close();
        }
    }

    /** Deletes every file and folder under the given folder, keeping the folder itself. */
    public static void cleanFilePath(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                cleanFilePath(f.getAbsolutePath());
            }
            f.delete();
        }
    }
}
