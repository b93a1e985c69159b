/*
 * Holds one device type the app supports, filled from the server's device list. It holds the ids
 * and the type, the name and description, the icon file name, the Bluetooth name and password, the
 * uuid, the client version, the insert time, the bind state, the official flag and the buy url. It
 * is a Serializable bean. Its setters store values without checking them.
 */
package cn.velmeria.health.entity;

/**
 * A device type the app supports, from the server list (device_type, names, Bluetooth name and password, icon, buy url).
 */
public class SupportDevice implements java.io.Serializable {
    /**
     * Every string starts as "", so a device the server sent only in part still gives "" from its
     * getters rather than null.
     */
    private String deviceIconFileName = "";
    /**
     * deviceId and deviceType are separate ints: only deviceId has a getter here, and deviceType
     * is only set.
     */
    private int deviceId;
    private String deviceName = "";
    private String deviceDesc = "";
    /**
     * The Bluetooth name and password are kept as text, for the app's Bluetooth handling to use.
     */
    private String bleName = "";
    private String blePwd = "";
    private String uuid = "";
    /**
     * The client version is held as a string, and nothing here compares it.
     */
    private String clientVersion = "";
    /**
     * The insert time is a string and is not parsed here.
     */
    private String insertDt = "";
    /**
     * The bind state is an int code that its setter overwrites as given.
     */
    private int deviceBindState;
    /**
     * This int flag defaults to 0 until it is set.
     */
    private int isOfficial;
    /**
     * The buy url is stored as text, and nothing here checks it.
     */
    private String buyUrl = "";
    private int deviceType;

    public String getDeviceIconFileName() {
        return deviceIconFileName;
    }

    public void setDeviceIconFileName(String deviceIconFileName) {
        this.deviceIconFileName = deviceIconFileName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public String getBlePwd() {
        return blePwd;
    }

    public void setBlePwd(String blePwd) {
        this.blePwd = blePwd;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(String insertDt) {
        this.insertDt = insertDt;
    }

    public int getDeviceBindState() {
        return deviceBindState;
    }

    public void setDeviceBindState(int deviceBindState) {
        this.deviceBindState = deviceBindState;
    }

    public int getIsOfficial() {
        return isOfficial;
    }

    public void setIsOfficial(int isOfficial) {
        this.isOfficial = isOfficial;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
