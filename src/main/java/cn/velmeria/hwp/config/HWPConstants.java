package cn.velmeria.hwp.config;

/**
 * Constants shared by the request tasks: which kind of server a task talks to (it picks the wire
 * format in HWPRequestTask.run) and whether requests and responses are logged.
 */
public class HWPConstants {
    /** The health server: POST with a "json" form field carrying op_type. */
    public static final int SERVER_TYPE_HEALTH = 1;
    /** The drug (YPT) server: GET with a query string. */
    public static final int SERVER_TYPE_YPT = 2;
    /** The question (ASK) server: POST form or multipart upload. */
    public static final int SERVER_TYPE_ASK = 3;
    /** The health club server: GET with a query string. */
    public static final int SERVER_TYPE_HEALTH_CLUB = 4;

    /** Logs every request URL and response text when true. */
    public static boolean IS_DEBUG_MODE = false;
}
