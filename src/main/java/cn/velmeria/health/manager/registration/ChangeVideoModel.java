/*
 * Asks the video doctor server to switch an inquiry's call mode, sending the inquiry id, doctor
 * id, phone number and requested mode. It overrides the server URL with the video doctor address
 * and leaves the suffix empty. Its parse step returns null, so listeners receive no data from the
 * reply.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeVideoModel extends BaseHwpRequester{
    /**
     * These are the values meant for modelType, though the constructor stores whatever int it is
     * given.
     */
    public static final int CHANGE_MODE_TO_VOICE = 0x01;
    public static final int CHANGE_MODE_TO_VIDEO = 0x02;
    private String inquiryId;
    private int doctorId;
    private  int actionType;
    private String phoneNumber;
    /**
     * The argument order differs from the field order: docId becomes doc_id and modelType becomes
     * action_type in the body.
     */
    public ChangeVideoModel(OnResultListener listener,String inquiryId,int docId,String phoneNumber,int modelType) {
        super(listener);
        this.inquiryId = inquiryId;
        this.doctorId =docId;
        this.actionType = modelType;
        this.phoneNumber =phoneNumber;
    }
    @Override
    public String getUrlSuffix() {
        return "";
    }

    @Override
    public Object onDumpData(JSONObject jsonObject) throws JSONException {
        return null;
    }


    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getVideoDoctorUrl();
    }

    @Override
    public int getOptType() {
        return 2011;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("inquiry_id",inquiryId);
        jsonObject.put("doc_id",doctorId);
        jsonObject.put("action_type",actionType);
        jsonObject.put("phone_number",phoneNumber);
        return jsonObject;
    }
}
