/*
 * Carries one schedule's detail from the JSON reply and moves it across Android components as a
 * Parcelable, writing and reading the same six values in one fixed order. Only regFee has a getter
 * here.
 */
package cn.velmeria.health.entity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * The detail of one schedule (shift) from the registration server: its date, section, fee and numbers left.
 */
public class ScheduleInfo implements Parcelable {
    /**
     * Text fields default to "", so an object made with the no-argument constructor returns empty
     * text, not null.
     */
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

    public ScheduleInfo() {
    }

    /**
     * Mirrors writeToParcel field for field: scid and shiftDate as Strings, daySection as an int,
     * clinicName as a String, regTotal as an int, regFee as a String. A new field must be added at
     * the same position in both methods.
     */
    protected ScheduleInfo(Parcel in) {
        scid = in.readString();
        shiftDate = in.readString();
        daySection = in.readInt();
        clinicName = in.readString();
        regTotal = in.readInt();
        regFee = in.readString();
    }

    public String getRegFee() {
        return regFee;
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
    }

    public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel in) {
            return new ScheduleInfo(in);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
