/*
 * Holds one department of the registration tree, which can nest: a department may hold child
 * departments of the same type, each parsed and parceled in the same way. It is passed between
 * Android components as a Parcelable, and writeToParcel and the Parcel constructor handle the same
 * seven values in the same order.
 */
package cn.velmeria.health.entity.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * A hospital department, as the registration server sends it.
 */
public class DepartmentInfo implements Parcelable {
    @JsonField("id")
    private String id = "";
    @JsonField("dept_name")
    private String deptName = "";
    @JsonField("is_time")
    private int isTime;
    @JsonField("shift_limit")
    private int shiftLimit;
    @JsonField("first_tip_msg")
    private String firstTipMsg = "";
    @JsonField("tips")
    private String tips = "";
    @JsonField("child_nodes")
    private List<DepartmentInfo> childNodes = new ArrayList<>();

    public DepartmentInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes (id, deptName, isTime, shiftLimit,
     * firstTipMsg, tips, children); changing one method without the other shifts every later
     * value.
     */
    protected DepartmentInfo(Parcel in) {
        id = in.readString();
        deptName = in.readString();
        isTime = in.readInt();
        shiftLimit = in.readInt();
        firstTipMsg = in.readString();
        tips = in.readString();
        // Fills the list built by the field initializer, which runs before this body, so
        // childNodes is not null after unparceling; each child is rebuilt by this same constructor
        // through CREATOR, to any depth.
        in.readTypedList(childNodes, CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getDeptName() {
        return deptName;
    }

    public int getIsTime() {
        return isTime;
    }

    public int getShiftLimit() {
        return shiftLimit;
    }

    public String getFirstTipMsg() {
        return firstTipMsg;
    }

    public String getTips() {
        return tips;
    }

    /** The sub-departments of a department group; empty for a department one books in. */
    public List<DepartmentInfo> getChildNodes() {
        return childNodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(deptName);
        dest.writeInt(isTime);
        dest.writeInt(shiftLimit);
        dest.writeString(firstTipMsg);
        dest.writeString(tips);
        dest.writeTypedList(childNodes);
    }

    public static final Creator<DepartmentInfo> CREATOR = new Creator<DepartmentInfo>() {
        @Override
        public DepartmentInfo createFromParcel(Parcel in) {
            return new DepartmentInfo(in);
        }

        @Override
        public DepartmentInfo[] newArray(int size) {
            return new DepartmentInfo[size];
        }
    };
}
