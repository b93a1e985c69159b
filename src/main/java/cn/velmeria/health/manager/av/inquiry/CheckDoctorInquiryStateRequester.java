package cn.velmeria.health.manager.av.inquiry;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the user may start a picture-text inquiry with a doctor (op 6005): state 0 yes; 1 an
 * inquiry with this doctor is still going on.
 */
public class CheckDoctorInquiryStateRequester extends InquiryBaseRequester<Integer> {

    /** 0: the user may start an inquiry; 1: one with this doctor is still going on. */
    @IntDef({0, 1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DocInquiryState {
    }

    private final int doctorUid;

    public CheckDoctorInquiryStateRequester(int doctorUid, OnResultListener<Integer> listener) {
        super(listener);
        this.doctorUid = doctorUid;
    }

    @Override
    public int getOptType() {
        return 6005;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("doctor_uid", doctorUid);
        return json;
    }

    @Override
    public Integer onDumpData(JSONObject jsonRoot) throws JSONException {
        return jsonRoot.getInt("state");
    }
}
