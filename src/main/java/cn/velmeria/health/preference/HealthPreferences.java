/*
 * Reads and writes typed values in one private SharedPreferences file, reached through the
 * application singleton, under a fixed set of public key strings. Each setter opens an editor,
 * puts one value and commits it before returning, and each getter returns the caller's default
 * when the key is absent. Callers share state only through the stored keys, so any code using the
 * same key string sees the same value.
 */
package cn.velmeria.health.preference;

import android.content.Context;
import android.content.SharedPreferences;

import cn.velmeria.health.app.HApplication;

public class HealthPreferences {

    /**
     * All accessors in this class use this file name. VersionInfoPreferences uses a different
     * file, so clearAll here leaves version data in place.
     */
    public static final String SP_NAME = "cn.langmater.health.preferences";

    /**
     * The key strings, not the constant names, identify stored data: renaming a constant is
     * harmless, but changing a string value leaves earlier saved values unreachable under the new
     * key.
     */
    public static final String LOGIN_INFO_MEMBER_ID = "login_info_member_id";

    public static final String LOGIN_INFO_TOKEN_ID = "login_info_token_id";

    public static final String PROVINCENAME = "provincename";

    public static final String CITYNAME = "cityname";

    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    public static final String CURRENT_USER_ID = "current_user_id";

    public static final String APP_IS_FRISTIN = "app_is_fristin";

    public static final String DISEASE_CONFING_TOKEN = "disease_confing_token";

    public static final String SYMPTOM_LIST_TOKEN = "symptom_list_token";

    public static final String AUDIO_ADAPTER_MODE_TOKEN = "audio_adapter_mode_token";

    public static final String HOT_WORD_SEARCH_MEDICINE_TOKEN = "hot_word_search_medicine_token";

    public static final String DEVICE_TOKEN = "device_token";

    public static final String ME_UI_SHOW_NEW_TIP = "me_ui_show_new_tip_";

    public static final String RECENTLOGINACCOUNTS = "recentloginaccounts";

    public static final String ACCEPT_DOCTOR_REPLY_NUM = "accept_doctor_reply_num_";

    public static final String NEW_DOCTOR_REPLY_UNREAD_COUNT = "new_doctor_reply_unread_count_";

    public static final String LAST_ACCEPT_DOCTOR_REPLY_TIME = "last_accept_doctor_reply_time_";

    public static final String TOPIC_IS_NEW_REPLY = "topic_is_new_reply_";

    public static final String ACCOUNT_INFO_SHOW_NEW_TIP = "account_info_show_new_tip_";

    public static final String SEARCH_HISTORY_ASK_QUESTION = "search_history_ask_question";

    public static final String SEARCH_HISTORY_FIND_DOCTOR = "search_history_find_doctor";

    public static final String SEARCH_HISTORY_SEARCH_MEDICINE = "search_history_search_medicine";

    public static final String BLOOD_PRESSURE_IS_MEDICATION = "blood_pressure_is_medication_";

    public static final String BLOOD_GLUCOSE_IS_MEDICATION = "blood_glucose_is_medication_";

    public static final String GENERAL_REPORT_COMPLICATION = "general_report_complication";

    public static final String IS_USED_DEVICE_MEASURE = "is_used_device_measure";

    public static final String SINGLEREPORT_WEIGHT_IS_FRISTIN = "single_report_weight_is_firstin";

    public static final String SINGLEREPORT_HEIGHT_IS_FRISTIN = "single_report_height_is_firstin";

    public static final String SINGLEREPORT_BMI_IS_FRISTIN = "single_report_bmi_is_firstin";

    public static final String SINGLEREPORT_FAT_RATE_IS_FRISTIN = "single_report_fat_rate_is_firstin";

    public static final String SINGLEREPORT_WATER_IS_FRISTIN = "single_report_water_is_firstin";

    public static final String SINGLEREPORT_MUSCLE_RATE_IS_FRISTIN = "single_report_muscle_rate_is_firstin";

    public static final String SINGLEREPORT_VISCERAL_FAT_RATE_IS_FRISTIN = "single_report_visceral_fat_rate_is_firstin";

    public static final String SINGLEREPORT_BMR_IS_FRISTIN = "single_report_bmr_is_firstin";

    /**
     * The stored key text is spelled differently from the constant name; existing saved flags live
     * under this exact text.
     */
    public static final String SINGLEREPORT_PROTEIN_IS_FRISTIN = "single_report_pritein_is_firstin";

    public static final String SINGLEREPORT_BONE_IS_FRISTIN = "single_report_bone_is_firstin";

    public static final String SINGLEREPORT_HEARTRATE_IS_FRISTIN = "single_report_heartrate_is_firstin";

    public static final String SINGLEREPORT_BLOODGLUCOSE_IS_FRISTIN = "single_report_bloodglucose_is_firstin";

    public static final String SINGLEREPORT_BLOODPRESSURE_IS_FRISTIN = "single_report_bloodpressure_is_firstin";

    public static final String SINGLEREPORT_SLEEP_IS_FRISTIN = "single_report_sleep_is_firstin";

    public static final String SINGLEREPORT_STEPCOUNT_IS_FRISTIN = "single_report_stepcount_is_firstin";

    public static final String IS_MAIN_DESTORY = "is_main_destroy";

    /**
     * Here too the key text differs from the constant name, and only the text matters for lookups.
     */
    public static final String MAIN_TAB_IS_FRISTIN = "mian_tab_is_fristin";

    public static final String HOSPITAL_LAST_PRO_ID = "hospital_last_pro_id";

    public static final String HOSPITAL_LAST_SELECT = "hospital_last_select";

    public static final String IS_MEASURE_WARN_BP = "is_measure_warn_bp";

    public static final String IS_MEASURE_WARN_BG = "is_measure_warn_bg";

    public static final String IS_MEASURE_WARN_WEIGHT = "is_measure_warn_weight";

    public static final String MEASURE_WARN_BP_DEVICE = "measure_warn_bp_device";

    public static final String MEASURE_WARN_WEIGHT_DEVICE = "measure_warn_weight_device";

    public static final String MEASURE_WARN_BP_TIME = "measure_warn_bp_time";

    public static final String MEASURE_WARN_WEIGHT_TIME = "measure_warn_weight_time";

    public static final String MEASURE_WARN_BG_TIME_PREDINNER = "measure_warn_bg_time_predinner";

    public static final String MEASURE_WARN_BG_TIME_AFTERDINNER = "measure_warn_bg_time_afterdinner";

    public static final String SEND_ACTION_DT = "send_action_dt_";

    /**
     * Looks the file up on every call through HApplication.getInstance(), so the application
     * object must exist before any accessor is used.
     */
    private static SharedPreferences getPreferences() {
        return HApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in this file at once, including login, location, search history and
     * reminder settings; commit writes synchronously before returning.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        editor.commit();
    }

    /**
     * commit runs on the caller's thread and blocks until written; its success result is
     * discarded, so a failed write is not reported.
     */
    public static void setIntValue(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.commit();

    }

    /**
     * Returns defValue only when the key is missing; a key previously stored with another type
     * makes SharedPreferences throw ClassCastException.
     */
    public static int getIntValue(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    /**
     * Passing null as value makes the editor remove the key, so a later getStringValue returns the
     * caller's default.
     */
    public static void setStringValue(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringValue(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void setFloatValue(String key, float value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * The second parameter is the default returned when the key is absent, despite its name.
     */
    public static float getFloatValue(String key, float value) {
        return getPreferences().getFloat(key, value);
    }

    public static void setLongValue(String key, long value) {

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Same missing-key and type-mismatch behaviour as getIntValue.
     */
    public static long getLongValue(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }
}
