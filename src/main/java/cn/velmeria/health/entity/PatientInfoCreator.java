package cn.velmeria.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PatientInfo's parcel creator: reads a patient back in the order writeToParcel wrote it.
 */
class PatientInfoCreator implements Parcelable.Creator<PatientInfo> {
    @Override
    public PatientInfo createFromParcel(Parcel in) {
        return new PatientInfo(in);
    }

    @Override
    public PatientInfo[] newArray(int size) {
        return new PatientInfo[size];
    }
}
