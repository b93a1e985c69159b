/*
 * Submits a recommendation code together with the user's phone number. It gives the base requester
 * a URL suffix, an operation type and the two request fields. It also gives a parser that turns
 * the reply into the listener's String.
 */
package cn.velmeria.health.manager.account;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册或绑定手机后提交推荐人的推荐码。结果是服务器的提示文字。
 */
public class SendRecommendationCode extends BaseHwpRequester<String> {
    private String code;
    private String phone;

    public SendRecommendationCode(OnResultListener<String> listener, String code, String phone) {
        super(listener);
        this.code = code;
        this.phone = phone;
    }

    @Override
    public String getUrlSuffix() {
        return "user/recommendation_code";
    }

    @Override
    public int getOptType() {
        return 3040;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("recommendation_code", code);
        jsonObject.put("user_tel", phone);
        return jsonObject;
    }

    @Override
    public String onDumpData(JSONObject json) throws JSONException {
        // optString yields an empty string, not null, when the reply has no msg field.
        return json.optString("msg");
    }
}
