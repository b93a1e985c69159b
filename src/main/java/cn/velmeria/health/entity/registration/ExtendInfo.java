package cn.velmeria.health.entity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * One day of a doctor's week as the doctor list sends it: the date (yyyy-MM-dd), the numbers left that day (value) and the plan code (pro_code) to ask for its slots.
 */
public class ExtendInfo implements Parcelable {
    @JsonField("date")
    private String date = "";
    @JsonField("value")
    private int value;
    @JsonField("pro_code")
    private String proCode = "";

    public ExtendInfo() {
    }

    protected ExtendInfo(Parcel in) {
        date = in.readString();
        value = in.readInt();
        proCode = in.readString();
    }

    public String getDate() {
        return date;
    }

    public int getValue() {
        return value;
    }

    public String getProCode() {
        return proCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeInt(value);
        dest.writeString(proCode);
    }

    public static final Creator<ExtendInfo> CREATOR = new Creator<ExtendInfo>() {
        @Override
        public ExtendInfo createFromParcel(Parcel in) {
            return new ExtendInfo(in);
        }

        @Override
        public ExtendInfo[] newArray(int size) {
            return new ExtendInfo[size];
        }
    };
}
