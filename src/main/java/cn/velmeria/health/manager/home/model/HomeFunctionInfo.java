/*
 * One home-page function entry, filled from JSON through its JsonField keys and read through
 * getters; HomeDataManager matches getJumpType to find an entry's title.
 */
package cn.velmeria.health.manager.home.model;

import cn.velmeria.health.util.json.JsonField;

/**
 * 首页功能点：标题、图标，以及点击时交给 HomeDataManager.startActivity 的跳转类型、栏目和内容
 */
public class HomeFunctionInfo {

    @JsonField("title")
    private String title;

    @JsonField("img_url")
    private String imageUrl;

    /**
     * Compared against HomeDataManager's jump types, such as 101 or 801.
     */
    @JsonField("jump_type")
    private int jumpType;

    @JsonField("app_column")
    private int appCoulume;

    @JsonField("content")
    private String contenet;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getJumpType() {
        return jumpType;
    }

    public int getAppCoulume() {
        return appCoulume;
    }

    public String getContenet() {
        return contenet;
    }
}
