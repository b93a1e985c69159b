package cn.velmeria.health.manager.mine.redpoint;

import android.support.annotation.Nullable;

/**
 * Told when the value of a red point (an unread mark) changes: its key, the id of the item that
 * changed it (null when the value was set locally) and the new value.
 */
public interface OnRedPointChangeListener {
    void onRedPointChange(@RedPointManager.KeyMode String key, @Nullable String redPointId, String param);
}
