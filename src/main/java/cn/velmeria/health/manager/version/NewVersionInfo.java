/*
 * Holds the server's description of the newest client version, built only through fromJson in this
 * package.
 */
package cn.velmeria.health.manager.version;

import org.json.JSONObject;

/**
 * 服务器给出的最新版本
 */
public class NewVersionInfo {
    private int versionCode;
    private String versionName;
    private String feature;
    private String apkUrl;
    private long size;
    private String md5;
    private int limitVersion;

    /**
     * Every key is read with an opt method, so a missing key never throws: numbers become 0 and
     * strings become empty. An answer with no version_code thus gives versionCode 0, which
     * NewVersionManager never treats as newer than a client version of 0 or more.
     */
    static NewVersionInfo fromJson(JSONObject json) {
        NewVersionInfo info = new NewVersionInfo();
        info.versionCode = json.optInt("version_code");
        info.versionName = json.optString("version_name");
        info.feature = json.optString("feature");
        info.apkUrl = json.optString("apk_url");
        info.size = json.optLong("size");
        info.md5 = json.optString("md5");
        info.limitVersion = json.optInt("limit_version");
        return info;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFeature() {
        return feature;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public int getLimitVersion() {
        return limitVersion;
    }
}
