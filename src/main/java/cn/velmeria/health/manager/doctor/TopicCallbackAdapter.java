package cn.velmeria.health.manager.doctor;

import cn.velmeria.health.entity.AppTopicInfo;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The topic detail answer: on code 0 state 1 (success, as TopicDetailUI reads it) with the topic,
 * its doctors' replies and the personalized trade title, otherwise the code and null; delivered on
 * the UI thread.
 */
class TopicCallbackAdapter implements HWPCallback {
    private final DoctorManager manager;
    private final DoctorManager.OnGetTopicCallback callback;

    TopicCallbackAdapter(DoctorManager manager, DoctorManager.OnGetTopicCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        final int code = data == null ? -1 : data.optInt("code", -1);
        JSONObject obj = code == 0 ? data.optJSONObject("topic") : null;
        final AppTopicInfo topic = obj == null ? null : DoctorJson.parseAppTopic(obj);
        final String title = data == null ? "" : data.optString("personalized_trade_title");
        final int state = code == 0 ? 1 : code;
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetTopicStateChanged(state, topic, title);
                }
            }
        });
    }
}
