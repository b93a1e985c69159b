package cn.velmeria.health.app;

import android.preference.PreferenceManager;

/**
 * Description：Activity生命周期接口<br>
 */
public interface ActivityLifeCycleListener extends PreferenceManager.OnActivityDestroyListener {
    /**Activity生命周期onResume函数*/
    public void onActivityResume();
    /**Activity生命周期onPause函数*/
    public void onActivityPause();
}
