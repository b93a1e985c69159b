/*
 * Serializable bean for one topic, made only of get/set pairs that store values as given, with no
 * checking or conversion. The title and creation time start as empty strings, and the id, state
 * and reply count start at zero, so an unfilled topic reads as blank rather than null.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * A topic (a question asked in the community or of a doctor): id, title, state, reply count and creation time.
 */
public class TopicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int topicId;
    private String title = "";
    private int state;
    private int replyCount;
    /**
     * The creation time is kept as text exactly as set, not as a number of milliseconds like the
     * insertDt fields of other entities.
     */
    private String createOn = "";

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }
}
