package cn.velmeria.health.manager.measure.model;

import android.support.annotation.IntDef;

import cn.velmeria.health.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The record types of the LaYa meter and the texts that go with them: 5 blood glucose, 18 uric
 * acid, 19 cholesterol, 20 triglyceride.
 */
public class LayaInfoAnnotation {

    public static final int RECORD_TYPE_BLOOD_SUGAR = 5;
    public static final int RECORD_TYPE_URIC_ACID = 18;
    public static final int RECORD_TYPE_CHOLESTEROL = 19;
    public static final int RECORD_TYPE_TRIGLYCERIDE = 20;

    @IntDef({RECORD_TYPE_BLOOD_SUGAR, RECORD_TYPE_URIC_ACID, RECORD_TYPE_CHOLESTEROL, RECORD_TYPE_TRIGLYCERIDE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LaYaRecordType {
    }

    /** The title (string resource) of a record type. */
    public static int getRecordTitle(@LaYaRecordType int recordType) {
        switch (recordType) {
            case RECORD_TYPE_URIC_ACID:
                return R.string.laya_record_title_uric_acid;
            case RECORD_TYPE_CHOLESTEROL:
                return R.string.laya_record_title_cholesterol;
            case RECORD_TYPE_TRIGLYCERIDE:
                return R.string.laya_record_title_triglyceride;
            case RECORD_TYPE_BLOOD_SUGAR:
            default:
                return R.string.laya_record_title_blood_sugar;
        }
    }

    /** The unit (string resource) a record type is shown in. */
    public static int getRecordUnit(@LaYaRecordType int recordType) {
        return recordType == RECORD_TYPE_URIC_ACID ? R.string.laya_record_unit_umol : R.string.laya_record_unit_mmol;
    }

    /** The dining state chosen for a blood glucose reading: 0 fasting, 1 after a meal, 2 random. */
    public static int getUserState(int userState) {
        switch (userState) {
            case 1:
                return R.string.laya_user_state_after_meal;
            case 2:
                return R.string.laya_user_state_random;
            case 0:
            default:
                return R.string.laya_user_state_fasting;
        }
    }

    /** The gender chosen for a uric acid or triglyceride reading: 0 male, 1 female. */
    public static int getUserGender(int userGender) {
        return userGender == 1 ? R.string.laya_user_gender_female : R.string.laya_user_gender_male;
    }
}
