/*
 * Plain data holder for one entry of the collected-doctor list. It is filled from the reply fields
 * named in its annotations and read through getters only.
 */
package cn.velmeria.health.manager.mine.collection;

import cn.velmeria.health.util.json.JsonField;

/**
 * One collected doctor: an online (GZ) doctor (collect type 1) or a hospital's registration
 * expert (collect type 3, with the hospital and department the expert belongs to).
 */
public class DoctorCollectionInfo {
    /**
     * The value 1 or 3 is also what addDoctorToCollection and deleteDoctorFromCollection take as
     * collectType.
     */
    @JsonField("collect_type")
    private int collectType;
    /**
     * The ids are strings, matching the String docId, hospId and deptId that the collection
     * requests send.
     */
    @JsonField("doc_id")
    private String docId = "";
    @JsonField("hosp_id")
    private String hospId = "";
    @JsonField("dept_id")
    private String deptId = "";
    /**
     * The Java names differ from the JSON keys: name is "doc_name", title is "job_title" and
     * avatar is "doc_face".
     */
    @JsonField("doc_name")
    private String name = "";
    @JsonField("job_title")
    private String title = "";
    @JsonField("hospital")
    private String hospital = "";
    @JsonField("department")
    private String department = "";
    @JsonField("doc_face")
    private String avatar = "";

    public int getCollectType() {
        return collectType;
    }

    public String getDocId() {
        return docId;
    }

    public String getHospId() {
        return hospId;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartment() {
        return department;
    }

    public String getAvatar() {
        return avatar;
    }
}
