/*
 * Holds one goods item as decoded from JSON through the JsonField names. It covers identity, goods
 * type and payment mode, the points and cash prices, stock counts, description images, and the
 * owning shop's contact and location. Besides plain accessors it implements Parcelable:
 * writeToParcel writes every field in one fixed order and the Parcel constructor reads them back
 * in that same order. A new field has to go into both lists at the same position, and into
 * toString if it should appear there.
 */
package cn.velmeria.health.manager.mine.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

import java.util.Arrays;

/**
 * 商品详情
 */
public class GoodsDetail implements Parcelable {
    @JsonField("goods_id")
    private String goodsId;
    @JsonField("goods_name")
    private String goodsName;
    @JsonField("goods_desc")
    private String goodsDesc;
    @JsonField("goods_type")
    @GoodAnnotation.GoodsType
    private int goodsType;
    @JsonField("type_name")
    private String typeName;
    @JsonField("goods_pic")
    private String goodsPic;
    @JsonField("buy_type")
    @GoodAnnotation.BuyType
    private int buyType;
    @JsonField("integral")
    private int integral;
    @JsonField("goods_price")
    private double goodsPrice;
    @JsonField("current_price")
    private double currentPrice;
    @JsonField("exchange_desc")
    private String exchangeDesc;
    @JsonField("limit_num")
    private int limitNum;
    @JsonField("total_num")
    private int totalNum;
    @JsonField("sold_num")
    private int soldNum;
    @JsonField("goods_url")
    private String goodsUrl;
    /**
     * Stays null when nothing assigns it; toString prints that as "null" through Arrays.toString.
     */
    @JsonField("desc_pic")
    private String[] descPics; //    商品图片详情
    @JsonField("shop_name")
    private String shopName; //    商品所属门店名称
    @JsonField("shop_tel")
    private String shopTel; //    商品所属门店电话
    @JsonField("shop_address")
    private String address; //    商品所属门店地址
    /**
     * Longitude and latitude are kept as strings, so a caller has to parse them before doing any
     * arithmetic.
     */
    @JsonField("shop_longitude")
    private String longitude; //    商品所属门店经度
    @JsonField("shop_latitude")
    private String latitude; //    商品所属门店纬度
    @JsonField("max_deduction")
    private double maxDeduction; //     最多可减免
    /**
     * Leaves every field at its default: strings null, numbers 0. goodsType and buyType are
     * therefore 0, which is outside both IntDefs until something assigns them.
     */
    public GoodsDetail() {
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopTel() {
        return shopTel;
    }

    public void setShopTel(String shopTel) {
        this.shopTel = shopTel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    @GoodAnnotation.GoodsType
    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(@GoodAnnotation.GoodsType int goodsType) {
        this.goodsType = goodsType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    @GoodAnnotation.BuyType
    public int getBuyType() {
        return buyType;
    }

    public void setBuyType(@GoodAnnotation.BuyType int buyType) {
        this.buyType = buyType;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getExchangeDesc() {
        return exchangeDesc;
    }

    public void setExchangeDesc(String exchangeDesc) {
        this.exchangeDesc = exchangeDesc;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getSoldNum() {
        return soldNum;
    }

    public void setSoldNum(int soldNum) {
        this.soldNum = soldNum;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    public String[] getDescPics() {
        return descPics;
    }

    public void setDescPics(String[] descPics) {
        this.descPics = descPics;
    }

    public double getMaxDeduction() {
        return maxDeduction;
    }

    public void setMaxDeduction(double maxDeduction) {
        this.maxDeduction = maxDeduction;
    }

    @Override
    public String toString() {
        // Fields appear in parcel order, with currentPrice after descPics, not in declaration
        // order.
        return "GoodsDetail{" +
                "goodsId='" + goodsId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsDesc='" + goodsDesc + '\'' +
                ", goodsType=" + goodsType +
                ", typeName='" + typeName + '\'' +
                ", goodsPic='" + goodsPic + '\'' +
                ", buyType=" + buyType +
                ", integral=" + integral +
                ", goodsPrice=" + goodsPrice +
                ", exchangeDesc='" + exchangeDesc + '\'' +
                ", limitNum=" + limitNum +
                ", totalNum=" + totalNum +
                ", soldNum=" + soldNum +
                ", goodsUrl='" + goodsUrl + '\'' +
                ", descPics=" + Arrays.toString(descPics) +
                ", currentPrice=" + currentPrice +
                ", shopName='" + shopName + '\'' +
                ", shopTel='" + shopTel + '\'' +
                ", address='" + address + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", maxDeduction=" + maxDeduction +
                '}';
    }

    /**
     * Reads must mirror writeToParcel exactly, in both order and type. Reading currentPrice before
     * descPics, for example, would misread every later field.
     */
    protected GoodsDetail(Parcel in) {
        goodsId = in.readString();
        goodsName = in.readString();
        goodsDesc = in.readString();
        goodsType = in.readInt();
        typeName = in.readString();
        goodsPic = in.readString();
        buyType = in.readInt();
        integral = in.readInt();
        goodsPrice = in.readDouble();
        exchangeDesc = in.readString();
        limitNum = in.readInt();
        totalNum = in.readInt();
        soldNum = in.readInt();
        goodsUrl = in.readString();
        // Pairs with writeStringArray, which also carries a null array through so it comes back
        // null.
        descPics = in.createStringArray();
        // currentPrice sits here, after descPics and not next to goodsPrice; both sides of the
        // parcel use this position.
        currentPrice = in.readDouble();
        shopName = in.readString();
        shopTel = in.readString();
        address = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        maxDeduction = in.readDouble();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and numbers, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout the protected constructor reads back. flags is unused
        // because no nested Parcelable is written.
        dest.writeString(goodsId);
        dest.writeString(goodsName);
        dest.writeString(goodsDesc);
        dest.writeInt(goodsType);
        dest.writeString(typeName);
        dest.writeString(goodsPic);
        dest.writeInt(buyType);
        dest.writeInt(integral);
        dest.writeDouble(goodsPrice);
        dest.writeString(exchangeDesc);
        dest.writeInt(limitNum);
        dest.writeInt(totalNum);
        dest.writeInt(soldNum);
        dest.writeString(goodsUrl);
        dest.writeStringArray(descPics);
        dest.writeDouble(currentPrice);
        dest.writeString(shopName);
        dest.writeString(shopTel);
        dest.writeString(address);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeDouble(maxDeduction);
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild a GoodsDetail from a
     * Parcel; newArray lets typed arrays of GoodsDetail be created.
     */
    public static final Creator<GoodsDetail> CREATOR = new Creator<GoodsDetail>() {
        @Override
        public GoodsDetail createFromParcel(Parcel in) {
            return new GoodsDetail(in);
        }

        @Override
        public GoodsDetail[] newArray(int size) {
            return new GoodsDetail[size];
        }
    };
}
