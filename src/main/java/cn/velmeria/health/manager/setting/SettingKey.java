package cn.velmeria.health.manager.setting;

/**
 * The keys of the settings SettingManager keeps. A key reads as its value, so a key joined with
 * an id ("KEY + id") names a setting of its own.
 */
public enum SettingKey {
    /** Set once the guide pages were shown. */
    KEY_APP_GUIDE("key_app_guide"),
    /** The medicines searched for, a JSON array. */
    KEY_DRUG_HISTORY("key_drug_history"),
    /** The area last picked for asking doctors, a JSON object. */
    KEY_LAST_DISEASE_ASK_DOCTOR_AREA("key_last_disease_ask_doctor_area"),
    /** The area last picked for registration, a JSON object. */
    KEY_LAST_REGISTRATION_AREA("key_last_registration_area"),
    /** Prefix of the clinic card number kept per hospital and patient. */
    KEY_REGISTRATION_CLINIC_CARD("key_registration_clinic_card"),
    /** Prefix of the registration tips already shown. */
    KEY_REGISTRATION_DIALOG_TIP("key_registration_dialog_tip"),
    /** Prefix of the inquiry message tips already shown. */
    KEY_MSG_DIALOG_TIP("key_msg_dialog_tip");

    private final String value;

    SettingKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
