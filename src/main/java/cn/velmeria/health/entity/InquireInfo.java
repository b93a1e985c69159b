/*
 * Holds one follow-up message linked to a reply and a post, with its author, text, type and
 * creation text. It is the element type of DoctorReplyInfo's inquires list, and its toString
 * output appears inline whenever a DoctorReplyInfo or AppTopicInfo is printed.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

public class InquireInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * inquireId, replyId, postId and memberId are independent ints; nothing here checks that they
     * point at existing records.
     */
    private int inquireId;
    private int replyId;
    private int postId;
    private int memberId;
    private String realName;
    private String mainBody;
    private int typeId;
    private String createOn;

    public int getInquireId() {
        return inquireId;
    }

    public void setInquireId(int inquireId) {
        this.inquireId = inquireId;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMainBody() {
        return mainBody;
    }

    public void setMainBody(String mainBody) {
        this.mainBody = mainBody;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Labels match the field names with no m prefix, so output nested under DoctorReplyInfo
        // mixes both label styles.
        builder.append("InquireInfo [inquireId=").append(inquireId).append(", replyId=").append(replyId).append(", postId=").append(postId).append(", memberId=").append(memberId)
                .append(", realName=").append(realName).append(", mainBody=").append(mainBody).append(", typeId=").append(typeId).append(", createOn=").append(createOn).append("]");
        return builder.toString();
    }
}
