/*
 * Asks for a doctor who is free now for a video inquiry. It overrides getServerUrl so the call
 * goes to the video doctor server instead of the registration server. The doc_info object of the
 * answer is mapped to a VideoDoctorInfo.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the video doctor server for a doctor who is free now, for a quick inquiry.
 */
public class GetInfoQuickInquiry extends BaseHwpRequester<VideoDoctorInfo> {

    public GetInfoQuickInquiry(OnResultListener<VideoDoctorInfo> listener) {
        super(listener);
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getVideoDoctorUrl();
    }

    @Override
    public String getUrlSuffix() {
        // The suffix is empty, so getServerUrl and optType 2010 alone pick this call.
        return "";
    }

    @Override
    public VideoDoctorInfo onDumpData(JSONObject object) throws JSONException {
        // A missing doc_info throws JSONException, so the case "no doctor free" does not come back
        // as a null doctor.
        return JsonHelper.toObject(object.getJSONObject("doc_info"), VideoDoctorInfo.class);
    }

    @Override
    public int getOptType() {
        return 2010;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // No parameters are added. The body goes back as it was received.
        return jsonObject;
    }
}
