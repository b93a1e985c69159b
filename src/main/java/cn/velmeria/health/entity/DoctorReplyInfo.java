/*
 * Holds one doctor's reply to a topic: the doctor's name, title, department, photo link, reply
 * text and counters, plus flags for collecting, rating and complaining about that doctor.
 * Instances sit in AppTopicInfo's doctorReply list, and each carries its own list of InquireInfo
 * follow-ups. Every accessor stores or returns its value unchanged, and toString prints the reply
 * together with its follow-ups.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorReplyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String keShiName;
    private int voteCount;
    /**
     * isAppraise and isAppraiseDoctor are separate fields with separate accessors; setting one
     * leaves the other unchanged.
     */
    private int isAppraise;
    private int memberId;
    private String goodAt;
    /**
     * Kept as text exactly as received; nothing here parses it or checks it as a date.
     */
    private String createOn;
    private String clinicalTitle;
    private String mainBody;
    private int satisfaction;
    /**
     * replyId is a plain int; no code here ties it to the replyId held by each InquireInfo in
     * inquires.
     */
    private int replyId;
    private int isAppraiseDoctor;
    private int isComplainDoctor;
    private String realName;
    private String imageUrl;
    private int isCollectDoctor;

    /**
     * Stored and returned by reference with no copying, and null until setInquires is called.
     */
    private ArrayList<InquireInfo> inquires;

    public String getKeShiName() {
        return keShiName;
    }

    public void setKeShiName(String keShiName) {
        this.keShiName = keShiName;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getIsAppraise() {
        return isAppraise;
    }

    public void setIsAppraise(int isAppraise) {
        this.isAppraise = isAppraise;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }

    public String getClinicalTitle() {
        return clinicalTitle;
    }

    public void setClinicalTitle(String clinicalTitle) {
        this.clinicalTitle = clinicalTitle;
    }

    public String getMainBody() {
        return mainBody;
    }

    public void setMainBody(String mainBody) {
        this.mainBody = mainBody;
    }

    public int getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(int satisfaction) {
        this.satisfaction = satisfaction;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getIsAppraiseDoctor() {
        return isAppraiseDoctor;
    }

    public void setIsAppraiseDoctor(int isAppraiseDoctor) {
        this.isAppraiseDoctor = isAppraiseDoctor;
    }

    public int getIsComplainDoctor() {
        return isComplainDoctor;
    }

    public void setIsComplainDoctor(int isComplainDoctor) {
        this.isComplainDoctor = isComplainDoctor;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsCollectDoctor() {
        return isCollectDoctor;
    }

    public void setIsCollectDoctor(int isCollectDoctor) {
        this.isCollectDoctor = isCollectDoctor;
    }

    public ArrayList<InquireInfo> getInquires() {
        return inquires;
    }

    public void setInquires(ArrayList<InquireInfo> inquires) {
        this.inquires = inquires;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Labels use an m prefix that the fields lack. Appending inquires calls
        // ArrayList.toString, so every InquireInfo is printed inline through its own toString, as
        // in mInquires=[InquireInfo [inquireId=5, ...]]; a null list prints null.
        builder.append("DoctorReplyInfo [mKeShiName=").append(keShiName).append(", mVoteCount=").append(voteCount).append(", mIsAppraise=").append(isAppraise).append(", mMemberId=")
                .append(memberId).append(", " + "mGoodAt=").append(goodAt).append(", mCreateOn=").append(createOn).append(", mClinicalTitle=").append(clinicalTitle).append(", mMainBody=")
                .append(mainBody)
                .append(", mSatisfaction=").append(satisfaction).append(", mReplyId=").append(replyId).append(", mIsAppraiseDoctor=").append(isAppraiseDoctor).append(", mIsComplainDoctor=")
                .append(isComplainDoctor)
                .append(", mRealName=").append(realName).append(", mImageUrl=").append(imageUrl).append(", mIsCollectDoctor=").append(isCollectDoctor).append(", mInquires=").append(inquires)
                .append("]");
        return builder.toString();
    }
}
