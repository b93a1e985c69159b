/*
 * Static logging entry points keyed by a sub-tag: plain, info, warning and error variants, with
 * warning and error also taking a Throwable, plus logFile for file-bound messages.
 */
package cn.velmeria.health.util.log;

/*********************************************
 * 日志信息输出类
 */
public class Loger {

    public static void log(String subtag, String message) {

    }

    public static void logI(String subtag, String message) {

    }

    public static void logW(String subtag, String message) {

    }

    public static void logW(String subtag, String message, Throwable tr) {

    }

    public static void logE(String subtag, String message) {

    }

    public static void logE(String subtag, String message, Throwable tr) {

    }

    public static void logFile(String tag, String message) {

    }
}
