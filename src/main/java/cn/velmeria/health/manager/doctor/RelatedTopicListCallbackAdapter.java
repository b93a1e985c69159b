package cn.velmeria.health.manager.doctor;

import cn.velmeria.health.entity.RelatedTopicInfo;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The related topics answer: on code 0 state 1 (success, as RelatedTopicListUI reads it) and the
 * topics, otherwise the code and an empty list; delivered on the UI thread.
 */
class RelatedTopicListCallbackAdapter implements HWPCallback {
    private final DoctorManager manager;
    private final DoctorManager.OnGetRelatedTopicListCallback callback;

    RelatedTopicListCallbackAdapter(DoctorManager manager, DoctorManager.OnGetRelatedTopicListCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        final int code = data == null ? -1 : data.optInt("code", -1);
        final ArrayList<RelatedTopicInfo> list = code == 0 ? DoctorJson.parseRelatedTopics(data.optJSONArray("list"))
                : new ArrayList<RelatedTopicInfo>();
        final int state = code == 0 ? 1 : code;
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetRelatedTopicListStateChanged(state, list);
                }
            }
        });
    }
}
