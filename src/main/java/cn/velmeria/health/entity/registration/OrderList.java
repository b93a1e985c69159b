/*
 * Represents one row of the appointment list and can travel between Android components as a
 * Parcelable. JSON keys come from JsonField annotations, two of which differ from the field names.
 * writeToParcel and the Parcel constructor write and read the same fields in the same fixed order.
 * CREATOR rebuilds instances from a Parcel through that constructor.
 */
package cn.velmeria.health.entity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/** 
* @ClassName: OrderList 
* @Description: 预约挂号， 预约列表 
*/
public class OrderList implements Parcelable{
	/**
	 * orderId : 预约记录主键id
	 * patientName : 就诊人姓名
	 * hospitalName : 医院名称
	 * hdeptName :  科室名称
	 * expertName :  医生姓名
	 * shiftDate :挂号时间
	 * insert_dt : 下单时间
	 */

	@JsonField("orderId")
	private String orderId = "";

	@JsonField("patientName")
	private String patientName = "";

	@JsonField("hospitalName")
	private String hospitalName = "";

	@JsonField("hdeptName")
	private String hdeptName = "";

	@JsonField("expertName")
	private String expertName = "";

	/**
	 * Unlike the string slot fields in the detail type, timeRange, shiftDate and insertDt are
	 * numeric, so incoming values must be numbers.
	 */
	@JsonField("timeRange")
	private int timeRange;

	@JsonField("shiftDate")
	private long shiftDate;

	/**
	 * This key and is_gh300 use snake case, unlike the camel-case keys above, so renaming either
	 * Java field must keep the annotation.
	 */
	@JsonField("insert_dt")
	private long insertDt;

	@JsonField("is_gh300")
	private int isGh300;

	public OrderList() {
	}

	@Override
	public String toString() {
		return "OrderList{" +
				"expertName='" + expertName + '\'' +
				", orderId='" + orderId + '\'' +
				", patientName='" + patientName + '\'' +
				", hospitalName='" + hospitalName + '\'' +
				", hdeptName='" + hdeptName + '\'' +
				", timeRange=" + timeRange +
				", shiftDate=" + shiftDate +
				", is_gh300=" + isGh300 +
				", insertDt=" + insertDt +
				'}';
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Swapping, adding or
	 * removing a read without matching the writer misaligns every later value, for example reading
	 * a long where an int was written.
	 */
	protected OrderList(Parcel in) {
		orderId = in.readString();
		patientName = in.readString();
		hospitalName = in.readString();
		hdeptName = in.readString();
		expertName = in.readString();
		timeRange = in.readInt();
		shiftDate = in.readLong();
		insertDt = in.readLong();
		isGh300=in.readInt();
	}

	/**
	 * Android looks up this static field by the exact name CREATOR to unparcel the type, so it
	 * must stay public, static and named this way.
	 */
	public static final Creator<OrderList> CREATOR = new Creator<OrderList>() {
		@Override
		public OrderList createFromParcel(Parcel in) {
			return new OrderList(in);
		}

		@Override
		public OrderList[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null, for the framework
			// to fill in.
			return new OrderList[size];
		}
	};

	/**
	 * Accessor names keep the underscored form of the JSON key while the field itself is camel
	 * case.
	 */
	public int getIs_gh300() {
		return isGh300;
	}

	public void setIs_gh300(int is_gh300) {
		this.isGh300 = is_gh300;
	}

	public long getInsertDt() {
		return insertDt;
	}

	public void setInsertDt(long insertDt) {
		this.insertDt = insertDt;
	}

	public long getShiftDate() {
		return shiftDate;
	}

	public void setShiftDate(long shiftDate) {
		this.shiftDate = shiftDate;
	}

	public int getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(int timeRange) {
		this.timeRange = timeRange;
	}

	public String getExpertName() {
		return expertName;
	}

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	public String getHdeptName() {
		return hdeptName;
	}

	public void setHdeptName(String hdeptName) {
		this.hdeptName = hdeptName;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public int describeContents() {
		// Zero signals that the parcel holds no file descriptors, which is true because only
		// strings and numbers are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Write order defines the parcel layout and must match the Parcel constructor field for
		// field.
		parcel.writeString(orderId);
		parcel.writeString(patientName);
		parcel.writeString(hospitalName);
		parcel.writeString(hdeptName);
		parcel.writeString(expertName);
		parcel.writeInt(timeRange);
		parcel.writeLong(shiftDate);
		parcel.writeLong(insertDt);
		parcel.writeInt(isGh300);
	}
}
