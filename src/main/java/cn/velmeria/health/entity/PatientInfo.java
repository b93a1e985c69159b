/*
 * Holds one patient's identity, contact and default-flag details, and is passed between Android
 * components as a Parcelable. Most fields carry @JsonField keys, while the avatar link is set on
 * its own. writeToParcel and the Parcel constructor must handle the same ten fields in the same
 * order. The copy constructor and clonePatientInfo copy those same ten fields, so a new field has
 * to be added in all four places.
 */
package cn.velmeria.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

public class PatientInfo implements Parcelable {
    /**
     * 默认就诊人
     **/
    public static final int IS_DEFAULT_PATIENT = 1;
    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<PatientInfo> CREATOR = new PatientInfoCreator();
    @JsonField(value = "patient_id_no")
    private String idCard;
    @JsonField(value = "gender")
    private int sex;
    @JsonField(value = "age")
    private int age;
    @JsonField(value = "is_default")
    private int isDefault;
    @JsonField(value = "patient_phone")
    private String phone;
    @JsonField(value = "patient_addr")
    private String address;
    @JsonField(value = "patient_name")
    private String name;
    @JsonField(value = "id")
    private int id;
    @JsonField(value = "insert_dt")
    private long time;
    private String avatarUrl;

    public PatientInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them: avatarUrl, age, name, phone,
     * sex, idCard, isDefault, address, time, id. Swapping any two reads would shift every later
     * value into the wrong field.
     */
    protected PatientInfo(Parcel in) {
        avatarUrl = in.readString();
        age = in.readInt();
        name = in.readString();
        phone = in.readString();
        sex = in.readInt();
        idCard = in.readString();
        isDefault = in.readInt();
        address = in.readString();
        time = in.readLong();
        id = in.readInt();
    }

    public PatientInfo(PatientInfo info) {
        // With a null source the new object keeps its default values, null for Strings and 0 for
        // numbers.
        if (info == null || info == this) return;
        avatarUrl = info.avatarUrl;
        age = info.age;
        name = info.name;
        phone = info.phone;
        sex = info.sex;
        idCard = info.idCard;
        isDefault = info.isDefault;
        address = info.address;
        time = info.time;
        id = info.id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Builds a new instance through the setters rather than the copy constructor; the String
     * fields end up as shared references to immutable values.
     */
    public PatientInfo clonePatientInfo() {
        PatientInfo info = new PatientInfo();
        info.setIsDefault(isDefault);
        info.setName(name);
        info.setAge(age);
        info.setAvatarUrl(avatarUrl);
        info.setIdCard(idCard);
        info.setPhone(phone);
        info.setSex(sex);
        info.setAddress(address);
        info.setTime(time);
        info.setId(id);
        return info;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarUrl);
        dest.writeInt(age);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeInt(sex);
        dest.writeString(idCard);
        dest.writeInt(isDefault);
        dest.writeString(address);
        dest.writeLong(time);
        dest.writeInt(id);
    }
}
