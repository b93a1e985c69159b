/*
 * Holds one recently used login: the account (user id), the phone number and the password. Each
 * field is tagged with its JSON key, so a list of these can be stored and read back as JSON.
 */
package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * 最近登录过的帐号：帐号（用户id）、手机号与密码
 */
public class RecentLoginAccount implements Serializable {
    /**
     * Each field starts as "", so a missing key gives empty text.
     */
    @JsonField("account")
    private String account = "";
    @JsonField("phone_num")
    private String phoneNum = "";
    /**
     * The password is stored in this object as the text that is given to the setter.
     */
    @JsonField("pwd")
    private String pwd = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
