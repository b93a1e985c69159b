/*
 * Fetches one video doctor's profile by id from the video doctor server, sending doc_id and
 * converting the reply's doc_info object into VideoDoctorInfo.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoDoctorDetailInfo extends BaseHwpRequester<VideoDoctorInfo> {
    private int doctorId;
    public GetVideoDoctorDetailInfo(int doctorId,OnResultListener<VideoDoctorInfo> listener) {
        super(listener);
        this.doctorId=doctorId;
    }
    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getVideoDoctorUrl();
    }

    @Override
    public String getUrlSuffix() {
        return "";
    }

    @Override
    public VideoDoctorInfo onDumpData(JSONObject object) throws JSONException {
        // A reply without doc_info throws a JSONException.
        return JsonHelper.toObject(object.getJSONObject("doc_info"), VideoDoctorInfo.class);
    }

    @Override
    public int getOptType() {
        return 2002;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("doc_id",doctorId);
        return jsonObject;
    }
}
