/*
 * Carries one topic record: the poster's details, flags, images and the doctor replies given to
 * it, on top of whatever TopicInfo supplies. Each field is read and written through a plain getter
 * and setter with no checks, so nulls and any int value pass straight through. The nested lists
 * link it to DoctorReplyInfo, which in turn holds InquireInfo entries. toString renders that whole
 * tree as one string for logging.
 */
package cn.velmeria.health.entity;

import java.util.ArrayList;

public class AppTopicInfo extends TopicInfo {
    private static final long serialVersionUID = 1L;

    /**
     * The int fields named is... are stored exactly as given; no method here limits them to 0 or 1
     * or to any other range.
     */
    private int memberId;
    private String realName;
    private int sex;
    private String age;
    private String mainBody;
    private int isAnonymous;
    private int isYunFu;
    private int isTreat;
    private String replenish;
    /**
     * Held by reference: the setter stores the caller's list and the getter hands back that same
     * list, so a change made through either side is seen by the other; it stays null until set.
     */
    private ArrayList<DoctorReplyInfo> doctorReply;
    private int isBest;
    private int isRead;
    private ArrayList<TopicImgInfo> topicImgInfos;

    private int isCollectDoctor;
    private int isAppraiseDoctor;
    private int isComplainDoctor;
    private int bannerCount;

    private int typeId;
    private String duration;
    private String treatResult;

    private String clinicalTitle;
    private int sameCount;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getMainBody() {
        return mainBody;
    }

    public void setMainBody(String mainBody) {
        this.mainBody = mainBody;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public int getIsYunFu() {
        return isYunFu;
    }

    public void setIsYunFu(int isYunFu) {
        this.isYunFu = isYunFu;
    }

    public int getIsTreat() {
        return isTreat;
    }

    public void setIsTreat(int isTreat) {
        this.isTreat = isTreat;
    }

    public String getReplenish() {
        return replenish;
    }

    public void setReplenish(String replenish) {
        this.replenish = replenish;
    }

    public ArrayList<DoctorReplyInfo> getDoctorReply() {
        return doctorReply;
    }

    public void setDoctorReply(ArrayList<DoctorReplyInfo> doctorReply) {
        this.doctorReply = doctorReply;
    }

    public int getIsBest() {
        return isBest;
    }

    public void setIsBest(int isBest) {
        this.isBest = isBest;
    }

    /**
     * Like doctorReply, this list is shared by reference with whoever set it and is null until
     * set.
     */
    public ArrayList<TopicImgInfo> getTopicImgInfos() {
        return topicImgInfos;
    }

    public void setTopicImgInfos(ArrayList<TopicImgInfo> topicImgInfos) {
        this.topicImgInfos = topicImgInfos;
    }

    /**
     * The accessor pair is spelled getIsread and setIsread while the field is isRead, so code that
     * finds the value by accessor name must use the lower-case r.
     */
    public int getIsread() {
        return isRead;
    }

    public void setIsread(int isread) {
        this.isRead = isread;
    }

    public int getIsCollectDoctor() {
        return isCollectDoctor;
    }

    public void setIsCollectDoctor(int isCollectDoctor) {
        this.isCollectDoctor = isCollectDoctor;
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

    public int getBannerCount() {
        return bannerCount;
    }

    public void setBannerCount(int bannerCount) {
        this.bannerCount = bannerCount;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTreatResult() {
        return treatResult;
    }

    public void setTreatResult(String treatResult) {
        this.treatResult = treatResult;
    }

    public String getClinicalTitle() {
        return clinicalTitle;
    }

    public void setClinicalTitle(String clinicalTitle) {
        this.clinicalTitle = clinicalTitle;
    }

    public int getSameCount() {
        return sameCount;
    }

    public void setSameCount(int sameCount) {
        this.sameCount = sameCount;
    }

    @Override
    public String toString() {
        // Builds one line from every field declared in this class; fields inherited from TopicInfo
        // are not included.
        StringBuilder builder = new StringBuilder();
        // Labels carry an m prefix (mMemberId, mIsread) that the field names lack, so log searches
        // must use the labels. Appending a list calls ArrayList.toString, which renders each
        // DoctorReplyInfo or TopicImgInfo through its own toString, giving for example
        // mDoctorReply=[DoctorReplyInfo [...]]; a null list prints as null.
        builder.append("AppTopicInfo [mMemberId=").append(memberId).append(", mRealName=").append(realName).append(", mSex=").append(sex).append(", mAge=").append(age).append(", mMainBody=")
                .append(mainBody).append(", "
                + "mIsAnonymous=").append(isAnonymous).append(", mIsYunFu=").append(isYunFu).append(", mIsTreat=").append(isTreat).append(", mReplenish=")
                .append(replenish)
                .append(", mDoctorReply=").append(doctorReply)
                .append(", mIsBest=").append(isBest).append(", mIsread=").append(isRead).append(", mTopicImgInfos=").append(topicImgInfos)
                .append(", mIsCollectDoctor=").append(isCollectDoctor)
                .append(", mIsAppraiseDoctor=").append(isAppraiseDoctor).append(", mIsComplainDoctor=").append(isComplainDoctor).append(", mBannerCount=").append(bannerCount)
                .append(", mTypeId=").append(typeId).append(", mDuration=").append(duration).append(", mTreatResult=").append(treatResult).append(", mClinicalTitle=").append(clinicalTitle)
                .append(", mSameCount=").append(sameCount).append("]");
        return builder.toString();
    }
}
