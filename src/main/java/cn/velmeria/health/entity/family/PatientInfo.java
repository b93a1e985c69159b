/*
 * Holds one family member's archive record, bound field by field from JSON keys through @JsonField
 * and passed between screens as a Parcelable. The Parcel constructor and writeToParcel form a pair
 * that must list the same twenty values in the same order with the same read and write types,
 * since a Parcel carries no field names. Most fields have a getter and a setter; updateTime and
 * state have only getters, so they change only through binding or unparcelling.
 * getPatientDefaultAvatarRes picks a drawable from sex for members who have no picture.
 */
package cn.velmeria.health.entity.family;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.R;
import cn.velmeria.health.util.json.JsonField;

/**
 * A family member (patient archive): identity, contact person, relation, address and certification state; filled by JsonHelper.
 */
public class PatientInfo implements Parcelable {
    /** Found by name when an archive is read back from an Intent extra. */
    public static final Creator<PatientInfo> CREATOR = new Creator<PatientInfo>() {
        // Rebuilds an archive by delegating to the protected constructor, which consumes the
        // values in the order they were written.
        @Override
        public PatientInfo createFromParcel(Parcel in) {
            return new PatientInfo(in);
        }

        @Override
        public PatientInfo[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new PatientInfo[size];
        }
    };
    /**
     * String fields start as empty text, so an object made with the no-argument constructor
     * returns "" rather than null from its getters; a setter or a parcel that carried null can
     * still store null.
     */
    @JsonField("birthday")
    private String birthday = "";
    @JsonField("is_default")
    private int isDefault;
    @JsonField("id_card")
    private String idCard = "";
    @JsonField("contact_name")
    private String contactName = "";
    @JsonField("name")
    private String name = "";
    @JsonField("contact_id_card")
    private String contactIdCard = "";
    @JsonField("contact_phone")
    private String contactPhone = "";
    @JsonField("phone")
    private String phone = "";
    @JsonField("id")
    private int id;
    @JsonField("address")
    private String address = "";
    @JsonField("pro_city_area")
    private String proCityArea = "";
    /**
     * Only the value 1 counts as male in getPatientDefaultAvatarRes; 0, the unset default, and
     * every other value give the female avatar.
     */
    @JsonField("sex")
    private int sex;
    /**
     * Read-only to callers: there is no setter, so only JSON binding or the Parcel constructor
     * sets it.
     */
    @JsonField("update_time")
    private long updateTime;
    @JsonField("relation_id")
    private int relationId;
    @JsonField("state")
    private int state;
    @JsonField("avatar_url")
    private String avatarUrl = "";
    @JsonField("relation_name")
    private String relationName = "";
    @JsonField("nation")
    private String nation = "";
    @JsonField("person_code")
    private String personCode = "";
    @JsonField("age")
    private int age;

    /**
     * Leaves every field at its declared default: empty strings and zero numbers.
     */
    public PatientInfo() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected PatientInfo(Parcel in) {
        // Each read consumes the next value in the stream, so dropping or reordering one line
        // shifts all later fields; for example, reading name before contactName would swap the two
        // texts, and reading an int where a String was written corrupts everything after it.
        birthday = in.readString();
        isDefault = in.readInt();
        idCard = in.readString();
        contactName = in.readString();
        name = in.readString();
        contactIdCard = in.readString();
        contactPhone = in.readString();
        phone = in.readString();
        id = in.readInt();
        address = in.readString();
        proCityArea = in.readString();
        sex = in.readInt();
        // updateTime is the only long and is written with writeLong, so it must be read with
        // readLong to keep the following values aligned.
        updateTime = in.readLong();
        relationId = in.readInt();
        state = in.readInt();
        avatarUrl = in.readString();
        relationName = in.readString();
        nation = in.readString();
        personCode = in.readString();
        age = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored: the same twenty values are written whatever the caller asks, starting
        // with birthday and ending with age.
        dest.writeString(birthday);
        dest.writeInt(isDefault);
        dest.writeString(idCard);
        dest.writeString(contactName);
        dest.writeString(name);
        dest.writeString(contactIdCard);
        dest.writeString(contactPhone);
        dest.writeString(phone);
        dest.writeInt(id);
        dest.writeString(address);
        dest.writeString(proCityArea);
        dest.writeInt(sex);
        dest.writeLong(updateTime);
        dest.writeInt(relationId);
        dest.writeInt(state);
        dest.writeString(avatarUrl);
        dest.writeString(relationName);
        dest.writeString(nation);
        dest.writeString(personCode);
        dest.writeInt(age);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactIdCard() {
        return contactIdCard;
    }

    public void setContactIdCard(String contactIdCard) {
        this.contactIdCard = contactIdCard;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProCityArea() {
        return proCityArea;
    }

    public void setProCityArea(String proCityArea) {
        this.proCityArea = proCityArea;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public int getState() {
        return state;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /** The placeholder avatar for this member: male (sex 1) or female. */
    public int getPatientDefaultAvatarRes() {
        // For example, sex 1 yields ic_archive_avatar_male, while sex 2 or an unset 0 yields
        // ic_archive_avatar_female.
        return sex == 1 ? R.drawable.ic_archive_avatar_male : R.drawable.ic_archive_avatar_female;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
