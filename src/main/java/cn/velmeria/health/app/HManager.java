package cn.velmeria.health.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.NewDataManager;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.LoginManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.RegAndLoginManager;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.hwp.config.HttpUrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background service that AppStartUI starts, and the app's session (PES) channel: each
 * command is posted in the background to the session server (registration server path
 * "pes/COMMAND", form field "json") and its answer goes to the listeners registered under the
 * command's name (and, for the older sign-in's commands, to RegAndLoginManager, see handOn);
 * "disconnect" listeners hear when the channel is closed. The same background
 * threads run the app's other queued work ({@link #submit(Runnable)}).
 */
public class HManager extends Service {

    /** Told of the answer to a session command, or of a session event, by name. */
    public interface OnReceiveHcpDataListener {
        void onReceiveHcpData(String name, JSONObject data);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final Map<String, List<OnReceiveHcpDataListener>> listeners = new HashMap<>();

    private static int pesIp;
    private static int pesPort;
    private static int loginUid;
    private static String loginAuthKey = "";
    private static boolean connected = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connected = true;
        if (!MemoryDataManager.isAppStarted()) {
            // the first start in this process lets the welcome go on (its WHAT_ENTER_MAINUI)
            MemoryDataManager.setAppStarted(true);
            MessageSender.sendEmptyMessage(0);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs the task on the background threads. */
    public static void submit(Runnable task) {
        executor.submit(task);
    }

    public static void addOnReceiveHcpDataListener(String name, OnReceiveHcpDataListener listener) {
        synchronized (listeners) {
            List<OnReceiveHcpDataListener> list = listeners.get(name);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(name, list);
            }
            list.add(listener);
        }
    }

    private static void dispatch(String name, JSONObject data) {
        List<OnReceiveHcpDataListener> targets;
        synchronized (listeners) {
            List<OnReceiveHcpDataListener> list = listeners.get(name);
            targets = list == null ? new ArrayList<OnReceiveHcpDataListener>() : new ArrayList<>(list);
        }
        for (OnReceiveHcpDataListener listener : targets) {
            listener.onReceiveHcpData(name, data);
        }
    }

    /**
     * The session server address the account gave (kept for the commands that follow); a new
     * master ends the signed-in one's session first, so that the new one logs in.
     */
    public static void setPesInfo(int ip, int port) {
        pesIp = ip;
        pesPort = port;
        connected = true;
        if (MemoryDataManager.getOnlineState() == 1 && loginUid != HMasterManager.getInstance().getMasterInfo().getUserId()) {
            logOut();
            MemoryDataManager.setOnlineState((byte) 0);
        }
        send("setPesInfo", new JSONObject());
    }

    public static boolean login(int uid, String authKey, String clientVersion) {
        loginUid = uid;
        loginAuthKey = authKey == null ? "" : authKey;
        return send("login", fields("client_version", clientVersion));
    }

    public static void logOut() {
        send("logout", new JSONObject());
        loginUid = 0;
        loginAuthKey = "";
        MemoryDataManager.setBeingLogin(false);
    }

    /** Closes the channel; later commands are not sent until a sign-in's command, setPesInfo or the service starts. */
    public static void disconnect() {
        connected = false;
        dispatch("disconnect", new JSONObject());
    }

    public static boolean regAccount(String phone, String password, byte type, int channelCode) {
        connected = true;
        return send("regAccount", fields("phone", phone, "pwd", password, "type", type, "channel_code", channelCode));
    }

    public static boolean activeAccount(String phone, byte type, String password, int channelCode) {
        connected = true;
        return send("activeAccount", fields("phone", phone, "type", type, "pwd", password, "channel_code", channelCode));
    }

    public static boolean reSendVerifyCode(String phone, byte type, int channelCode) {
        connected = true;
        return send("regCode", fields("phone", phone, "type", type, "channel_code", channelCode));
    }

    public static boolean checkVerifyCode(int countryCode, String phone, String code) {
        connected = true;
        return send("checkVerifyCode", fields("country_code", countryCode, "phone", phone, "verify_code", code));
    }

    /** Asks for the signed-in user's measure notification; false when the channel is closed. */
    public static boolean getMeasureNotification() {
        return send("getMeasureNotification", fields("uid", PesLoginManager.getInstance().getUid()));
    }

    public static void getUnbindAccountInfo() {
        send("getUnbindAccountInfo", new JSONObject());
    }

    public static void sendAction(int uid) {
        send("sendAction", fields("uid", uid));
    }

    public static void onAccountChanged(int uid) {
        loginUid = uid;
        send("accountChanged", fields("uid", uid));
    }

    public static void queryVIPInfo() {
        send("queryVIPInfo", new JSONObject());
    }

    public static void updateToVIP(String userToken, int updateLevel) {
        send("updateToVIP", fields("user_token", userToken, "update_level", updateLevel));
    }

    public static void advanceQuestion() {
        send("advanceQuestion", new JSONObject());
    }

    public static void sendJoinVideoRoom(int doctorId) {
        send("joinVideoRoom", fields("doctor_id", doctorId));
    }

    public static void sendExitVideoRoom(int uid, int doctorId) {
        send("exitVideoRoom", fields("uid", uid, "doctor_id", doctorId));
    }

    /** Runs the task in the background once the account server's address is known. */
    public static void setGKDomainAsync(Runnable task) {
        submit(task);
    }

    private static JSONObject fields(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Queues the command; false when the channel is closed. */
    private static boolean send(final String name, final JSONObject json) {
        if (!connected) {
            return false;
        }
        try {
            json.put("user_id", loginUid);
            json.put("login_auth_key", loginAuthKey);
            if (pesPort > 0) {
                json.put("pes_ip", pesIp);
                json.put("pes_port", pesPort);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        submit(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = post(HttpUrlConfig.getRegistrationBaseUrl("pes/" + name), json);
                } catch (Exception e) {
                    answer = new JSONObject();
                    try {
                        answer.put("code", -1);
                        answer.put("error", String.valueOf(e.getMessage()));
                    } catch (JSONException ignored) {
                        // both values are plain
                    }
                }
                dispatch(name, answer);
                handOn(name, answer);
            }
        });
        return true;
    }

    /**
     * Hands the answers of the older sign-in's commands on to RegAndLoginManager, and the new
     * data count to NewDataManager, as the native session layer did; a connected session
     * (setPesInfo) sends the login.
     */
    private static void handOn(String name, JSONObject answer) {
        RegAndLoginManager manager = RegAndLoginManager.getInstance();
        int code = answer.optInt("code", -1);
        int uid = answer.optInt("uid");
        String key = answer.optString("login_auth_key");
        String addr = answer.optString("pes_address");
        int ip = answer.optInt("pes_ip");
        short port = (short) answer.optInt("pes_port");
        if (name.equals("regAccount")) {
            manager.onRegStateChanged(code, uid, key, addr, ip, port);
        } else if (name.equals("activeAccount")) {
            manager.onActiveAccountStateChanged(code, uid, key, addr, ip, port);
        } else if (name.equals("regCode")) {
            manager.onSendVerifyCodeStateChanged(code, uid);
        } else if (name.equals("checkVerifyCode")) {
            manager.onVerifyCodeStateChanged(code, uid, key, addr, ip, port);
        } else if (name.equals("getMeasureNotification")) {
            NewDataManager.getInstance().onGetMeasureNotification(answer);
        } else if (name.equals("setPesInfo") && code == 0) {
            LoginManager.sendLoginRQ("");
        } else if (name.equals("login")) {
            manager.onLoginStateChanged(code, answer.optLong("_session"), (short) answer.optInt("_configState"),
                    answer.optInt("_clientVersionLimit"), answer.optInt("_clientVersionLatest"),
                    (byte) answer.optInt("_clientVersionLatestWizard"), answer.optInt("_onlineState"));
        }
    }

    private static JSONObject post(String url, JSONObject json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = ("json=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            String text = bytes.toString("UTF-8").trim();
            return text.length() == 0 ? new JSONObject() : new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }
}
