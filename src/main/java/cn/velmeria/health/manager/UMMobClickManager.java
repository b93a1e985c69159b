package cn.velmeria.health.manager;

import android.util.Log;

/**
 * Usage statistics: the events (by id and label), the home-page clicks and the screens shown,
 * written to the log.
 */
public class UMMobClickManager {

    private static final String TAG = "UMMobClickManager";

    /** An event with its label, e.g. onEvent("tab_click", "home"). */
    public void onEvent(String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    /** A click on the home page: the area ("function", ...) and the item's title. */
    public void onHomeClick(String area, String title) {
        onEvent("home_" + area, title);
    }

    public void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
