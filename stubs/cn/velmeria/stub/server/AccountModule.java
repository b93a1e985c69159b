/*
 * Stand-in backend, account part: users, SMS codes, sign-in sessions, profile (business card),
 * password, phone binding, avatar files and kick-off. Not the real backend.
 *
 * Account service (registration-server suffixes, json form field; answers {"code":0,...} or an
 * error code the app maps to a message):
 *   /reg/pgks/reg_code               phone, type (0 register, 1 find password, 2 bind)  -> code_id
 *                                    (type 0 for a registered phone: USER_EXISTS)
 *   /reg/pgks/check_and_reg_account  phone, pwd, verify_code                             -> account
 *   /reg/pgks/check_verify_code      code_id, phone, pwd, verify_code, type              -> account
 *   /reg/pgks/active_account         account, acc_type, pwd                              -> account
 *   /reg/pgks/query_account          account, acc_type (third-party id; created on first use)
 *   /reg/user/recommendation_code    recommendation_code, user_tel
 *   /reg/pgks/activate_account       account, acc_type, nickname: a new account with a password the
 *                                    server makes                                        -> account + login_pwd
 *   /reg/pgks/reg_account            account (a phone whose register code was checked), pwd -> account
 *   "account" = uid, login_auth_key, pes_address, pes_ip, pes_port (the session server: this
 *               stand-in, its loopback address and port; pes_ip as one int, first part lowest).
 * Session (PES) requests, /reg/pes/REQUEST_NAME, json with user_id and login_auth_key (or sid):
 *   setPesInfo (connect; always ok)
 *   login      -> _session, _configState, _clientVersionLimit, _clientVersionLatest (StartModule's offered version),
 *                 _clientVersionLatestWizard, _clientAudioModeValue, _onlineState (1); _configState
 *                 holds 16 once the user has a card (a name, or any card value saved)
 *   keepAlive, logout
 *   queryBindPhone -> phone;  confirmBindPhone phone, verify_code, pwd
 *   getBusinessCard target_id -> card (user_id, name, gender, birthday, blood_type, height, weight,
 *                 avatar_token, property_token, phone);
 *   saveBusinessCard name, gender, birthday, bloodType, avatarState, height, weight -> card
 *   activeAccount phone, pwd (the older sign-in's name, same as pgks/active_account)
 *   regAccount phone, pwd (the older registration screen's: a new phone registers with the password,
 *              no code asked, as the screen asks none)                                  -> account
 *   regCode, checkVerifyCode (the older account-service names, same as pgks/reg_code and
 *   pgks/check_verify_code; checkVerifyCode with type 0 for a phone not yet registered checks the
 *   register code and lets pgks/reg_account register that phone; regCode with type 0 for a
 *   registered phone sends the code and answers CODE_SENT_USER_EXISTS, the older SMS sign-in's)
 * Health server ops (json user_id + sid = login auth key or the session id):
 *   1009 modify password (old_pwd, new_pwd; a wrong old password answers -2)
 *   1027 the user's login info (member_id, token_id)
 *   3001 avatar upload (file bytes in the body); served back at /files/avatar/UID
 *   7002 the user's info text: action 1 keeps "user" for the signed-in user, any other action reads
 *        it -> {"code":0,"user":text}
 * Passwords are kept as the app sends them (an MD5 hex digest); a plain password sent where a
 * digest is expected is compared by its digest.
 * A kicked session (kickOff) answers every later session request with KICKED (1030004).
 */
package cn.velmeria.stub.server;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountModule implements StubServer.Module {
    public static final int PHONE_ERROR = 1010002;
    public static final int USER_EXISTS = 1030001;
    public static final int PASSWORD_WRONG = 1030002;
    public static final int USER_NOT_EXIST = 1030003;
    public static final int KICKED = 1030004;
    public static final int FORBIDDEN = 1030027;
    public static final int CODE_EXPIRED = 1030030;
    public static final int CODE_WRONG = 1030031;
    public static final int CODE_SENT_USER_EXISTS = 1030032;
    public static final int OLD_PASSWORD_WRONG = -2;

    /** One account and its state. */
    public static class User {
        public final int uid;
        public String phone = "";
        public String pwd = "";
        public int accType;
        public String thirdPartyId = "";
        public String authKey = "";
        public long session;
        public boolean kicked;
        public boolean forbidden;
        public String name = "";
        public int gender = -1;
        public int birthday;
        public int bloodType;
        public int height;
        public int weight;
        public int avatarToken;
        public int propertyToken;
        public byte[] avatar;
        public String recommendationCode = "";
        /** The info text the user last kept (op 7002). */
        public String info = "";

        User(int uid) {
            this.uid = uid;
        }
    }

    private static class SmsCode {
        final int id;
        final String code;
        final int type;

        SmsCode(int id, String code, int type) {
            this.id = id;
            this.code = code;
            this.type = type;
        }
    }

    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, SmsCode> codes = new ConcurrentHashMap<>();
    /** Phones whose register code was checked (older flow), waiting for pgks/reg_account. */
    private final Map<String, Boolean> verifiedPhones = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextUid = 10001;
    private int nextCodeId = 1;
    private long nextSession = 5001;

    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.path("/reg/pgks/reg_code", r -> regCode(r, false));
        server.path("/reg/pgks/check_and_reg_account", this::checkAndRegAccount);
        server.path("/reg/pgks/check_verify_code", this::checkVerifyCode);
        server.path("/reg/pgks/active_account", this::activeAccount);
        server.path("/reg/pgks/query_account", this::queryAccount);
        server.path("/reg/user/recommendation_code", this::recommendationCode);
        server.path("/reg/pgks/activate_account", this::activateAccount);
        server.path("/reg/pgks/reg_account", this::regAccount);
        server.path("/reg/pes/setPesInfo", r -> StubServer.ok());
        server.path("/reg/pes/login", this::login);
        server.path("/reg/pes/keepAlive", r -> withSession(r, u -> StubServer.ok()));
        server.path("/reg/pes/logout", this::logout);
        server.path("/reg/pes/queryBindPhone", r -> withSession(r, u -> StubServer.ok().put("phone", u.phone)));
        server.path("/reg/pes/confirmBindPhone", this::confirmBindPhone);
        server.path("/reg/pes/getBusinessCard", r -> withSession(r, u -> {
            User target = r.get("target_id").isEmpty() ? u : users.get(intOf(r.get("target_id")));
            return target == null ? StubServer.error(USER_NOT_EXIST, "user not exist") : card(target);
        }));
        server.path("/reg/pes/saveBusinessCard", this::saveBusinessCard);
        server.path("/reg/pes/regCode", r -> regCode(r, true));
        server.path("/reg/pes/checkVerifyCode", this::checkVerifyCode);
        server.path("/reg/pes/activeAccount", r -> activeAccount(r.get("phone"), r.get("pwd")));
        server.path("/reg/pes/regAccount", r -> userByPhone(r.get("phone")) != null ? StubServer.error(USER_EXISTS, "user exists")
                : validPhone(r.get("phone")) ? account(addUser(r.get("phone"), r.get("pwd"))) : StubServer.error(PHONE_ERROR, "phone number error"));
        server.op(1009, this::modifyPwd);
        server.op(1027, r -> withSession(r, u -> StubServer.ok().put("member_id", String.valueOf(u.uid))
                .put("token_id", u.authKey)));
        server.op(3001, this::uploadAvatar);
        server.op(7002, r -> withSession(r, u -> {
            if (intOf(r.get("action")) == 1) {
                u.info = r.get("user");
            }
            return StubServer.ok().put("user", u.info);
        }));
        server.raw("/files/avatar/", this::avatarFile);
    }

    // ------------------------------------------------------------------ for tests

    /** The last SMS code sent to the phone (as the app sends it, e.g. "+8613800000000"), or null. */
    public String lastCode(String phone) {
        SmsCode c = codes.get(phone);
        return c == null ? null : c.code;
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public User user(int uid) {
        return users.get(uid);
    }

    /** Marks the user's session as signed in elsewhere: the next session request answers KICKED. */
    public void kickOff(int uid) {
        User u = users.get(uid);
        if (u != null) {
            u.kicked = true;
        }
    }

    /** Registers a user directly (a test's set-up), with the password as the app would send it. */
    public synchronized User addUser(String phone, String pwd) {
        User u = new User(nextUid++);
        u.phone = phone;
        u.pwd = digestOf(pwd);
        u.accType = 2;
        users.put(u.uid, u);
        return u;
    }

    // ------------------------------------------------------------------ account service

    /** signInCode: a registered phone may ask a type-0 code (the older SMS sign-in). */
    private JSONObject regCode(StubServer.Request r, boolean signInCode) throws Exception {
        String phone = r.get("phone");
        int type = intOf(r.get("type"));
        if (!validPhone(phone)) {
            return StubServer.error(PHONE_ERROR, "phone number error");
        }
        User existing = userByPhone(phone);
        if (type == 0 && existing != null && !signInCode) {
            return StubServer.error(USER_EXISTS, "user exists");
        }
        if (type == 1 && existing == null) {
            return StubServer.error(USER_NOT_EXIST, "user not exist");
        }
        SmsCode code;
        synchronized (this) {
            code = new SmsCode(nextCodeId++, String.format("%06d", random.nextInt(1000000)), type);
        }
        codes.put(phone, code);
        if (type == 0 && existing != null) {
            return StubServer.ok().put("code", CODE_SENT_USER_EXISTS).put("code_id", code.id).put("uid", existing.uid);
        }
        return StubServer.ok().put("code_id", code.id);
    }

    /** null when the code matches (and is used up), else the error answer. */
    private JSONObject checkCode(String phone, String verifyCode) {
        SmsCode code = codes.get(phone);
        if (code == null) {
            return StubServer.error(CODE_EXPIRED, "no code sent");
        }
        if (!code.code.equals(verifyCode)) {
            return StubServer.error(CODE_WRONG, "code wrong");
        }
        codes.remove(phone);
        return null;
    }

    private JSONObject checkAndRegAccount(StubServer.Request r) throws Exception {
        String phone = r.get("phone");
        if (!validPhone(phone)) {
            return StubServer.error(PHONE_ERROR, "phone number error");
        }
        if (userByPhone(phone) != null) {
            return StubServer.error(USER_EXISTS, "user exists");
        }
        JSONObject err = checkCode(phone, r.get("verify_code"));
        if (err != null) {
            return err;
        }
        User u = addUser(phone, r.get("pwd"));
        return account(u);
    }

    private JSONObject checkVerifyCode(StubServer.Request r) throws Exception {
        String phone = r.get("phone");
        User u = userByPhone(phone);
        if (u == null && r.json.has("type") && r.json.optInt("type") == 0) {
            JSONObject err = checkCode(phone, r.get("verify_code"));
            if (err != null) {
                return err;
            }
            verifiedPhones.put(phone, true);
            return StubServer.ok().put("uid", 0);
        }
        if (u == null) {
            return StubServer.error(USER_NOT_EXIST, "user not exist");
        }
        JSONObject err = checkCode(phone, r.get("verify_code"));
        if (err != null) {
            return err;
        }
        if (!r.get("pwd").isEmpty()) {
            u.pwd = digestOf(r.get("pwd"));
        }
        return account(u);
    }

    private JSONObject activeAccount(StubServer.Request r) throws Exception {
        return activeAccount(r.get("account"), r.get("pwd"));
    }

    private JSONObject activeAccount(String phone, String pwd) throws Exception {
        User u = userByPhone(phone);
        if (u == null) {
            return StubServer.error(USER_NOT_EXIST, "user not exist");
        }
        if (u.forbidden) {
            return StubServer.error(FORBIDDEN, "account sealed");
        }
        if (!u.pwd.equals(digestOf(pwd))) {
            return StubServer.error(PASSWORD_WRONG, "password wrong");
        }
        return account(u);
    }

    private JSONObject activateAccount(StubServer.Request r) throws Exception {
        String id = r.get("account");
        int type = intOf(r.get("acc_type"));
        for (User u : users.values()) {
            if (u.accType == type && u.thirdPartyId.equals(id)) {
                return StubServer.error(USER_EXISTS, "user exists");
            }
        }
        User u;
        synchronized (this) {
            u = new User(nextUid++);
        }
        u.accType = type;
        u.thirdPartyId = id;
        u.name = r.get("nickname");
        String loginPwd = String.format("%08d", random.nextInt(100000000));
        u.pwd = digestOf(loginPwd);
        users.put(u.uid, u);
        return account(u).put("login_pwd", loginPwd);
    }

    private JSONObject regAccount(StubServer.Request r) throws Exception {
        String phone = r.get("account");
        if (userByPhone(phone) != null) {
            return StubServer.error(USER_EXISTS, "user exists");
        }
        if (verifiedPhones.remove(phone) == null) {
            return StubServer.error(CODE_EXPIRED, "phone not verified");
        }
        return account(addUser(phone, r.get("pwd")));
    }

    private JSONObject queryAccount(StubServer.Request r) throws Exception {
        String id = r.get("account");
        int type = intOf(r.get("acc_type"));
        User found = null;
        for (User u : users.values()) {
            if (u.accType == type && u.thirdPartyId.equals(id)) {
                found = u;
            }
        }
        if (found == null) {
            synchronized (this) {
                found = new User(nextUid++);
            }
            found.accType = type;
            found.thirdPartyId = id;
            users.put(found.uid, found);
        }
        return account(found);
    }

    private JSONObject recommendationCode(StubServer.Request r) throws Exception {
        User u = userByPhone("+86" + r.get("user_tel"));
        if (u == null) {
            u = userByPhone(r.get("user_tel"));
        }
        if (u == null) {
            return StubServer.error(USER_NOT_EXIST, "user not exist");
        }
        u.recommendationCode = r.get("recommendation_code");
        return StubServer.ok().put("msg", "ok");
    }

    /** A new login auth key; earlier sessions of the user end. */
    private JSONObject account(User u) throws Exception {
        u.authKey = UUID.randomUUID().toString().replace("-", "");
        u.kicked = false;
        u.session = 0;
        byte[] ip = InetAddress.getLoopbackAddress().getAddress();
        return StubServer.ok().put("uid", u.uid).put("login_auth_key", u.authKey)
                .put("pes_address", InetAddress.getLoopbackAddress().getHostAddress())
                .put("pes_ip", (ip[0] & 0xff) | (ip[1] & 0xff) << 8 | (ip[2] & 0xff) << 16 | (ip[3] & 0xff) << 24)
                .put("pes_port", URI.create(server.baseUrl()).getPort());
    }

    // ------------------------------------------------------------------ sessions

    private interface SessionHandler {
        JSONObject handle(User u) throws Exception;
    }

    private User sessionUser(StubServer.Request r) {
        return users.get(intOf(r.userId().isEmpty() ? r.get("uid") : r.userId()));
    }

    private String authKeyOf(StubServer.Request r) {
        String key = r.get("login_auth_key");
        return key.isEmpty() ? r.get("sid") : key;
    }

    private JSONObject withSession(StubServer.Request r, SessionHandler h) throws Exception {
        User u = sessionUser(r);
        if (u == null) {
            return StubServer.error(USER_NOT_EXIST, "user not exist");
        }
        if (u.forbidden) {
            return StubServer.error(FORBIDDEN, "account sealed");
        }
        String key = authKeyOf(r);
        boolean keyOk = u.authKey.equals(key) || (u.session != 0 && String.valueOf(u.session).equals(key));
        if (u.kicked || u.authKey.isEmpty() || !keyOk) {
            return StubServer.error(KICKED, "signed in elsewhere");
        }
        return h.handle(u);
    }

    private JSONObject login(StubServer.Request r) throws Exception {
        return withSession(r, u -> {
            synchronized (this) {
                u.session = nextSession++;
            }
            return StubServer.ok().put("_session", u.session).put("_configState", u.name.isEmpty() && u.propertyToken == 0 ? 0 : 16)
                    .put("_clientVersionLimit", 0)
                    .put("_clientVersionLatest", server.module(StartModule.class).versionCode())
                    .put("_clientVersionLatestWizard", 0).put("_clientAudioModeValue", 0).put("_onlineState", 1);
        });
    }

    private JSONObject logout(StubServer.Request r) throws Exception {
        return withSession(r, u -> {
            u.session = 0;
            return StubServer.ok();
        });
    }

    private JSONObject confirmBindPhone(StubServer.Request r) throws Exception {
        return withSession(r, u -> {
            String phone = r.get("phone");
            if (!validPhone(phone)) {
                return StubServer.error(PHONE_ERROR, "phone number error");
            }
            User other = userByPhone(phone);
            if (other != null && other != u) {
                return StubServer.error(USER_EXISTS, "phone bound to another user");
            }
            JSONObject err = checkCode(phone, r.get("verify_code"));
            if (err != null) {
                return err;
            }
            u.phone = phone;
            if (!r.get("pwd").isEmpty()) {
                u.pwd = digestOf(r.get("pwd"));
            }
            return StubServer.ok().put("phone", phone);
        });
    }

    private JSONObject card(User u) throws Exception {
        return StubServer.ok().put("user_id", u.uid).put("name", u.name).put("gender", u.gender)
                .put("birthday", u.birthday).put("blood_type", u.bloodType).put("height", u.height)
                .put("weight", u.weight).put("avatar_token", u.avatarToken).put("property_token", u.propertyToken)
                .put("phone", u.phone);
    }

    private JSONObject saveBusinessCard(StubServer.Request r) throws Exception {
        return withSession(r, u -> {
            JSONObject j = r.json;
            if (j.has("name")) u.name = j.optString("name");
            if (j.has("gender")) u.gender = j.optInt("gender");
            if (j.has("birthday")) u.birthday = j.optInt("birthday");
            if (j.has("blood_type")) u.bloodType = j.optInt("blood_type");
            if (j.has("bloodType")) u.bloodType = j.optInt("bloodType");
            if (j.has("height")) u.height = j.optInt("height");
            if (j.has("weight")) u.weight = j.optInt("weight");
            if (j.has("avatar_token")) u.avatarToken = j.optInt("avatar_token");
            if (j.has("avatarState")) u.avatarToken = j.optInt("avatarState");
            u.propertyToken++;
            return card(u);
        });
    }

    // ------------------------------------------------------------------ health server ops

    private JSONObject modifyPwd(StubServer.Request r) throws Exception {
        return withSession(r, u -> {
            if (!u.pwd.equals(digestOf(r.get("old_pwd")))) {
                return StubServer.error(OLD_PASSWORD_WRONG, "old password wrong");
            }
            u.pwd = digestOf(r.get("new_pwd"));
            return StubServer.ok();
        });
    }

    private JSONObject uploadAvatar(StubServer.Request r) throws Exception {
        User owner = sessionUser(r);
        // The upload carries the session id as "sid"; before the app knows it, the uid of a user
        // with a live session is enough.
        if (owner != null && r.get("sid").isEmpty() && owner.session != 0 && !owner.kicked) {
            return storeAvatar(owner, r);
        }
        return withSession(r, u -> storeAvatar(u, r));
    }

    private JSONObject storeAvatar(User u, StubServer.Request r) throws Exception {
        if (r.body == null || r.body.length == 0) {
            return StubServer.error(-1, "empty file");
        }
        u.avatar = r.body;
        u.avatarToken++;
        return StubServer.ok().put("url", "/files/avatar/" + u.uid).put("avatar_token", u.avatarToken);
    }

    private StubServer.Response avatarFile(StubServer.Request r) {
        String id = r.path.substring("/files/avatar/".length());
        User u = users.get(intOf(id));
        if (u == null || u.avatar == null) {
            return new StubServer.Response(404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
        }
        return new StubServer.Response(200, "image/jpeg", u.avatar);
    }

    // ------------------------------------------------------------------ helpers

    /** "+86" and 11 digits starting with 1, or the 11 digits alone. */
    static boolean validPhone(String phone) {
        String p = phone.startsWith("+86") ? phone.substring(3) : phone;
        return p.matches("1\\d{10}");
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The digest form of a password: a 32-hex MD5 as sent, else the MD5 of the text. */
    static String digestOf(String pwd) {
        if (pwd.matches("[0-9a-f]{32}")) {
            return pwd;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The users, for tests that look at all of them. */
    public List<User> users() {
        return new ArrayList<>(users.values());
    }
}
