/*
 * Holds one walk-in shift, filled from JSON by the @JsonField keys, and passes it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move the same seven values
 * in the same order. A Parcel keeps no field names, so any change to one method must be matched in
 * the other.
 */
package cn.velmeria.health.entity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * One walk-in (offline) shift of a registration doctor: its date (yyyyMMdd), day section (1 morning, 2 afternoon, 3 night, else all day) and the numbers left.
 */
public class ShiftCaseList implements Parcelable {
    @JsonField("scid")
    private String scid = "";
    @JsonField("shift_date")
    private String shiftDate = "";
    @JsonField("day_section")
    private int daySection;
    @JsonField("clinic_name")
    private String clinicName = "";
    @JsonField("reg_total")
    private int regTotal;
    @JsonField("reg_fee")
    private String regFee = "";
    @JsonField("extend_msg")
    private String extendMsg = "";

    public ShiftCaseList() {
    }

    /**
     * Reads two Strings, an int, a String, an int and two Strings, which is the exact sequence
     * writeToParcel writes. Reading extendMsg before regFee, for example, would swap their texts.
     */
    protected ShiftCaseList(Parcel in) {
        scid = in.readString();
        shiftDate = in.readString();
        daySection = in.readInt();
        clinicName = in.readString();
        regTotal = in.readInt();
        regFee = in.readString();
        extendMsg = in.readString();
    }

    public String getScid() {
        return scid;
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public int getDaySection() {
        return daySection;
    }

    public String getClinicName() {
        return clinicName;
    }

    public int getRegTotal() {
        return regTotal;
    }

    public String getRegFee() {
        return regFee;
    }

    public String getExtendMsg() {
        return extendMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scid);
        dest.writeString(shiftDate);
        dest.writeInt(daySection);
        dest.writeString(clinicName);
        dest.writeInt(regTotal);
        dest.writeString(regFee);
        dest.writeString(extendMsg);
    }

    /**
     * Android looks up this static CREATOR field to rebuild a ShiftCaseList from a Parcel, and
     * newArray supplies typed arrays when several are parcelled together.
     */
    public static final Creator<ShiftCaseList> CREATOR = new Creator<ShiftCaseList>() {
        @Override
        public ShiftCaseList createFromParcel(Parcel in) {
            return new ShiftCaseList(in);
        }

        @Override
        public ShiftCaseList[] newArray(int size) {
            return new ShiftCaseList[size];
        }
    };
}
