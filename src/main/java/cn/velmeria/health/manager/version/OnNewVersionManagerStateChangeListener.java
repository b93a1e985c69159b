package cn.velmeria.health.manager.version;

/**
 * 版本状态改变（检查完成）的监听
 */
public interface OnNewVersionManagerStateChangeListener {
    /**
     * @param versionState 0：已是最新版本，1：有新版本
     */
    void onNewVersionManagerStateChange(int versionState);
}
