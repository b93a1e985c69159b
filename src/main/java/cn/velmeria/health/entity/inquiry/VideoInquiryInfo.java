/*
 * Holds a finished video or audio inquiry bound from JSON through @JsonField keys, with getters
 * only; its text fields default to empty strings, so a fresh object yields "" rather than null.
 * Results of getIsVideo are compared with IS_AUDIO, declared at the end of the class.
 */
package cn.velmeria.health.entity.inquiry;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;

/**
 * A finished video or audio inquiry as its detail page shows it: the doctor, the times (seconds), the first diagnosis, the proposal and whether the user commented; filled by JsonHelper.
 */
public class VideoInquiryInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable while the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @JsonField("inquiry_id")
    private String inquiryId = "";
    @JsonField("doc_id")
    private String docId = "";
    @JsonField("doctor_name")
    private String doctorName = "";
    @JsonField("avatar_url")
    private String avatarUrl = "";
    @JsonField("dept")
    private String dept = "";
    @JsonField("job_title")
    private String jobTitle = "";
    @JsonField("hospital")
    private String hospital = "";
    @JsonField("begin_dt")
    private long beginDt;
    @JsonField("end_dt")
    private long endDt;
    @JsonField("is_video")
    private int isVideo;
    /**
     * The key must stay spelled exactly first_diagnosi for the value to bind; the field and its
     * getter use the same spelling.
     */
    @JsonField("first_diagnosi")
    private String firstDiagnosi = "";
    @JsonField("proposal")
    private String proposal = "";
    @JsonField("had_comment")
    private int hadComment;

    public String getInquiryId() {
        return inquiryId;
    }

    public String getDocId() {
        return docId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDept() {
        return dept;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getHospital() {
        return hospital;
    }

    public long getBeginDt() {
        return beginDt;
    }

    public long getEndDt() {
        return endDt;
    }

    /**
     * An unset object returns 0, which equals IS_AUDIO, so a record that was never filled reads as
     * audio.
     */
    public int getIsVideo() {
        return isVideo;
    }

    public String getFirstDiagnosi() {
        return firstDiagnosi;
    }

    public String getProposal() {
        return proposal;
    }

    public int getHadComment() {
        return hadComment;
    }

    /** is_video of an audio inquiry. */
    public static final int IS_AUDIO = 0;
}
