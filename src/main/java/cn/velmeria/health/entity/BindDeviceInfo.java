/*
 * Carries one user-to-device binding between storage and the screens. The no-argument constructor
 * leaves everything at defaults for field-by-field filling, while the three-argument one records a
 * fresh binding made by the current user.
 */
package cn.velmeria.health.entity;

/**
 * A device bound to a user, as DBBindDevice stores it (owner is 1 for the owner, else 0).
 */
public class BindDeviceInfo implements java.io.Serializable {
    private int userId;
    private int deviceId;
    private String deviceName = "";
    private String deviceDesc = "";
    private String uuidOrSn = "";
    private int mesureType;
    private int owner;
    private long bindDt;
    private String mac = "";

    /**
     * Leaves owner at 0 (not the owner), bindDt at 0 and the text fields empty until the setters
     * fill them.
     */
    public BindDeviceInfo() {
    }

    /**
     * A device the user has just taken as their own: its serial number (or UUID), bound now.
     */
    public BindDeviceInfo(int userId, int deviceId, String uuidOrSn) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.uuidOrSn = uuidOrSn;
        // Only this constructor marks ownership; name, description, MAC and measure type keep
        // their defaults of empty or 0.
        this.owner = 1;
        // Milliseconds since 1970, taken when the object is built rather than when it is stored.
        this.bindDt = System.currentTimeMillis();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getUuidOrSn() {
        return uuidOrSn;
    }

    public void setUuidOrSn(String uuidOrSn) {
        this.uuidOrSn = uuidOrSn;
    }

    public int getMesureType() {
        return mesureType;
    }

    public void setMesureType(int mesureType) {
        this.mesureType = mesureType;
    }

    /**
     * Returns the raw int, not a boolean, so callers must compare it with 1 rather than test it
     * directly.
     */
    public int isOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public long getBindDt() {
        return bindDt;
    }

    public void setBindDt(long bindDt) {
        this.bindDt = bindDt;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
