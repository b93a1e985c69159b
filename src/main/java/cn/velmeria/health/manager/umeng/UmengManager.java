package cn.velmeria.health.manager.umeng;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;

import com.umeng.socialize.UMShareAPI;

/**
 * Holds the Umeng share and sign-in service for the share and login screens; the service is set
 * up when the manager is created.
 */
public class UmengManager extends BaseManager {

    @Override
    public void onManagerCreate(HApplication application) {
        UMShareAPI.get(application);
    }
}
