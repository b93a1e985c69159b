package cn.velmeria.hwp.util;

import android.util.Log;

/**
 * Debug log of the hwp layer; callers log only when HWPConstants.IS_DEBUG_MODE is set.
 */
public class HWPLoger {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
