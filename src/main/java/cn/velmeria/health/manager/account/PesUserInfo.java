package cn.velmeria.health.manager.account;

import cn.velmeria.health.manager.account.vip.VipInfo;
import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * The signed-in account: user id, how it signed in (account type 2 is a phone number), the
 * credentials, the PES server it uses, and what the PES login answered (session, config state,
 * client version limits). A guest has uid 0. PesLoginManager persists it as JSON through
 * JsonHelper, so every kept value has a JsonField key.
 */
public class PesUserInfo implements Serializable, Cloneable {
    @JsonField("uid")
    private int uid;
    @JsonField("account_type")
    private int accountType;
    @JsonField("phone_num")
    private String phoneNum = "";
    @JsonField("pwd")
    private String pwd = "";
    @JsonField("login_auth_key")
    private String loginAuthKey = "";
    @JsonField("pes_address")
    private String pesAddress = "";
    @JsonField("pes_ip")
    private int pesIp;
    @JsonField("pes_port")
    private short pesPort;
    @JsonField("sid")
    private long sid;
    @JsonField("config_state")
    private short configState;
    @JsonField("version_limit")
    private int versionLimit;
    @JsonField("latest_client_version")
    private int latestClientVersion;
    @JsonField("need_wizard")
    private byte needWizard;
    @JsonField("audio_mode")
    private int audioMode;
    /** The integral (points) balance, as the server last reported it. */
    @JsonField("integral")
    private int integral;
    /** Set after a third-party sign-in until the user has filled in name, gender and birthday. */
    @JsonField("need_perfect_information")
    private boolean needPerfectInformation;
    /** The VIP membership, as the server last reported it; refreshed after each sign-in. */
    private VipInfo vipInfo = new VipInfo();

    /** A guest has no account: uid 0 and no credentials. */
    public boolean isGuest() {
        return uid == 0;
    }

    public void setToGuest() {
        uid = 0;
        accountType = 0;
        phoneNum = "";
        pwd = "";
        loginAuthKey = "";
        pesAddress = "";
        pesIp = 0;
        pesPort = 0;
        sid = 0;
        integral = 0;
        needPerfectInformation = false;
        vipInfo = new VipInfo();
    }

    /** True when a phone number is bound to the account. */
    public boolean isBindPhone() {
        return phoneNum != null && phoneNum.length() > 0;
    }

    @Override
    public PesUserInfo clone() {
        try {
            return (PesUserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLoginAuthKey() {
        return loginAuthKey;
    }

    public void setLoginAuthKey(String loginAuthKey) {
        this.loginAuthKey = loginAuthKey;
    }

    public String getPesAddress() {
        return pesAddress;
    }

    public void setPesAddress(String pesAddress) {
        this.pesAddress = pesAddress;
    }

    public int getPesIp() {
        return pesIp;
    }

    /** The account server hands the address as a long; it is an IPv4 address in an int. */
    public void setPesIp(long pesIp) {
        this.pesIp = (int) pesIp;
    }

    public short getPesPort() {
        return pesPort;
    }

    public void setPesPort(int pesPort) {
        this.pesPort = (short) pesPort;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public short getConfigState() {
        return configState;
    }

    public void setConfigState(short configState) {
        this.configState = configState;
    }

    public int getVersionLimit() {
        return versionLimit;
    }

    public void setVersionLimit(int versionLimit) {
        this.versionLimit = versionLimit;
    }

    public int getLatestClientVersion() {
        return latestClientVersion;
    }

    public void setLatestClientVersion(int latestClientVersion) {
        this.latestClientVersion = latestClientVersion;
    }

    public void setNeedWizard(byte needWizard) {
        this.needWizard = needWizard;
    }

    public int getAudioMode() {
        return audioMode;
    }

    public void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public boolean isNeedPerfectInformation() {
        return needPerfectInformation;
    }

    public void setNeedPerfectInformation(boolean needPerfectInformation) {
        this.needPerfectInformation = needPerfectInformation;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }
}
