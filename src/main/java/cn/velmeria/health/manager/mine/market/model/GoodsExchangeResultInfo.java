/*
 * Carries the server's reply to a goods exchange: the reply's own code and message, the user's
 * points balance afterwards, the new order's id, and the order itself as a nested UserOrderInfo.
 * HealthMarketManager reads curIntegral, treating -1 as no new balance, and passes orderInfo to
 * the order listeners. Parcel reads and writes use the same field order.
 */
package cn.velmeria.health.manager.mine.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

public class GoodsExchangeResultInfo implements Parcelable {
    /**
     * code and message come from the reply body. They are separate from the result code the
     * requester passes to onResult, and HealthMarketManager checks only that result code.
     */
    @JsonField("code")
    private int code;
    @JsonField("message")
    private String message;
    /**
     * HealthMarketManager treats -1 as "keep the stored balance"; any other value replaces it.
     */
    @JsonField("cur_integral")
    private int curIntegral;
    @JsonField("order_id")
    private String orderId;
    @JsonField("info")
    private UserOrderInfo orderInfo;

    public GoodsExchangeResultInfo() {
    }

    protected GoodsExchangeResultInfo(Parcel in) {
        code = in.readInt();
        message = in.readString();
        curIntegral = in.readInt();
        orderId = in.readString();
        // Uses UserOrderInfo's class loader so the nested object can be rebuilt. A null written by
        // writeParcelable reads back as null.
        orderInfo = in.readParcelable(UserOrderInfo.class.getClassLoader());
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCurIntegral() {
        return curIntegral;
    }

    public void setCurIntegral(int curIntegral) {
        this.curIntegral = curIntegral;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public UserOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(UserOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeInt(curIntegral);
        dest.writeString(orderId);
        dest.writeParcelable(orderInfo, flags);
    }

    public static final Creator<GoodsExchangeResultInfo> CREATOR = new Creator<GoodsExchangeResultInfo>() {
        @Override
        public GoodsExchangeResultInfo createFromParcel(Parcel in) {
            return new GoodsExchangeResultInfo(in);
        }

        @Override
        public GoodsExchangeResultInfo[] newArray(int size) {
            return new GoodsExchangeResultInfo[size];
        }
    };
}
