/*
 * Carries the home page's top function entries bound from top_module; the field stays null until
 * something fills it.
 */
package cn.velmeria.health.entity.home;

import cn.velmeria.health.manager.home.model.HomeFunctionInfo;
import cn.velmeria.health.util.json.JsonField;

import java.util.List;

/**
 * 首页数据（信息服务器，GetHomeInfo）：首页顶部的功能点
 */
public class HomeInfo {

    @JsonField("top_module")
    private List<HomeFunctionInfo> topModule;

    public List<HomeFunctionInfo> getTopModule() {
        return topModule;
    }
}
