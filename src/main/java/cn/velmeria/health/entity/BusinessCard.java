/*
 * Stores the user's card as mutable fields, with getters returning what the setters stored. Text
 * starts empty and numbers start at 0, except gender, which starts at -1 so an unset gender
 * differs from any real code.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * The user's card: nickname, birthday (yyyyMMdd as a number), gender, blood type and the tokens that version the avatar and the properties.
 */
public class BusinessCard implements Serializable {
    /**
     * The -1 default marks a card whose gender has never been set.
     */
    private byte gender = -1;
    private int userId;
    private String name = "";
    /**
     * Packed as one number, e.g. 19900315: 19900315 / 10000 gives year 1990, (19900315 / 100) %
     * 100 gives month 3, and 19900315 % 100 gives day 15.
     */
    private int birthday;
    private int bloodType;
    /**
     * Both tokens are stored as given; this class does not compare or raise them.
     */
    private int avatarToken;
    private int propertyToken;

    public byte getGender() {
        return gender;
    }

    public void setGender(byte gender) {
        this.gender = gender;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public int getBloodType() {
        return bloodType;
    }

    public void setBloodType(int bloodType) {
        this.bloodType = bloodType;
    }

    public int getAvatarToken() {
        return avatarToken;
    }

    public void setAvatarToken(int avatarToken) {
        this.avatarToken = avatarToken;
    }

    public int getPropertyToken() {
        return propertyToken;
    }

    public void setPropertyToken(int propertyToken) {
        this.propertyToken = propertyToken;
    }
}
