/*
 * Holds the answer to the unpaid recipe request, filled from the JSON keys named on its fields,
 * and passes between screens as a Parcelable. ClinicPayManager.doClinicPayOrder reads its hospital
 * id and registration id for the create request, next to the recipe ids the caller chose. The
 * Parcel constructor reads the fields in the order writeToParcel writes them, with the recipe list
 * last.
 */
package cn.velmeria.health.manager.clinicpay.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * The unpaid recipes of one registration (visit) at one hospital, with the patient they belong
 * to. The pay order is made from the hospital, the registration id and the chosen recipe ids.
 */
public class UnPaidRecipesInfo implements Parcelable {
    @JsonField("hospital_id")
    private int hospitalId;
    @JsonField("hospital_name")
    private String hospitalName;
    @JsonField("reg_id")
    private String regId;
    @JsonField("patient_name")
    private String patientName;
    /**
     * Starts as an empty list rather than null; each recipe keeps its own selected flag.
     */
    @JsonField("recipe_list")
    private List<RecipeInfo> recipeInfoList = new ArrayList<>();

    public UnPaidRecipesInfo() {
    }

    protected UnPaidRecipesInfo(Parcel in) {
        hospitalId = in.readInt();
        hospitalName = in.readString();
        regId = in.readString();
        patientName = in.readString();
        // Rebuilt by RecipeInfo.CREATOR, so each recipe's selected flag comes back with it.
        recipeInfoList = in.createTypedArrayList(RecipeInfo.CREATOR);
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public String getRegId() {
        return regId;
    }

    public List<RecipeInfo> getRecipeInfoList() {
        return recipeInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hospitalId);
        dest.writeString(hospitalName);
        dest.writeString(regId);
        dest.writeString(patientName);
        // Written last, matching the read order in the Parcel constructor.
        dest.writeTypedList(recipeInfoList);
    }

    public static final Creator<UnPaidRecipesInfo> CREATOR = new Creator<UnPaidRecipesInfo>() {
        @Override
        public UnPaidRecipesInfo createFromParcel(Parcel in) {
            return new UnPaidRecipesInfo(in);
        }

        @Override
        public UnPaidRecipesInfo[] newArray(int size) {
            return new UnPaidRecipesInfo[size];
        }
    };
}
