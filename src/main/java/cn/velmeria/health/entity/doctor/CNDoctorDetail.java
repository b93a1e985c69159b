package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * A video doctor as the waiting and session screens show it: number, name, department, title and
 * avatar address.
 */
public class CNDoctorDetail implements Serializable {
    @JsonField("doc_no")
    private String docNo = "";
    @JsonField("doc_name")
    private String docName = "";
    @JsonField("department")
    private String department = "";
    @JsonField("doc_title")
    private String docTitle = "";
    @JsonField("url")
    private String url = "";

    public String getDocNo() {
        return docNo;
    }

    public String getDocName() {
        return docName;
    }

    public String getDepartment() {
        return department;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public String getUrl() {
        return url;
    }
}
