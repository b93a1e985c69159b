/*
 * Plain holder of one location fix, filled by its setters. It has no logic of its own.
 */
package cn.velmeria.health.manager.gdlocation;

/**
 * Where the user was last found: coordinates, province, city and the area code (ad code).
 */
public class UserLocationInfo {
    /**
     * Both coordinates stay 0.0 until set, so an unset fix reads as the point 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * The text fields start as empty strings rather than null, though a setter can still store
     * null.
     */
    private String province = "";
    private String city = "";
    private String adCode = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
