/*
 * Checks for a newer client version as soon as the manager is created, and again whenever
 * checkNewVersion is called. A successful answer is kept in memory, copied into
 * VersionInfoPreferences, compared with the client's version to set versionState, then reported to
 * each registered listener. A failed answer changes nothing, leaving versionState and
 * newVersionInfo as they were: STATE_NEWEST and null before the first success.
 */
package cn.velmeria.health.manager.version;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.VersionManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.preference.VersionInfoPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版本检查：创建时向服务器查询最新版本，与本客户端版本（VersionManager.getClientVersion）比较，
 * 结果保存在 VersionInfoPreferences 并通知监听者。
 */
public class NewVersionManager extends BaseManager {

    /** 已是最新版本 */
    public static final int STATE_NEWEST = 0;
    /** 有新版本 */
    public static final int STATE_NEW_VERSION = 1;

    /**
     * Adding ignores a listener already present, so each one is called at most once per check.
     */
    private final List<OnNewVersionManagerStateChangeListener> listeners = new ArrayList<>();
    private NewVersionInfo newVersionInfo;
    private int versionState = STATE_NEWEST;

    @Override
    public void onManagerCreate(HApplication application) {
        checkNewVersion();
    }

    /**
     * 向服务器查询最新版本
     */
    public void checkNewVersion() {
        new NewVersionRequester(VersionManager.getClientVersion(), new OnResultListener<NewVersionInfo>() {
            @Override
            public void onResult(int code, NewVersionInfo info) {
                if (code != 0) {
                    return;
                }
                newVersionInfo = info;
                VersionInfoPreferences.setNewVersion(info.getVersionCode());
                VersionInfoPreferences.setFeature(info.getFeature());
                VersionInfoPreferences.setSize(info.getSize());
                VersionInfoPreferences.setMd5(info.getMd5());
                VersionInfoPreferences.setLimitVersion(info.getLimitVersion());
                // Only a strictly higher server code counts as new: server 120 against client 118
                // gives STATE_NEW_VERSION, while 118 against 118, or 110 against 118, gives
                // STATE_NEWEST.
                versionState = info.getVersionCode() > VersionManager.getClientVersion() ? STATE_NEW_VERSION : STATE_NEWEST;
                // Iterating a copy lets a listener remove itself, or add another, during the
                // callback without a ConcurrentModificationException; a listener added during the
                // loop is not called this time.
                for (OnNewVersionManagerStateChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onNewVersionManagerStateChange(versionState);
                }
            }
        }).execute();
    }

    /**
     * @return 0：已是最新版本，1：有新版本
     */
    public int getVersionState() {
        return versionState;
    }

    /**
     * 服务器给出的最新版本，尚未查询到时为 null
     */
    public NewVersionInfo getNewVersionInfo() {
        return newVersionInfo;
    }

    public void addOnNewVersionManagerStateChangeListener(OnNewVersionManagerStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnNewVersionManagerStateChangeListener(OnNewVersionManagerStateChangeListener listener) {
        listeners.remove(listener);
    }
}
