package cn.velmeria.health.util.log;

import android.util.Log;

/**
 * Writes the app's log lines under the given tags.
 */
public class Logger {

    private static final String TAG = "Health";

    public static void log(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void d(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void e(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    /** A line kept for later reading (push messages and their errors). */
    public static void logFile(String tag, String message) {
        Log.w(TAG, tag + ": " + message);
    }
}
