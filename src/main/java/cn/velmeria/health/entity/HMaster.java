/*
 * Holds one account's sign-in record as plain fields, with string fields starting empty rather
 * than null. loginPwd can be read but has no setter here.
 */
package cn.velmeria.health.entity;

/**
 * A signed-in account as DBMaster keeps it: user id, name, phone, password and auth key, the PES server address.
 */
public class HMaster {
    private int userId;
    private String userName = "";
    private String phoneNum = "";
    private String loginAuthKey = "";
    private int pesIp;
    /**
     * A short holds ports only up to 32767. Port 50000 stored as a short reads back as -15536, and
     * getPesPort() & 0xFFFF gives 50000 again.
     */
    private short pesPort;
    /**
     * The use and regDt fields have setters but no getters in this class.
     */
    private int use;
    private String pesAddr = "";
    private String loginPwd = "";
    private int regDt;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getLoginAuthKey() {
        return loginAuthKey;
    }

    public void setLoginAuthKey(String loginAuthKey) {
        this.loginAuthKey = loginAuthKey;
    }

    public int getPesIp() {
        return pesIp;
    }

    public void setPesIp(int pesIp) {
        this.pesIp = pesIp;
    }

    public short getPesPort() {
        return pesPort;
    }

    public void setPesPort(short pesPort) {
        this.pesPort = pesPort;
    }

    public void setUse(int use) {
        this.use = use;
    }

    public String getPesAddr() {
        return pesAddr;
    }

    public void setPesAddr(String pesAddr) {
        this.pesAddr = pesAddr;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setRegDt(int regDt) {
        this.regDt = regDt;
    }
}
