/*
 * Sends a hospital id and a module id to the module endpoint and hands the listener the answer's
 * JSON root without parsing it.
 */
package cn.velmeria.health.manager.registration.hospital;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a hospital to open one of its modules; the answer is handed over as it came.
 */
class OpenHospitalModule extends BaseHwpRequester<JSONObject> {

    private final String hospitalId;
    private final int moduleId;

    /**
     * Takes a raw listener, as GetHospitalDetail does; the annotation hides the unchecked use of
     * it with the typed base.
     */
    @SuppressWarnings("unchecked")
    OpenHospitalModule(String hospitalId, int moduleId, OnResultListener listener) {
        super(listener);
        this.hospitalId = hospitalId;
        this.moduleId = moduleId;
    }

    @Override
    public JSONObject onDumpData(JSONObject json) throws JSONException {
        // The same object that came in is returned, so the listener reads whatever fields it needs
        // from it.
        return json;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("hospital_id", hospitalId);
        json.put("module_id", moduleId);
        return json;
    }

    @Override
    public int getOptType() {
        return 3022;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/hospital/module";
    }
}
