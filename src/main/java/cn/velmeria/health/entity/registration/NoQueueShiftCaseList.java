/*
 * Holds one bookable shift of a doctor whose numbers are not queued, read-only after parsing and
 * passed between screens as a Parcelable. Each shift carries its own plan code, payment kind and
 * prices, so two shifts of one doctor can differ in all three. The registration price is text,
 * while the records book and card prices are floats.
 */
package cn.velmeria.health.entity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * One shift of a no-queue (on-line, unnumbered) doctor: date (yyyy-MM-dd), scheduling (1 morning, 2 afternoon, 3 night, 4 all day), start time and the numbers left.
 */
public class NoQueueShiftCaseList implements Parcelable {
    @JsonField("id")
    private int id;
    @JsonField("date")
    private String date = "";
    @JsonField("begin_dt")
    private String beginDt = "";
    @JsonField("scheduling")
    private int scheduling;
    @JsonField("reg_total")
    private int regTotal;
    @JsonField("clinic_name")
    private String clinicName = "";
    @JsonField("pro_code")
    private String proCode = "";
    @JsonField("pay_type")
    private int payType;
    @JsonField("price")
    private String price = "";
    /**
     * A float, unlike the text price above and the text medical_book_price in the order requests,
     * so it must be converted before it can fill one of those fields.
     */
    @JsonField("book_price")
    private float bookPrice;
    @JsonField("card_price")
    private float cardPrice;
    @JsonField("extend_msg")
    private String extendMsg = "";

    public NoQueueShiftCaseList() {
    }

    /**
     * Reads the twelve values in the order writeToParcel writes them, including the id, which has
     * no getter; both methods must change together.
     */
    protected NoQueueShiftCaseList(Parcel in) {
        id = in.readInt();
        date = in.readString();
        beginDt = in.readString();
        scheduling = in.readInt();
        regTotal = in.readInt();
        clinicName = in.readString();
        proCode = in.readString();
        payType = in.readInt();
        price = in.readString();
        bookPrice = in.readFloat();
        cardPrice = in.readFloat();
        extendMsg = in.readString();
    }

    public String getDate() {
        return date;
    }

    public String getBeginDt() {
        return beginDt;
    }

    public int getScheduling() {
        return scheduling;
    }

    public int getRegTotal() {
        return regTotal;
    }

    public String getClinicName() {
        return clinicName;
    }

    public String getProCode() {
        return proCode;
    }

    public int getPayType() {
        return payType;
    }

    public String getPrice() {
        return price;
    }

    public float getBookPrice() {
        return bookPrice;
    }

    public float getCardPrice() {
        return cardPrice;
    }

    public String getExtendMsg() {
        return extendMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(beginDt);
        dest.writeInt(scheduling);
        dest.writeInt(regTotal);
        dest.writeString(clinicName);
        dest.writeString(proCode);
        dest.writeInt(payType);
        dest.writeString(price);
        dest.writeFloat(bookPrice);
        dest.writeFloat(cardPrice);
        dest.writeString(extendMsg);
    }

    /**
     * Lets a Parcel or Bundle rebuild a shift, or an array of shifts, through the Parcel
     * constructor.
     */
    public static final Creator<NoQueueShiftCaseList> CREATOR = new Creator<NoQueueShiftCaseList>() {
        @Override
        public NoQueueShiftCaseList createFromParcel(Parcel in) {
            return new NoQueueShiftCaseList(in);
        }

        @Override
        public NoQueueShiftCaseList[] newArray(int size) {
            return new NoQueueShiftCaseList[size];
        }
    };
}
