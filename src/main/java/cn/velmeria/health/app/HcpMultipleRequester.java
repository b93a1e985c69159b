package cn.velmeria.health.app;

import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.manager.account.PesUserInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one kind of HCP request (requestName) to the PES server and pairs each reply (responseName,
 * named in the reply's "_event") with the request it answers, by the id that getTaskIdFromResult
 * reads from the reply. Several requests of one kind can so be in flight at once; those with the
 * same id are answered in the order they were sent. A request goes, like the other PES requests, to
 * the registration server under "pes/" plus the request name, with the signed-in user's user_id and
 * login_auth_key and its own params; the reply's "code" is the result (0 success). Callbacks run on
 * the main thread; a request with no usable reply, or whose user is no longer signed in, ends in
 * onHcpRequestTimeout.
 */
public abstract class HcpMultipleRequester {

    public interface HcpMultipleRequestResult {
        void onHcpRequestSuccess(String requestId, int result, JSONObject jsonObject) throws JSONException;

        void onHcpRequestTimeout(String requestId);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String requestName;
    private final String responseName;
    private final Map<String, LinkedList<HcpMultipleRequestResult>> pending = new HashMap<>();

    public HcpMultipleRequester(String requestName, String responseName) {
        this.requestName = requestName;
        this.responseName = responseName;
    }

    /** Reads the id of the request that a reply answers. */
    protected abstract String getTaskIdFromResult(JSONObject jsonObject) throws JSONException;

    /** Hands a reply to the request waiting under requestId; subclasses that override call super. */
    protected void onHcpRequestSuccess(String requestId, int result, JSONObject jsonObject) throws JSONException {
        HcpMultipleRequestResult requestResult = takePending(requestId);
        if (requestResult != null) {
            requestResult.onHcpRequestSuccess(requestId, result, jsonObject);
        }
    }

    public void doRequest(final String requestId, final Map<String, Object> params, HcpMultipleRequestResult result) {
        synchronized (pending) {
            LinkedList<HcpMultipleRequestResult> queue = pending.get(requestId);
            if (queue == null) {
                queue = new LinkedList<>();
                pending.put(requestId, queue);
            }
            queue.add(result);
        }
        PesUserInfo user = HApplication.getInstance().getManager(PesUserManager.class).getPesUserInfo();
        final int uid = user.getUid();
        final String authKey = user.getLoginAuthKey();
        new HWPRequestTask() {
            @Override
            public int getOptType() {
                return 0;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getRegistrationBaseUrl("pes/" + requestName);
            }

            @Override
            public String getTaskId() {
                return responseName;
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @Override
            public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
                json.put("user_id", uid);
                json.put("login_auth_key", authKey);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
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
                        // The session's replies end with it: once another user (or a guest) is
                        // signed in, the request ends as one without a usable reply.
                        boolean sessionEnded = HApplication.getInstance().getManager(PesUserManager.class)
                                .getPesUserInfo().getUid() != uid;
                        onReply(requestId, sessionEnded ? null : reply);
                    }
                });
            }

            @Override
            public void onError() {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onReply(requestId, null);
                    }
                });
            }
        }.execute();
    }

    private void onReply(String requestId, JSONObject reply) {
        String replyId = null;
        int result = 0;
        if (reply != null && responseName.equals(reply.optString("_event"))) {
            try {
                replyId = getTaskIdFromResult(reply);
                result = reply.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
                replyId = null;
            }
        }
        if (replyId != null) {
            try {
                onHcpRequestSuccess(replyId, result, reply);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        HcpMultipleRequestResult requestResult = takePending(requestId);
        if (requestResult != null) {
            requestResult.onHcpRequestTimeout(requestId);
        }
    }

    private HcpMultipleRequestResult takePending(String requestId) {
        synchronized (pending) {
            LinkedList<HcpMultipleRequestResult> queue = pending.get(requestId);
            if (queue == null || queue.isEmpty()) {
                return null;
            }
            HcpMultipleRequestResult requestResult = queue.removeFirst();
            if (queue.isEmpty()) {
                pending.remove(requestId);
            }
            return requestResult;
        }
    }
}
