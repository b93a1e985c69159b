package cn.velmeria.health.entity.family;

import cn.velmeria.health.util.json.JsonField;

/**
 * A notice that a family member's resident health archive has something new: the member (patient
 * id) and the section (1 basic information, 2 examinations, 3 chronic disease follow-ups).
 */
public class FamilyNotification {
    @JsonField("patient_id")
    private String patientId;
    @JsonField("type")
    private int type;

    public String getPatientId() {
        return patientId;
    }

    public int getType() {
        return type;
    }
}
