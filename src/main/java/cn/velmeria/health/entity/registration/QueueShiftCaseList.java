/*
 * Holds one numbered queue slot, filled from JSON through the @JsonField keys, and moves it
 * between Android components as a Parcelable. The JSON path sets the private fields directly. The
 * Parcel path copies the same thirteen values in a fixed order through writeToParcel and the
 * Parcel constructor. Both methods must list the fields in the same order and with the same types,
 * because a Parcel holds values by position only.
 */
package cn.velmeria.health.entity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * One numbered slot of a queue (on-line, time-numbered) shift: date (yyyy-MM-dd), start time (HH:mm), its number in the queue and state (0 free).
 */
public class QueueShiftCaseList implements Parcelable {
    @JsonField("id")
    private int id;
    /**
     * The String fields start as empty text, so a slot made with the no-argument constructor
     * returns "" rather than null before anything fills it.
     */
    @JsonField("date")
    private String date = "";
    @JsonField("start_dt")
    private String startDt = "";
    @JsonField("order")
    private int order;
    @JsonField("state")
    private int state;
    @JsonField("scheduling")
    private int scheduling;
    @JsonField("clinic_name")
    private String clinicName = "";
    @JsonField("pro_code")
    private String proCode = "";
    @JsonField("pay_type")
    private int payType;
    /**
     * price is kept as text, while bookPrice and cardPrice are floats; each value goes through the
     * matching Parcel call (writeString or writeFloat) and back.
     */
    @JsonField("price")
    private String price = "";
    @JsonField("book_price")
    private float bookPrice;
    @JsonField("card_price")
    private float cardPrice;
    @JsonField("extend_msg")
    private String extendMsg = "";

    public QueueShiftCaseList() {
    }

    /**
     * Reads values back in exactly the order writeToParcel writes them: int, two Strings, three
     * ints, two Strings, int, String, two floats, String. Swapping two reads of the same type,
     * such as date and startDt, would silently give each field the other's value.
     */
    protected QueueShiftCaseList(Parcel in) {
        id = in.readInt();
        date = in.readString();
        startDt = in.readString();
        order = in.readInt();
        state = in.readInt();
        scheduling = in.readInt();
        clinicName = in.readString();
        proCode = in.readString();
        payType = in.readInt();
        price = in.readString();
        bookPrice = in.readFloat();
        cardPrice = in.readFloat();
        extendMsg = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getStartDt() {
        return startDt;
    }

    public int getOrder() {
        return order;
    }

    public int getState() {
        return state;
    }

    public int getScheduling() {
        return scheduling;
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
        dest.writeString(startDt);
        dest.writeInt(order);
        dest.writeInt(state);
        dest.writeInt(scheduling);
        dest.writeString(clinicName);
        dest.writeString(proCode);
        dest.writeInt(payType);
        dest.writeString(price);
        dest.writeFloat(bookPrice);
        dest.writeFloat(cardPrice);
        dest.writeString(extendMsg);
    }

    public static final Creator<QueueShiftCaseList> CREATOR = new Creator<QueueShiftCaseList>() {
        @Override
        public QueueShiftCaseList createFromParcel(Parcel in) {
            return new QueueShiftCaseList(in);
        }

        @Override
        public QueueShiftCaseList[] newArray(int size) {
            return new QueueShiftCaseList[size];
        }
    };
}
