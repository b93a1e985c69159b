/*
 * Sends one operation to the message service without a class per operation. The caller picks the
 * op through opType and puts the fields of the request body in fields. Both a success answer and
 * an error answer reach the listener as the untouched root object, so the listener parses it.
 */
package cn.velmeria.health.manager.msg;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A request of the message service (inquiry server): the op and its fields; the listener gets the
 * whole answer object.
 */
class MsgRequester extends InquiryBaseRequester<JSONObject> {
    private final int opType;
    private final JSONObject fields;

    MsgRequester(int opType, JSONObject fields, OnResultListener<JSONObject> listener) {
        super(listener);
        this.opType = opType;
        this.fields = fields;
    }

    @Override
    public int getOptType() {
        return opType;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // Each field is copied into the base's request object; a key already there is replaced by
        // the caller's value.
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            json.put(key, fields.get(key));
        }
        return json;
    }

    @Override
    public JSONObject onDumpData(JSONObject jsonRoot) {
        // The whole root is returned, so the listener reads any keys it needs.
        return jsonRoot;
    }

    @Override
    public JSONObject onDumpErrorData(JSONObject jsonRoot) {
        // Error answers also pass through whole, so the listener can read the server's error
        // fields.
        return jsonRoot;
    }
}
