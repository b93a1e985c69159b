/*
 * Holds a doctor's state as two ints filled from JSON through the JsonField keys. The class has no
 * setters, so the values come only from whatever fills the annotated fields.
 */
package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;

/**
 * A doctor's current state: online state and business (inquiry) state.
 */
public class DoctorStateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The annotation maps the JSON key onto the field.
     */
    @JsonField("online_state")
    private int onlineState;
    @JsonField("business_state")
    private int businesstate;

    public int getOnlineState() {
        return onlineState;
    }

    public int getBusinesstate() {
        return businesstate;
    }
}
