/*
 * Carries the doctor and inquiry details that the evaluate screen needs, bound from JSON keys by
 * @JsonField and handed over as a Parcelable. The Parcel constructor and writeToParcel must keep
 * the same nine values in the same order, three ints and six strings, because the parcel stores
 * only values. String fields default to empty text and numeric fields to zero.
 */
package cn.velmeria.health.entity.inquiry;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * What the evaluate screen shows of a finished inquiry: the doctor, the inquiry and the call length.
 */
public class DoctorEvaluateInfo implements Parcelable {
    @JsonField("seconds")
    private int seconds;
    @JsonField("doc_type")
    private int docType;
    /**
     * The empty-text default keeps getAvatarUrl from returning null on an object made with the
     * no-argument constructor, unless a setter or a parcel stores null.
     */
    @JsonField("avatar_url")
    private String avatarUrl = "";
    @JsonField("name")
    private String name = "";
    @JsonField("inquiry_type")
    private int inquiryType;
    @JsonField("dept")
    private String dept = "";
    @JsonField("title")
    private String title = "";
    @JsonField("inquiry_id")
    private String inquiryId = "";
    @JsonField("doc_id")
    private String docId = "";

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInquiryType() {
        return inquiryType;
    }

    public void setInquiryType(int inquiryType) {
        this.inquiryType = inquiryType;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public DoctorEvaluateInfo() {
    }

    /** The evaluate screen reads the info as a Parcelable extra. */
    protected DoctorEvaluateInfo(Parcel in) {
        // Values come back by position, with seconds and docType first as ints and then avatarUrl
        // and name, so adding a field here without the matching write at the same position
        // misaligns every value after it.
        seconds = in.readInt();
        docType = in.readInt();
        avatarUrl = in.readString();
        name = in.readString();
        inquiryType = in.readInt();
        dept = in.readString();
        title = in.readString();
        inquiryId = in.readString();
        docId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored; the write order here defines the format that the constructor above
        // reads.
        dest.writeInt(seconds);
        dest.writeInt(docType);
        dest.writeString(avatarUrl);
        dest.writeString(name);
        dest.writeInt(inquiryType);
        dest.writeString(dept);
        dest.writeString(title);
        dest.writeString(inquiryId);
        dest.writeString(docId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Because CREATOR is static it is set when the class loads, so placing it at the end of the
     * class does not affect the framework's lookup by name.
     */
    public static final Creator<DoctorEvaluateInfo> CREATOR = new Creator<DoctorEvaluateInfo>() {
        @Override
        public DoctorEvaluateInfo createFromParcel(Parcel in) {
            return new DoctorEvaluateInfo(in);
        }

        @Override
        public DoctorEvaluateInfo[] newArray(int size) {
            return new DoctorEvaluateInfo[size];
        }
    };
}
