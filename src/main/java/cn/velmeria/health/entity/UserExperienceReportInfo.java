/*
 * Plain bean for the contact details of the experience report, made of get/set pairs that store
 * whatever they receive. The text fields start as empty strings, but the setters accept null as
 * given, so a caller that passes null replaces that default. The numeric fields start at zero and
 * are not range-checked. The class is not Serializable, unlike several neighbouring entities.
 */
package cn.velmeria.health.entity;

/**
 * The contact details a user leaves for the experience report, and whether they authorised it.
 */
public class UserExperienceReportInfo {
    private int userID;
    private String userName = "";
    private String userAddress = "";
    private String userPhone = "";
    private String userEmail = "";
    /**
     * A bare int whose meaning this class does not define; any value is stored unchanged.
     */
    private int userSet;
    private String userZipCode = "";
    /**
     * The authorisation answer is an int, not a boolean, so code reading it must compare with the
     * number it expects.
     */
    private int userIsAuthorize;
    /**
     * Like the other flags here, stored as an int with no limit to 0 or 1.
     */
    private int isDelete;
    private int seqId;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public int getUserSet() {
        return userSet;
    }

    public void setUserSet(int userSet) {
        this.userSet = userSet;
    }

    public String getUserZipCode() {
        return userZipCode;
    }

    public void setUserZipCode(String userZipCode) {
        this.userZipCode = userZipCode;
    }

    public int getUserIsAuthorize() {
        return userIsAuthorize;
    }

    public void setUserIsAuthorize(int userIsAuthorize) {
        this.userIsAuthorize = userIsAuthorize;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }
}
