/*
 * Advert is a serializable holder for one advertisement entry. HWPAdvertManager.parseAdvertList
 * fills one Advert for each element of a response's "list" array, copying the keys id, describe,
 * type, open_url, param and app_module into the matching fields.
 */
package cn.velmeria.hwp.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 广告实体类
 */
public class Advert implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay readable while the field set keeps a compatible
     * shape.
     */
    private static final long serialVersionUID = 1L;

    private String id;// 广告项目id
    private String describe;// 广告描述
    private String type;// 跳转类型
    private String openUrl;// 跳转URL
    private String param;// 参数
    private String appModule;// app模块

    /**
     * Static accessor for the serialization version constant; it reads no instance state.
     */
    public static long getSerialVersion() {
        return serialVersionUID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getAppModule() {
        return appModule;
    }

    public void setAppModule(String appModule) {
        this.appModule = appModule;
    }

    @NonNull
    @Override
    public String toString() {
        // Each field is wrapped in single quotes, so a null field prints as 'null' rather than
        // being left out.
        return "Advert{" +
                "id='" + id + '\'' +
                ", describe='" + describe + '\'' +
                ", type='" + type + '\'' +
                ", openUrl='" + openUrl + '\'' +
                ", param='" + param + '\'' +
                ", appModule='" + appModule + '\'' +
                '}';
    }
}
