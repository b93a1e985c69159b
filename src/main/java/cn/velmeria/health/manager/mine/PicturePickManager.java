/*
 * Keeps ImgSelectPassInfo objects in memory, keyed by string, so one screen can store an entry and
 * another can fetch it with the same key.
 */
package cn.velmeria.health.manager.mine;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.ui.common.album.ImgSelectPassInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 选图界面之间按key传递选图数据（数据太大，不放进Intent）
 */
public class PicturePickManager extends BaseManager {
    /**
     * Nothing here removes entries; a put with an existing key replaces the old value.
     */
    private Map<String, ImgSelectPassInfo> selectInfos = new HashMap<>();

    @Override
    public void onManagerCreate(HApplication application) {
    }

    public void putSelectInfo(String key, ImgSelectPassInfo info) {
        selectInfos.put(key, info);
    }

    public ImgSelectPassInfo getSelectInfo(String key) {
        // Returns null for a key that was never stored.
        return selectInfos.get(key);
    }
}
