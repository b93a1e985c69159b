/*
 * Holds one registration doctor as the server describes it: identity, hospital and department,
 * title, photo, profile text, a rules page, a favourite flag and the bookable days as ExtendInfo
 * entries. It is Parcelable so a screen can hand it to the next. DoctorInfo extends it by calling
 * this Parcel constructor first and then reading its own two strings, so the base read and write
 * order also fixes where the subclass data sits. Only isCollection can change after parsing,
 * through its setter.
 */
package cn.velmeria.health.entity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.R;
import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * A registration doctor (expert); onLine tells the kind of booking: 0 offline, 1 queue, 2 no queue.
 */
public class ExpertInfo implements Parcelable {
    @JsonField("id")
    private String id = "";
    @JsonField("name")
    private String name = "";
    @JsonField("hospital_id")
    private String hospitalId = "";
    @JsonField("hdept_id")
    private String hdeptId = "";
    @JsonField("hdept_name")
    private String hdeptName = "";
    @JsonField("job_title")
    private String jobTitle = "";
    @JsonField("on_line")
    private int onLine;
    @JsonField("expert_photo")
    private String expertPhoto = "";
    @JsonField("specialties")
    private String specialties = "";
    @JsonField("introduction")
    private String introduction = "";
    @JsonField("rule_web")
    private String ruleWeb = "";
    /**
     * Changed in place through setIsCollection, so a caller can update the flag without parsing
     * the doctor again.
     */
    @JsonField("is_collection")
    private int isCollection;
    @JsonField("extend_msg")
    private String extendMsg = "";
    @JsonField("is_need_auth")
    private int isNeedAuth;
    @JsonField("extend_infos")
    private List<ExtendInfo> extendInfos = new ArrayList<>();

    public ExpertInfo() {
    }

    /**
     * Reads in the same order as writeToParcel. Reordering either side, or adding a field to only
     * one of them, breaks this class and also DoctorInfo, whose fields follow these in the parcel.
     */
    protected ExpertInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        hospitalId = in.readString();
        hdeptId = in.readString();
        hdeptName = in.readString();
        jobTitle = in.readString();
        onLine = in.readInt();
        expertPhoto = in.readString();
        specialties = in.readString();
        introduction = in.readString();
        ruleWeb = in.readString();
        isCollection = in.readInt();
        extendMsg = in.readString();
        isNeedAuth = in.readInt();
        // Fills the list created by the field initializer with ExtendInfo entries; this matches
        // the writeTypedList at the end of writeToParcel.
        in.readTypedList(extendInfos, ExtendInfo.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHdeptId() {
        return hdeptId;
    }

    public String getHdeptName() {
        return hdeptName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public int getOnLine() {
        return onLine;
    }

    public String getExpertPhoto() {
        return expertPhoto;
    }

    public String getSpecialties() {
        return specialties;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getRuleWeb() {
        return ruleWeb;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public String getExtendMsg() {
        return extendMsg;
    }

    public int getIsNeedAuth() {
        return isNeedAuth;
    }

    /** The avatar shown while the doctor's photo loads, when it fails, and when there is none. */
    public int getDefaultAvatarId() {
        // Returns the same drawable for every doctor; it depends on no field.
        return R.drawable.doctor_default_avatar;
    }

    /** The doctor's week, one entry a day. */
    public List<ExtendInfo> getExtendInfos() {
        return extendInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(hospitalId);
        dest.writeString(hdeptId);
        dest.writeString(hdeptName);
        dest.writeString(jobTitle);
        dest.writeInt(onLine);
        dest.writeString(expertPhoto);
        dest.writeString(specialties);
        dest.writeString(introduction);
        dest.writeString(ruleWeb);
        dest.writeInt(isCollection);
        dest.writeString(extendMsg);
        dest.writeInt(isNeedAuth);
        dest.writeTypedList(extendInfos);
    }

    /**
     * Always builds a plain ExpertInfo; DoctorInfo declares its own CREATOR so that its two extra
     * fields are read back.
     */
    public static final Creator<ExpertInfo> CREATOR = new Creator<ExpertInfo>() {
        @Override
        public ExpertInfo createFromParcel(Parcel in) {
            return new ExpertInfo(in);
        }

        @Override
        public ExpertInfo[] newArray(int size) {
            return new ExpertInfo[size];
        }
    };
}
