/*
 * Parses the server's disease filter list on the thread that delivers the answer, then replaces
 * the stored table and saves the returned token in preferences. Only after that does it post the
 * grouped result to the main thread through MainThread. On failure no storage is touched, so the
 * kept filters and the token stay as they were. The callback is called without a null check, so it
 * must be non-null.
 */
package cn.velmeria.health.manager.drugs;

import cn.velmeria.health.entity.DiseaseConfig;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Disease filters from the server (op 1019): on code 0 they replace the kept ones, the token is
 * kept, and the callback gets them grouped as data from the net; -1 on failure.
 */
class DiseaseConfigNetCallback implements HWPCallback {
    private final DrugsManager manager;
    private final DrugsManager.OnGetDiseaseConfigCallback callback;

    DiseaseConfigNetCallback(DrugsManager manager, DrugsManager.OnGetDiseaseConfigCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        // A null answer, a missing code and a non-zero code all fail the same way, with null names
        // and configs.
        if (data == null || data.optInt("code", -1) != 0) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onGetDiseaseConfigStateChanged(-1, DrugsManager.DATA_TYPE_FROM_NET, null, null);
                }
            });
            return;
        }
        ArrayList<DiseaseConfig> list = new ArrayList<DiseaseConfig>();
        JSONArray array = data.optJSONArray("list");
        // A missing "list" gives an empty list, and on code 0 that still clears the stored table.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            DiseaseConfig config = new DiseaseConfig();
            // Missing ids become 0 and missing names become "", through the explicit defaults.
            config.setFatherId(object.optInt("father_id", 0));
            config.setDiseaseId(object.optInt("disease_id", 0));
            config.setfDiseaseName(object.optString("f_disease_name", ""));
            config.setNetDiseaseName(object.optString("net_disease_name", ""));
            config.setAppDiseaseName(object.optString("app_disease_name", ""));
            // A missing insert_dt reaches DateUtils.formatedateToLong as "".
            config.setInsertDt(DateUtils.formatedateToLong(object.optString("insert_dt", "")));
            list.add(config);
        }
        // The table is replaced, not merged, so filters that the server no longer lists disappear.
        manager.dbHelper.getDbDiseaseConfig().delDiseaseConfigs();
        manager.dbHelper.getDbDiseaseConfig().addDiseaseConfigs(list);
        // The token is saved only after the new filters are written, and it falls back to "0" when
        // the answer lacks it.
        HealthPreferences.setStringValue(HealthPreferences.DISEASE_CONFING_TOKEN, data.optString("token", "0"));
        // The groups are built from the same list that was just stored, so the callback sees
        // exactly the kept data.
        final DiseaseConfigGroups groups = new DiseaseConfigGroups(list);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onGetDiseaseConfigStateChanged(0, DrugsManager.DATA_TYPE_FROM_NET, groups.names, groups.configs);
            }
        });
    }
}
