/*
 * Maps one doctor record from the video server onto CNDoctorDetail, so screens written against
 * CNDoctorDetail can show a video doctor. JsonHelper fills the fields named by the JsonField keys.
 * The five overrides then answer the CNDoctorDetail questions from this class's own fields rather
 * than from the fields inherited from CNDoctorDetail. Changing a name, department, title or avatar
 * through a setter therefore also changes what the waiting and session screens read.
 */
package cn.velmeria.health.entity;

import cn.velmeria.health.entity.doctor.CNDoctorDetail;
import cn.velmeria.health.util.json.JsonField;

/**
 * A video doctor as the video server lists it; filled by JsonHelper. The waiting and session
 * screens read it as the doctor they show (CNDoctorDetail): number = id, name, department =
 * belong, title = job, picture = avatar.
 */
public class VideoDoctorInfo extends CNDoctorDetail {
    /**
     * Each JsonField value is the key JsonHelper looks for in the server JSON, so it must match
     * the server's spelling exactly, not the Java field name.
     */
    @JsonField("name")
    private String name = "";
    @JsonField("belong")
    private String belong = "";
    @JsonField("job")
    private String job = "";
    @JsonField("good_at")
    private String goodAt = "";
    @JsonField("avatar_url")
    private String avatarUrl = "";
    @JsonField("online_state")
    private int onlineState;
    /**
     * The numeric id is the only source of getDocNo, which turns it into text.
     */
    @JsonField("id")
    private int id;
    @JsonField("is_show_patient_info")
    private int isShowPatientInfo;
    @JsonField("introdution")
    private String introdution = "";
    @JsonField("hospital")
    private String hospital = "";
    @JsonField("area")
    private String area = "";
    @JsonField("msg")
    private String msg = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getJob() {
        return job;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsShowPatientInfo() {
        return isShowPatientInfo;
    }

    public String getIntrodution() {
        return introdution;
    }

    public String getHospital() {
        return hospital;
    }

    public String getArea() {
        return area;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the numeric id as text instead of the inherited docNo value; for example, an id of
     * 1024 gives "1024", and an unset id gives "0".
     */
    @Override
    public String getDocNo() {
        return String.valueOf(id);
    }

    /**
     * Returns this class's name field, so setName changes it; the inherited docName field is not
     * read.
     */
    @Override
    public String getDocName() {
        return name;
    }

    /**
     * The department shown is the belong value, so setBelong changes it.
     */
    @Override
    public String getDepartment() {
        return belong;
    }

    /**
     * The title shown is the job value; this class has no setter for job, so it comes only from
     * JSON.
     */
    @Override
    public String getDocTitle() {
        return job;
    }

    /**
     * The avatar address shown is avatarUrl, so setAvatarUrl changes the picture the screens load.
     */
    @Override
    public String getUrl() {
        return avatarUrl;
    }
}
