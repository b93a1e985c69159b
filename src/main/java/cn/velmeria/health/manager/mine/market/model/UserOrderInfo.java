package cn.velmeria.health.manager.mine.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * One order of the user's: the goods bought, how it was paid (points or cash, see GoodAnnotation),
 * its deal state, the shipping address of real goods and, for service goods, the verify code and
 * the shop. insertDt is in milliseconds; dealDt and expiryDate are in seconds. orderInfo is the
 * text a cash payment sends to the pay channel.
 */
public class UserOrderInfo implements Parcelable {
    @JsonField("order_id")
    private String orderId;
    @JsonField("goods_id")
    private int goodsId;
    @JsonField("goods_name")
    private String goodsName;
    @JsonField("goods_pic")
    private String goodsPic;
    @JsonField("goods_type")
    @GoodAnnotation.GoodsType
    private int goodsType;
    @JsonField("buy_type")
    @GoodAnnotation.BuyType
    private int buyType;
    @JsonField("buy_num")
    private int buyNum;
    @JsonField("deal_state")
    @GoodAnnotation.DealState
    private int dealState;
    @JsonField("integral")
    private int integral;
    @JsonField("goods_price")
    private double goodsPrice;
    @JsonField("current_price")
    private double currentPrice;
    @JsonField("deal_value")
    private double dealValue;
    @JsonField("consignee")
    private String consignee;
    @JsonField("user_phone")
    private String userPhone;
    @JsonField("user_addr")
    private String userAddr;
    @JsonField("verify_code")
    private String verifyCode;
    @JsonField("expiry_date")
    private long expiryDate;
    @JsonField("qr_code")
    private String qrCode;
    @JsonField("shop_name")
    private String shopName;
    @JsonField("shop_tel")
    private String shopTel;
    @JsonField("shop_address")
    private String shopAddress;
    @JsonField("shop_longitude")
    private double longitude;
    @JsonField("shop_latitude")
    private double latitude;
    @JsonField("insert_dt")
    private long insertDt;
    @JsonField("deal_dt")
    private long dealDt;
    @JsonField("order_info")
    private String orderInfo;

    public UserOrderInfo() {
    }

    protected UserOrderInfo(Parcel in) {
        orderId = in.readString();
        goodsId = in.readInt();
        goodsName = in.readString();
        goodsPic = in.readString();
        goodsType = in.readInt();
        buyType = in.readInt();
        buyNum = in.readInt();
        dealState = in.readInt();
        integral = in.readInt();
        goodsPrice = in.readDouble();
        currentPrice = in.readDouble();
        dealValue = in.readDouble();
        consignee = in.readString();
        userPhone = in.readString();
        userAddr = in.readString();
        verifyCode = in.readString();
        expiryDate = in.readLong();
        qrCode = in.readString();
        shopName = in.readString();
        shopTel = in.readString();
        shopAddress = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        insertDt = in.readLong();
        dealDt = in.readLong();
        orderInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeInt(goodsId);
        dest.writeString(goodsName);
        dest.writeString(goodsPic);
        dest.writeInt(goodsType);
        dest.writeInt(buyType);
        dest.writeInt(buyNum);
        dest.writeInt(dealState);
        dest.writeInt(integral);
        dest.writeDouble(goodsPrice);
        dest.writeDouble(currentPrice);
        dest.writeDouble(dealValue);
        dest.writeString(consignee);
        dest.writeString(userPhone);
        dest.writeString(userAddr);
        dest.writeString(verifyCode);
        dest.writeLong(expiryDate);
        dest.writeString(qrCode);
        dest.writeString(shopName);
        dest.writeString(shopTel);
        dest.writeString(shopAddress);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeLong(insertDt);
        dest.writeLong(dealDt);
        dest.writeString(orderInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserOrderInfo> CREATOR = new Creator<UserOrderInfo>() {
        @Override
        public UserOrderInfo createFromParcel(Parcel in) {
            return new UserOrderInfo(in);
        }

        @Override
        public UserOrderInfo[] newArray(int size) {
            return new UserOrderInfo[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    @GoodAnnotation.GoodsType
    public int getGoodsType() {
        return goodsType;
    }

    @GoodAnnotation.BuyType
    public int getBuyType() {
        return buyType;
    }

    public int getBuyNum() {
        return buyNum;
    }

    @GoodAnnotation.DealState
    public int getDealState() {
        return dealState;
    }

    public int getIntegral() {
        return integral;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public double getDealValue() {
        return dealValue;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserAddr() {
        return userAddr;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopTel() {
        return shopTel;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public long getDealDt() {
        return dealDt;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
