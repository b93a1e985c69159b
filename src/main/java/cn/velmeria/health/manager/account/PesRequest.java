package cn.velmeria.health.manager.account;

import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the PES (session) server, named by its request and reply pair ("login" and
 * "onLogin"). It is sent to the registration server under "pes/" plus the request name; the reply's
 * "code" is the result (0 success) and the whole reply is handed on, on the main thread. A request
 * that cannot be sent or answered reports -1.
 */
abstract class PesRequest extends HWPRequestTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final PesLoginManager manager;
    final String requestName;
    final String replyName;

    PesRequest(PesLoginManager manager, String requestName, String replyName) {
        this.manager = manager;
        this.requestName = requestName;
        this.replyName = replyName;
    }

    /** Puts the request's own values; user_id and login_auth_key default to the signed-in user. */
    abstract void putParams(JSONObject json) throws JSONException;

    /** The result code and the reply (null when there was none), on the main thread. */
    abstract void onReply(int result, JSONObject reply);

    public void doRequest() {
        execute();
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public String getTaskId() {
        return replyName;
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getRegistrationBaseUrl("pes/" + requestName);
    }

    @Override
    public int getServerType() {
        return HWPConstants.SERVER_TYPE_HEALTH;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        if (manager != null) {
            json.put("user_id", manager.userInfo.getUid());
            json.put("login_auth_key", manager.userInfo.getLoginAuthKey());
        }
        // The health header's gender (3 until set) is no session value: a card's gender is the request's own.
        json.remove("gender");
        putParams(json);
        return json;
    }

    @Override
    public Map<String, String> onGetParams(Map<String, String> params) {
        return params;
    }

    @Override
    public void onFinish(final JSONObject reply) throws JSONException {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onReply(reply.optInt("code", -1), reply);
            }
        });
    }

    @Override
    public void onError() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onReply(-1, null);
            }
        });
    }

    /** Passes a reply to a PES callback: the data on success, else the result code. */
    static void deliver(PesLoginManager.OnCommonPesRequestCallback callback, int result, JSONObject reply) {
        if (callback == null) {
            return;
        }
        if (result == 0) {
            try {
                callback.onPesRequestResponse(reply.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onPesRequestFailed(-1);
            }
        } else {
            callback.onPesRequestFailed(result);
        }
    }
}
