/*
 * Holds the real-name status that bank card verification needs: whether the user is verified, the
 * name, the ID card number, the bank card number and the phone. It also holds the control value
 * described on that field. Each field is tagged with the JSON key it corresponds to. Only getters
 * are shown, so the values come from JSON mapping.
 */
package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * 银行卡实名认证信息
 */
public class RealNameForBankInfo implements Serializable {
    /**
     * The key names are the snake_case forms of the fields, for example "is_real_name" for
     * isRealName.
     */
    @JsonField("is_real_name")
    private boolean isRealName;
    /**
     * The strings start as "", so keys missing from the JSON leave empty text rather than null.
     */
    @JsonField("real_name")
    private String realName = "";
    @JsonField("id_card")
    private String idCard = "";
    @JsonField("bank_card")
    private String bankCard = "";
    @JsonField("phone_num")
    private String phoneNum = "";
    /** 非0时挂号需要实名 */
    @JsonField("real_name_control")
    private int realNameControl;

    /**
     * This getter is named getIsRealName, not isIsRealName, so code that looks up bean accessors
     * by name must use that form.
     */
    public boolean getIsRealName() {
        return isRealName;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getBankCard() {
        return bankCard;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getRealNameControl() {
        return realNameControl;
    }
}
