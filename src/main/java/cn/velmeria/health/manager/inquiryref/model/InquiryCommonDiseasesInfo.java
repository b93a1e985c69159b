/*
 * Holds only the nested DiseasesType, which is the entry type of CommonDiseasesListInfo's disease
 * lists. DiseasesType is Parcelable so that it can be handed between screens in a Bundle or
 * Intent.
 */
package cn.velmeria.health.manager.inquiryref.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

/**
 * The common diseases of the inquiry tab's reference pages; each disease is a DiseasesType.
 */
public class InquiryCommonDiseasesInfo {

    /** One common disease: its id and name; filled by JsonHelper and passed between screens. */
    public static class DiseasesType implements Parcelable {
        /**
         * Both fields start as empty strings rather than null.
         */
        @JsonField("disease_id")
        private String diseaseId = "";
        @JsonField("disease_name")
        private String diseaseName = "";

        public DiseasesType() {
        }

        /**
         * Reads the id and then the name, which must stay in the same order as writeToParcel;
         * swapping one side would put the name into the id.
         */
        protected DiseasesType(Parcel in) {
            diseaseId = in.readString();
            diseaseName = in.readString();
        }

        public String getDiseaseId() {
            return diseaseId;
        }

        public String getDiseaseName() {
            return diseaseName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(diseaseId);
            dest.writeString(diseaseName);
        }

        /**
         * Android rebuilds a parcelled DiseasesType through this public static CREATOR; without it
         * the type cannot be read back out of a Parcel.
         */
        public static final Creator<DiseasesType> CREATOR = new Creator<DiseasesType>() {
            @Override
            public DiseasesType createFromParcel(Parcel in) {
                return new DiseasesType(in);
            }

            @Override
            public DiseasesType[] newArray(int size) {
                return new DiseasesType[size];
            }
        };
    }
}
