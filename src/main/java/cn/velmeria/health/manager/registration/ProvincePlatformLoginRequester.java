/*
 * Sends a user's real name, ID card, bank card and phone number to the province login endpoint.
 * Either kind of answer is turned into the server's message text.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省平台实名登录：姓名、身份证、银行卡、手机号。成功和失败都把服务器的提示信息交给监听者。
 */
public class ProvincePlatformLoginRequester extends BaseHwpRequester<String> {
    private final String realName;
    private final String idCard;
    private final String bankCard;
    private final String phoneNum;

    public ProvincePlatformLoginRequester(String realName, String idCard, String bankCard, String phoneNum,
                                          OnResultListener<String> listener) {
        super(listener);
        this.realName = realName;
        this.idCard = idCard;
        this.bankCard = bankCard;
        this.phoneNum = phoneNum;
    }

    @Override
    public String getUrlSuffix() {
        return "pes/province_login";
    }

    @Override
    public String onDumpData(JSONObject json) throws JSONException {
        // Success and error both read msg, so the listener gets the text on either path; a missing
        // msg gives an empty string.
        return json.optString("msg");
    }

    @Override
    public String onDumpErrorData(JSONObject json) throws JSONException {
        return json.optString("msg");
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // The four values go out as given; nothing here checks their format or that they are
        // non-empty.
        jsonObject.put("real_name", realName);
        jsonObject.put("id_card", idCard);
        jsonObject.put("bank_card", bankCard);
        jsonObject.put("phone_num", phoneNum);
        return jsonObject;
    }
}
