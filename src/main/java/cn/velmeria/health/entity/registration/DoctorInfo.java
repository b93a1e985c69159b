package cn.velmeria.health.entity.registration;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * A doctor the inquiry server recommends for a picture-and-text inquiry (one who is online now):
 * name and photo. The first booking screens (ui/registration/SelectDoctorUI) read a
 * department's doctors as DoctorInfo too: a registration doctor, as ExpertInfo holds it.
 */
public class DoctorInfo extends ExpertInfo implements Serializable {
    @JsonField("doc_name")
    private String docName;
    @JsonField("doc_face")
    private String docFace;

    public String getDocName() {
        return docName;
    }

    public String getDocFace() {
        return docFace;
    }
}
