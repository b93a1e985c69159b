/*
 * Adds an icon link, an icon resource id and a list of key strings to the HotWordInfo fields it
 * extends.
 */
package cn.velmeria.health.entity;

import java.util.ArrayList;

public class MedicineFilterKind extends HotWordInfo {
    private String iconUrl;
    private int iconResId;
    private ArrayList<String> keyArray;

    public String getmIconUrl() {
        return iconUrl;
    }

    public void setmIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getmIconResId() {
        return iconResId;
    }

    public void setmIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        // Appends iconUrl= straight after the parent text with no separator; iconResId and
        // keyArray are left out of the output.
        return super.toString()+"iconUrl="+iconUrl;

    }

    public ArrayList<String> getKeyArray() {
        return keyArray;
    }

    public void setKeyArray(ArrayList<String> keyArray) {
        this.keyArray = keyArray;
    }
}
