/*
 * Carries one reading between the server parser, the UI and other screens, which it reaches as a
 * Parcelable. Only the float field that matches recordType holds the reading, and
 * getMeasureResultString picks that field by type. hasData starts false and becomes true only when
 * a caller sets it, so a new row is a placeholder until a parser fills it. The Parcel constructor
 * and writeToParcel must list the same ten fields in the same order.
 */
package cn.velmeria.health.manager.measure.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.CommonUtils;

/**
 * One LaYa reading of one record type (see {@link LayaInfoAnnotation}), as the server keeps it:
 * the value in the field of its type, the dining state or gender chosen with it, when it was taken
 * and the server's range text. A row with hasData false is a placeholder for a type never measured.
 */
public class LayaMeasureResultInfo implements Parcelable {

    /**
     * Decides which of the four value fields is meaningful; it is set only by the constructors.
     */
    private int recordType;
    /**
     * Written to the Parcel as the int 1 or 0, because booleans are stored as ints here.
     */
    private boolean hasData;
    private String insertDt = "";
    private String rangeDesc = "";
    /**
     * Meaningful for blood glucose; see LayaInfoAnnotation.getUserState for its values.
     */
    private int userState;
    /**
     * Meaningful for uric acid and triglyceride; see LayaInfoAnnotation.getUserGender.
     */
    private int userGender;
    /**
     * Exactly one of these four floats is set for a given reading, and the other three stay at 0.
     */
    private float bloodSugar;
    private float uricAcid;
    private float cholesterol;
    private float triglyceride;

    public LayaMeasureResultInfo(@LayaInfoAnnotation.LaYaRecordType int recordType) {
        this.recordType = recordType;
    }

    /**
     * The read order must match writeToParcel exactly. For example, reading userGender before
     * userState would swap the two values.
     */
    protected LayaMeasureResultInfo(Parcel in) {
        recordType = in.readInt();
        // Any value other than 1 reads back as false.
        hasData = in.readInt() == 1;
        insertDt = in.readString();
        rangeDesc = in.readString();
        userState = in.readInt();
        userGender = in.readInt();
        bloodSugar = in.readFloat();
        uricAcid = in.readFloat();
        cholesterol = in.readFloat();
        triglyceride = in.readFloat();
    }

    /**
     * Android uses this CREATOR to rebuild rows, and arrays of rows, from a Parcel.
     */
    public static final Creator<LayaMeasureResultInfo> CREATOR = new Creator<LayaMeasureResultInfo>() {
        @Override
        public LayaMeasureResultInfo createFromParcel(Parcel in) {
            return new LayaMeasureResultInfo(in);
        }

        @Override
        public LayaMeasureResultInfo[] newArray(int size) {
            return new LayaMeasureResultInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordType);
        // The boolean is stored as 1 or 0 and decoded by the `== 1` test in the Parcel
        // constructor.
        dest.writeInt(hasData ? 1 : 0);
        dest.writeString(insertDt);
        dest.writeString(rangeDesc);
        dest.writeInt(userState);
        dest.writeInt(userGender);
        dest.writeFloat(bloodSugar);
        dest.writeFloat(uricAcid);
        dest.writeFloat(cholesterol);
        dest.writeFloat(triglyceride);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the class holds no file descriptors.
        return 0;
    }

    /** The value of this row's record type: two decimals, uric acid as a whole number. */
    public String getMeasureResultString() {
        // A record type outside the three named cases falls through to the blood-sugar value.
        switch (recordType) {
            case LayaInfoAnnotation.RECORD_TYPE_URIC_ACID:
                return CommonUtils.getDoubleWithDigit(0, uricAcid);
            case LayaInfoAnnotation.RECORD_TYPE_CHOLESTEROL:
                return CommonUtils.getDoubleWithDigit(2, cholesterol);
            case LayaInfoAnnotation.RECORD_TYPE_TRIGLYCERIDE:
                return CommonUtils.getDoubleWithDigit(2, triglyceride);
            default:
                return CommonUtils.getDoubleWithDigit(2, bloodSugar);
        }
    }

    public int getRecordType() {
        return recordType;
    }

    public boolean isHasData() {
        return hasData;
    }

    /**
     * Set to true by the LaYa manager's parser for each reading it reads from the server.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public String getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(String insertDt) {
        this.insertDt = insertDt;
    }

    public String getRangeDesc() {
        return rangeDesc;
    }

    public void setRangeDesc(String rangeDesc) {
        this.rangeDesc = rangeDesc;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getUserGender() {
        return userGender;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public float getBloodSugar() {
        return bloodSugar;
    }

    public void setBloodSugar(float bloodSugar) {
        this.bloodSugar = bloodSugar;
    }

    public float getUricAcid() {
        return uricAcid;
    }

    public void setUricAcid(float uricAcid) {
        this.uricAcid = uricAcid;
    }

    public float getCholesterol() {
        return cholesterol;
    }

    public void setCholesterol(float cholesterol) {
        this.cholesterol = cholesterol;
    }

    public float getTriglyceride() {
        return triglyceride;
    }

    public void setTriglyceride(float triglyceride) {
        this.triglyceride = triglyceride;
    }
}
