package cn.velmeria.health.manager.registration;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server where inside the app a scanned QR code leads. The answer carries jump_type,
 * app_column and content; code -102 means the server does not know the code.
 */
public class GetAppJumpInfoByQRCodeRequester extends BaseHwpRequester<JSONObject> {
    private String qrCode;

    public GetAppJumpInfoByQRCodeRequester(String qrCode, OnResultListener<JSONObject> listener) {
        super(listener);
        this.qrCode = qrCode;
    }

    @Override
    public String getUrlSuffix() {
        return "common/qrcode/jump";
    }

    @Override
    public JSONObject onDumpData(JSONObject jsonObject) throws JSONException {
        return jsonObject;
    }

    @Override
    public int getOptType() {
        return 3041;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("qr_code", qrCode);
        return jsonObject;
    }
}
