/*
 * Holds one serializable entry of the disease configuration, linked to its parent through
 * fatherId. Fields are read and written only through plain getters and setters, the names start as
 * empty strings, and the ids start at 0.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * One disease of the disease configuration (DBDiseaseConfig): its id, its parent and its names.
 */
public class DiseaseConfig implements Serializable {
    /**
     * Fixed at 1 so serialized copies stay readable as long as the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Points at the parent entry's diseaseId; this class does not check that such an entry exists.
     */
    private int fatherId;
    private int diseaseId;
    /**
     * Three separate name fields are kept side by side; none is derived from another here.
     */
    private String fDiseaseName = "";
    private String netDiseaseName = "";
    private String appDiseaseName = "";
    /**
     * A plain long stored as given, with no conversion.
     */
    private long insertDt;

    public int getFatherId() {
        return fatherId;
    }

    public void setFatherId(int fatherId) {
        this.fatherId = fatherId;
    }

    public int getDiseaseId() {
        return diseaseId;
    }

    public void setDiseaseId(int diseaseId) {
        this.diseaseId = diseaseId;
    }

    public String getfDiseaseName() {
        return fDiseaseName;
    }

    public void setfDiseaseName(String fDiseaseName) {
        this.fDiseaseName = fDiseaseName;
    }

    public String getNetDiseaseName() {
        return netDiseaseName;
    }

    public void setNetDiseaseName(String netDiseaseName) {
        this.netDiseaseName = netDiseaseName;
    }

    public String getAppDiseaseName() {
        return appDiseaseName;
    }

    public void setAppDiseaseName(String appDiseaseName) {
        this.appDiseaseName = appDiseaseName;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(long insertDt) {
        this.insertDt = insertDt;
    }
}
