package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;

/**
 * A patient's evaluation of a doctor: who, the score, the tags, the text and when (insert_dt, milliseconds); filled by JsonHelper.
 */
public class CommentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("user_name")
    private String userName = "";
    @JsonField("score")
    private float score;
    @JsonField("tags")
    private String tags = "";
    @JsonField("content")
    private String content = "";
    @JsonField("insert_dt")
    private long insertDt;

    public String getUserName() {
        return userName;
    }

    public float getScore() {
        return score;
    }

    public String getTags() {
        return tags;
    }

    public String getContent() {
        return content;
    }

    public long getInsertDt() {
        return insertDt;
    }
}
