/*
 * Asks how long an inquiry has left, sending its id, and returns the answer's remaining_time as an
 * Integer.
 */
package cn.velmeria.health.manager.request;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seconds left until the inquiry ends (op 6103): -1 when it has no finish time, 0 when it is
 * over.
 */
public class GetInquiryFinishTimeRequester extends InquiryBaseRequester<Integer> {
    /**
     * Public and not final, so it can be changed after construction; the id sent is whatever it
     * holds when onGetJsonObject runs.
     */
    public long inquiryId;

    public GetInquiryFinishTimeRequester(long inquiryId, OnResultListener<Integer> listener) {
        super(listener);
        this.inquiryId = inquiryId;
    }

    @Override
    public int getOptType() {
        return 6103;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("inquiry_id", inquiryId);
        return json;
    }

    @Override
    public Integer onDumpData(JSONObject jsonRoot) throws JSONException {
        // getInt throws JSONException when remaining_time is missing or not a number.
        return jsonRoot.getInt("remaining_time");
    }
}
