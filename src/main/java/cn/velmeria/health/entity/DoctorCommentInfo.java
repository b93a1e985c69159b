/*
 * Holds one serializable doctor comment as plain fields; the text fields start empty, not null.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * A user's comment on a doctor: score, text and time.
 */
public class DoctorCommentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int askScore;
    private String content = "";
    /**
     * Kept as text exactly as received, with no date parsing.
     */
    private String createOn = "";

    public int getAskScore() {
        return askScore;
    }

    public void setAskScore(int askScore) {
        this.askScore = askScore;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }
}
