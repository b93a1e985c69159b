/*
 * A static helper for finally blocks: an IOException from closing never reaches the caller, and
 * its stack trace is printed instead.
 */
package cn.velmeria.health.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 存储相关的工具
 */
public class StorageUtils {

    /**
     * 关闭流，忽略 null 和关闭时的异常
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
