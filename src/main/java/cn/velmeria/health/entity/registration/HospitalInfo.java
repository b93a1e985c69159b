/*
 * Holds one hospital that offers registration, read-only after parsing, and passes it between
 * screens as a Parcelable. The accepted card kinds stay a JSON array in text form, so a caller
 * parses that text before using it.
 */
package cn.velmeria.health.entity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * A hospital that takes registrations, as the registration server sends it.
 */
public class HospitalInfo implements Parcelable {
    @JsonField("id")
    private String id = "";
    @JsonField("name")
    private String name = "";
    @JsonField("address")
    private String address = "";
    @JsonField("level")
    private String level = "";
    @JsonField("pic")
    private String pic = "";
    @JsonField("is_province")
    private int isProvince;
    @JsonField("is_gh300")
    private int isGh300;
    /** The clinic card kinds the hospital takes, a JSON array as text (1 clinic card, 3 medical insurance card). */
    @JsonField("medical_card_types")
    private String medicalCardTypes = "";

    public HospitalInfo() {
    }

    /**
     * Reads medicalCardTypes before isGh300, not in declaration order, because writeToParcel
     * writes them in that order; both methods must keep the same sequence, or every value after
     * the change shifts.
     */
    protected HospitalInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        level = in.readString();
        pic = in.readString();
        isProvince = in.readInt();
        medicalCardTypes = in.readString();
        isGh300 = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the raw text; for example "[1,3]" means the hospital takes both a clinic card and a
     * medical insurance card.
     */
    public String getMedicalCardTypes() {
        return medicalCardTypes;
    }

    public String getAddress() {
        return address;
    }

    public String getLevel() {
        return level;
    }

    public String getPic() {
        return pic;
    }

    public int getIsProvince() {
        return isProvince;
    }

    public int getIsGh300() {
        return isGh300;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(level);
        dest.writeString(pic);
        dest.writeInt(isProvince);
        // Written before isGh300 to match the Parcel constructor; moving either line alone makes
        // the constructor read an int where a string was written.
        dest.writeString(medicalCardTypes);
        dest.writeInt(isGh300);
    }

    public static final Creator<HospitalInfo> CREATOR = new Creator<HospitalInfo>() {
        @Override
        public HospitalInfo createFromParcel(Parcel in) {
            return new HospitalInfo(in);
        }

        @Override
        public HospitalInfo[] newArray(int size) {
            return new HospitalInfo[size];
        }
    };
}
