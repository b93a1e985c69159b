/*
 * Holds one recipe, filled from the JSON keys named on its fields, and carries it between screens
 * as a Parcelable together with the select screen's choice. The Parcel constructor reads fields in
 * the order writeToParcel writes them. ClinicPayOrderInfo and UnPaidRecipesInfo parcel their
 * recipe lists through CREATOR, so this pair must stay matched for those lists to read back.
 */
package cn.velmeria.health.manager.clinicpay.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * One recipe (prescription or fee item) of a clinic visit: what it is, who wrote it and what it
 * costs (yuan). Selected marks it for payment on the select screen; recipes start selected.
 */
public class RecipeInfo implements Parcelable {
    @JsonField("recipe_id")
    private String recipeId;
    @JsonField("recipe_name")
    private String recipeName;
    @JsonField("recipe_amount")
    private double recipeAmount;
    @JsonField("dept_name")
    private String deptName;
    @JsonField("doctor_name")
    private String doctorName;
    @JsonField("recipe_dt")
    private long recipeDt;

    /**
     * Has no JsonField, so the server never sets it; a new object starts selected, and the parcel
     * carries the user's later choice.
     */
    private boolean selected = true;

    public RecipeInfo() {
    }

    protected RecipeInfo(Parcel in) {
        recipeId = in.readString();
        recipeName = in.readString();
        recipeAmount = in.readDouble();
        deptName = in.readString();
        doctorName = in.readString();
        recipeDt = in.readLong();
        // Stored as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads back as
        // true.
        selected = in.readByte() != 0;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public double getRecipeAmount() {
        return recipeAmount;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    /**
     * Whether the user has kept this recipe ticked for payment.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recipeId);
        dest.writeString(recipeName);
        dest.writeDouble(recipeAmount);
        dest.writeString(deptName);
        dest.writeString(doctorName);
        dest.writeLong(recipeDt);
        // The flag goes last, matching the read order in the Parcel constructor.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<RecipeInfo> CREATOR = new Creator<RecipeInfo>() {
        @Override
        public RecipeInfo createFromParcel(Parcel in) {
            return new RecipeInfo(in);
        }

        @Override
        public RecipeInfo[] newArray(int size) {
            return new RecipeInfo[size];
        }
    };
}
