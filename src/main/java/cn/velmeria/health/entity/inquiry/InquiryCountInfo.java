package cn.velmeria.health.entity.inquiry;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * Today's free inquiries of the user (without a chosen doctor): the price of one past the free
 * ones, how many are free a day and how many are left; on a refusal only the server's message.
 */
public class InquiryCountInfo implements Serializable {
    @JsonField("msg")
    private String message;

    @JsonField("info")
    private CountInfo info;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CountInfo getInfo() {
        return info;
    }

    public static class CountInfo implements Serializable {
        @JsonField("price")
        private float price;

        @JsonField("total")
        private int total;

        @JsonField("remain")
        private int remain;

        public float getPrice() {
            return price;
        }

        public int getTotal() {
            return total;
        }

        public int getRemain() {
            return remain;
        }
    }
}
