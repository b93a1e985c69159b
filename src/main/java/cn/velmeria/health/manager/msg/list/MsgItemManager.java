package cn.velmeria.health.manager.msg.list;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.preference.HealthPreferences;

/**
 * The unread counts of the items of the message list (for example 302, the events notice), kept
 * in the preferences.
 */
public class MsgItemManager extends BaseManager {
    private static final String KEY_PREFIX = "msg_item_unread_count_";

    @Override
    public void onManagerCreate(HApplication application) {
    }

    public int getUnReadCount(int itemId) {
        return HealthPreferences.getIntValue(KEY_PREFIX + itemId, 0);
    }

    /** Sets the item's unread count (0: all read). */
    public void updateMsgNoticationItemUnReadCount(int itemId, int count) {
        HealthPreferences.setIntValue(KEY_PREFIX + itemId, Math.max(0, count));
    }

    /** One more of the item's messages was read. */
    public void updateSubUnReadCountOne(int itemId) {
        updateMsgNoticationItemUnReadCount(itemId, getUnReadCount(itemId) - 1);
    }
}
