package cn.velmeria.hwp.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Builds every server URL from one base address ("http://host:port"), the server setting. The
 * setting is kept in memory and, when set with a Context, persisted in SharedPreferences; load
 * reads the persisted value back. Each server is a path under the base address:
 * /health (op_type requests), /info, /video, /hws, /reg/SUFFIX, /mall, /ypt/..., /files/..., /web/...
 */
public class HttpUrlConfig {
    public static final String DEFAULT_SERVER_BASE = "http://127.0.0.1:8080";

    private static final String PREFS_NAME = "http_url_config";
    private static final String KEY_SERVER_BASE = "server_base";

    private static volatile String serverBase = DEFAULT_SERVER_BASE;

    /** Sets the base address for this process. A trailing "/" is dropped. */
    public static void setServerBase(String base) {
        if (base == null || base.length() == 0) {
            base = DEFAULT_SERVER_BASE;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        serverBase = base;
    }

    /** Sets the base address and persists it, so load finds it after a restart. */
    public static void setServerBase(Context context, String base) {
        setServerBase(base);
        prefs(context).edit().putString(KEY_SERVER_BASE, serverBase).apply();
    }

    /** Reads the persisted base address, if one was saved; otherwise keeps the current one. */
    public static void load(Context context) {
        String saved = prefs(context).getString(KEY_SERVER_BASE, null);
        if (saved != null) {
            setServerBase(saved);
        }
    }

    public static String getServerBase() {
        return serverBase;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The health server, answering op_type requests. */
    public static String getServerUrl() {
        return serverBase + "/health";
    }

    /** The information server (home data, adverts, knowledge, news). */
    public static String getInfomationUrl() {
        return serverBase + "/info";
    }

    /** The video/inquiry doctor server. */
    public static String getVideoDoctorUrl() {
        return serverBase + "/video";
    }

    /** The HWS server. */
    public static String getHwsUrl() {
        return serverBase + "/hws";
    }

    /** The registration server; the suffix names the interface, e.g. "mall/user/addr". */
    public static String getRegistrationBaseUrl(String suffix) {
        return serverBase + "/reg/" + suffix;
    }

    /** The mall server; callers append "/interface". */
    public static String getMallUrl() {
        return serverBase + "/mall";
    }

    /** The page with the integral (points) rules. */
    public static String getmIntegralRuler() {
        return serverBase + "/web/integral_ruler.html";
    }

    /** The file server that upload requests post to. */
    public static String getBlogUploadUrl() {
        return serverBase + "/files/upload";
    }

    /** The file server that files are read from; callers append "TYPE/KIND/NAME". */
    public static String getAvatarFileServerUrl() {
        return serverBase + "/files/";
    }

    public static String getYptDrugsUrl() {
        return serverBase + "/ypt/drugs";
    }

    public static String getYptDrugInstructionsUrl() {
        return serverBase + "/ypt/drug_instructions";
    }

    public static String getYptDrugCommentsUrl() {
        return serverBase + "/ypt/drug_comments";
    }

    public static String getYptDrugAskUrl() {
        return serverBase + "/ypt/drug_ask";
    }

    public static String getYptGetDrugByBarUrl() {
        return serverBase + "/ypt/drug_by_bar";
    }

    public static String getYptDrugPriceUrl() {
        return serverBase + "/ypt/drug_price";
    }

    public static String getYptGetDrugByCodeUrl() {
        return serverBase + "/ypt/drug_by_code";
    }
}
