/*
 * Holds one shipping address, filled from server JSON through the JsonField keys and carried
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order. Two helpers join the region parts into display strings.
 * checkSelfLegality rejects an address with any required part null or empty.
 */
package cn.velmeria.health.manager.mine.shippingaddress;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.velmeria.health.util.json.JsonField;

public class ShippingAddressInfo implements Parcelable {
    @JsonField("seq_id")
    private String seqId;
    @JsonField("user_id")
    private int userId;
    /**
     * Several field names differ from their JSON keys: shipName is consignee, street is user_addr,
     * phoneNumber is phone_num. Search by key when matching server data.
     */
    @JsonField("consignee")
    private String shipName;
    /**
     * Holds IS_DEFAULT (1) for the default address and NOT_DEFAULT (0) otherwise.
     * ShippingAddressManager compares it with IS_DEFAULT to find the default and keep it first.
     */
    @DefaultMode
    @JsonField("is_default")
    private int isDefault;
    @JsonField("provinces")
    private String provinces;
    @JsonField("city")
    private String city;
    @JsonField("area")
    private String area;
    @JsonField("user_addr")
    private String street;
    @JsonField("phone_num")
    private String phoneNumber;
    @JsonField("upd_dt")
    private long updateTime;
    @JsonField("insert_dt")
    private long insertTime;

    /**
     * Leaves every string null and every number zero, ready to be filled by setters or from JSON.
     */
    public ShippingAddressInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, int, string, int, five strings, two
     * longs. A new field has to be added at the same position in both methods, or later values are
     * read into the wrong fields.
     */
    protected ShippingAddressInfo(Parcel in) {
        seqId = in.readString();
        userId = in.readInt();
        shipName = in.readString();
        isDefault = in.readInt();
        provinces = in.readString();
        city = in.readString();
        area = in.readString();
        street = in.readString();
        phoneNumber = in.readString();
        updateTime = in.readLong();
        insertTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seqId);
        dest.writeInt(userId);
        dest.writeString(shipName);
        dest.writeInt(isDefault);
        dest.writeString(provinces);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(street);
        dest.writeString(phoneNumber);
        dest.writeLong(updateTime);
        dest.writeLong(insertTime);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<ShippingAddressInfo> CREATOR = new Creator<ShippingAddressInfo>() {
        @Override
        public ShippingAddressInfo createFromParcel(Parcel in) {
            return new ShippingAddressInfo(in);
        }

        @Override
        public ShippingAddressInfo[] newArray(int size) {
            return new ShippingAddressInfo[size];
        }
    };

    /**
     * Concatenates with no separator. For example, provinces "P", city "C" and area "A" give
     * "PCA", and a null part appears as the text "null".
     */
    public String getShippingAddressArea() {
        return getProvinces() + getCity() + getArea();
    }

    /**
     * Adds one space and the street, so the example above with street "S" gives "PCA S".
     */
    public String getShippingAddressAll() {
        return getShippingAddressArea() + " " + getStreet();
    }

    /**
     * Maps a null or empty seqId to "", so the result is never null and callers can call equals on
     * it directly.
     */
    public String getId() {
        if (TextUtils.isEmpty(seqId)) {
            return "";
        }
        return seqId;
    }

    public void setId(String seqId) {
        this.seqId = seqId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    @DefaultMode
    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(@DefaultMode int isDefault) {
        this.isDefault = isDefault;
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public String toString() {
        return "ShippingAddressInfo{" +
                "id='" + seqId + '\'' +
                ", userId='" + userId + '\'' +
                ", shipName='" + shipName + '\'' +
                ", isDefault=" + isDefault +
                ", provinces='" + provinces + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", street='" + street + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", insertTime='" + insertTime + '\'' +
                '}';
    }

    /**
     * Checks the fields in a fixed order and throws IllegalArgumentException at the first one that
     * is null or empty, so each call reports only one problem. The messages use JSON key names.
     */
    public void checkSelfLegality() {
        if (TextUtils.isEmpty(getShipName())) {
            throw new IllegalArgumentException("consignee is empty");
        }
        if (TextUtils.isEmpty(getPhoneNumber())) {
            throw new IllegalArgumentException("phone_num is empty");
        }
        if (TextUtils.isEmpty(getProvinces())) {
            throw new IllegalArgumentException("province is empty");
        }
        if (TextUtils.isEmpty(getCity())) {
            throw new IllegalArgumentException("city is empty");
        }
        if (TextUtils.isEmpty(getArea())) {
            throw new IllegalArgumentException("area is empty");
        }
        if (TextUtils.isEmpty(getStreet())) {
            throw new IllegalArgumentException("user_addr is empty");
        }
    }

    /**
     * Marks the isDefault field, its getter and its setter parameter as holding NOT_DEFAULT or
     * IS_DEFAULT.
     */
    public @interface DefaultMode {
    }

    public static final int NOT_DEFAULT = 0;
    public static final int IS_DEFAULT = 1;
}
