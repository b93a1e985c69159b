/*
 * Copies username and content from each List entry into a DrugCommentsInfo, using empty strings
 * for missing fields. The result is then posted through a new main-looper Handler, so the callback
 * runs on the UI thread.
 */
package cn.velmeria.health.manager;

import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.entity.DrugCommentsInfo;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users' comments on a drug: 0 and the list when the YPT status is "Ok", otherwise -1 and null;
 * reported on the main thread.
 */
class DrugCommentsCallbackAdapter implements HWPCallback {
    private final GetDrugsManager.onGetDrugsCommentsCallBack back;

    DrugCommentsCallbackAdapter(GetDrugsManager.onGetDrugsCommentsCallBack back) {
        this.back = back;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        ArrayList<DrugCommentsInfo> list = null;
        // A status of "Ok" with no List array gives an empty list and code 0; any other status, or
        // a null reply, gives -1 and null.
        if (data != null && "Ok".equals(data.optString("status"))) {
            list = new ArrayList<DrugCommentsInfo>();
            JSONArray array = data.optJSONArray("List");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                DrugCommentsInfo info = new DrugCommentsInfo();
                info.setCommentsUserName(object.optString("username", ""));
                info.setCommentsConText(object.optString("content", ""));
                list.add(info);
            }
        }
        // Final copy so the Runnable can capture the result.
        final ArrayList<DrugCommentsInfo> result = list;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posting happens on every path, so each reply produces exactly one callback.
                back.onDrugsCommentsCallBack(result != null ? 0 : -1, result);
            }
        });
    }
}
