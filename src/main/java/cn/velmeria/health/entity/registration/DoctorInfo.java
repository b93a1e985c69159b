package cn.velmeria.health.entity.registration;

import android.os.Parcel;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * A doctor the inquiry server recommends for a picture-and-text inquiry (one who is online now):
 * name and photo. The first booking screens (ui/registration/SelectDoctorUI) read a
 * department's doctors as DoctorInfo too: a registration doctor, as ExpertInfo holds it.
 * A parcel gives back a DoctorInfo with the ExpertInfo fields and its own two.
 */
public class DoctorInfo extends ExpertInfo implements Serializable {
    @JsonField("doc_name")
    private String docName;
    @JsonField("doc_face")
    private String docFace;

    public DoctorInfo() {
    }

    protected DoctorInfo(Parcel in) {
        super(in);
        docName = in.readString();
        docFace = in.readString();
    }

    public String getDocName() {
        return docName;
    }

    public String getDocFace() {
        return docFace;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(docName);
        dest.writeString(docFace);
    }

    public static final Creator<DoctorInfo> CREATOR = new Creator<DoctorInfo>() {
        @Override
        public DoctorInfo createFromParcel(Parcel in) {
            return new DoctorInfo(in);
        }

        @Override
        public DoctorInfo[] newArray(int size) {
            return new DoctorInfo[size];
        }
    };
}
