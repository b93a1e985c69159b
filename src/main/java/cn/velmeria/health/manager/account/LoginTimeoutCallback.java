package cn.velmeria.health.manager.account;

import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.util.TimeoutHelper;

/**
 * A login that has not ended within the daemon time is given up: the login lock and the
 * being-login flag are released so that the next login can start.
 */
class LoginTimeoutCallback implements TimeoutHelper.OnTimeoutCallback<Integer> {

    @Override
    public void onTimeout(TimeoutHelper<Integer> helper, Integer key) {
        LoginManager.unlock();
        MemoryDataManager.setBeingLogin(false);
    }
}
