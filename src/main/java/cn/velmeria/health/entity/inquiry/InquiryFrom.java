package cn.velmeria.health.entity.inquiry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an inquiry was started from: a text shown to the doctor and a source code (e.g. "1.28"
 * for a scanned medicine). Passed between screens as a Parcelable extra.
 */
public class InquiryFrom implements Parcelable {
    private String from = "";
    private String fromCode = "";

    public InquiryFrom(String from, String fromCode) {
        this.from = from;
        this.fromCode = fromCode;
    }

    protected InquiryFrom(Parcel in) {
        from = in.readString();
        fromCode = in.readString();
    }

    public static final Creator<InquiryFrom> CREATOR = new Creator<InquiryFrom>() {
        @Override
        public InquiryFrom createFromParcel(Parcel in) {
            return new InquiryFrom(in);
        }

        @Override
        public InquiryFrom[] newArray(int size) {
            return new InquiryFrom[size];
        }
    };

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromCode() {
        return fromCode;
    }

    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(fromCode);
    }
}
