/*
 * Holds one row of the symptom list as a serializable bean that only stores and returns what it is
 * given. Its text fields start as empty strings and its numbers and flag start at zero or false,
 * so an unfilled row reads as empty rather than null. The divider flag decides how a row should be
 * read: a divider row is one whose index letter is the only field that matters.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * One symptom of the symptom list; a divider row carries only its index letter.
 */
public class SymptomInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int symptomID;
    private String indexLetter = "";
    private String appSymptomName = "";
    private String netSymptomName = "";
    private long insertDt;
    /**
     * Symptom rows and divider rows share this type, and setting the flag does not clear the id or
     * names already stored.
     */
    private boolean divider;

    public int getSymptomID() {
        return symptomID;
    }

    public void setSymptomID(int symptomID) {
        this.symptomID = symptomID;
    }

    public String getIndexLetter() {
        return indexLetter;
    }

    public void setIndexLetter(String indexLetter) {
        this.indexLetter = indexLetter;
    }

    public String getAppSymptomName() {
        return appSymptomName;
    }

    public void setAppSymptomName(String appSymptomName) {
        this.appSymptomName = appSymptomName;
    }

    public String getNetSymptomName() {
        return netSymptomName;
    }

    public void setNetSymptomName(String netSymptomName) {
        this.netSymptomName = netSymptomName;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(long insertDt) {
        this.insertDt = insertDt;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }
}
