/*
 * Parses the doctor detail answer with DoctorJson on the thread that delivers it, and only then
 * posts the finished objects to the UI thread for the callback.
 */
package cn.velmeria.health.manager.doctor;

import cn.velmeria.health.entity.DoctorCommentInfo;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.TopicInfo;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The doctor detail answer: the doctor, the topics the doctor answered and the users' comments;
 * on failure the code with nulls. Delivered on the UI thread.
 */
class DoctorInfoCallbackAdapter implements HWPCallback {
    private final DoctorManager manager;
    private final DoctorManager.OnGetDoctorInfoCallback callback;

    DoctorInfoCallbackAdapter(DoctorManager manager, DoctorManager.OnGetDoctorInfoCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        // A null answer or a missing "code" gives -1. Any non-zero code skips parsing, so the
        // doctor and both lists reach the callback as null.
        final int code = data == null ? -1 : data.optInt("code", -1);
        DoctorInfo doctor = null;
        ArrayList<TopicInfo> topics = null;
        ArrayList<DoctorCommentInfo> comments = null;
        if (code == 0) {
            JSONObject obj = data.optJSONObject("doctor");
            // A code-0 answer without a "doctor" object gives a null doctor, while the topics and
            // comments are still parsed.
            doctor = obj == null ? null : DoctorJson.parseDoctor(obj);
            // The DoctorJson list methods return an empty list for a missing array, so on code 0
            // both lists are non-null even when empty.
            topics = DoctorJson.parseTopics(data.optJSONArray("topics"));
            comments = DoctorJson.parseComments(data.optJSONArray("comments"));
        }
        // The locals are reassigned above, so they are copied into finals that the anonymous
        // Runnable can capture.
        final DoctorInfo doctorInfo = doctor;
        final ArrayList<TopicInfo> topicList = topics;
        final ArrayList<DoctorCommentInfo> commentList = comments;
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetDoctorInfoStateChanged(code, doctorInfo, topicList, commentList);
                }
            }
        });
    }
}
