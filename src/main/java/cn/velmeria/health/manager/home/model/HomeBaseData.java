/*
 * The constructor calls initWithJson before a subclass's own field initializers run, so such an
 * initializer would overwrite what initWithJson set.
 */
package cn.velmeria.health.manager.home.model;

import org.json.JSONObject;

/**
 * 首页的一块数据：由 JSON 构造（initWithJson），可写回 JSON（toJson）；homeType 标明是哪一块
 */
public abstract class HomeBaseData {

    protected int homeType;

    public HomeBaseData(JSONObject jsonObject) {
        initWithJson(jsonObject);
    }

    public abstract void initWithJson(JSONObject jsonObject);

    public abstract void toJson(JSONObject jsonObject);
}
