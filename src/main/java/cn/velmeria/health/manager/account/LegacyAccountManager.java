package cn.velmeria.health.manager.account;

import cn.velmeria.health.entity.HMaster;

/**
 * The account as the versions before PES sign-in kept it (the master record), read once when
 * PesLoginManager moves it over.
 */
class LegacyAccountManager {
    private static final LegacyAccountManager instance = new LegacyAccountManager();

    private LegacyAccountManager() {
    }

    static LegacyAccountManager getInstance() {
        return instance;
    }

    /** The old master record, or null when there is none. */
    HMaster getMaster() {
        return HMasterManager.getInstance().getMasterInfo();
    }
}
