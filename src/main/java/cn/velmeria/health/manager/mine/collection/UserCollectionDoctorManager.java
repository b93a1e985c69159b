/*
 * Wraps two health-server requests, "user/collect_doctor_list" and "user/collect_doctor", behind
 * three calls. Adds and deletes share one requester and differ only in the action number. Each add
 * or delete result goes first to every registered OnCollectChangeListener and then to the caller's
 * listener. The listener list is the only state, and it lives as long as this object.
 */
package cn.velmeria.health.manager.mine.collection;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's collected doctors on the server: online doctors (collect type 1, by the
 * doctor's id) and registration experts (type 3, with hospital and department). Every add and
 * delete is told to the listeners, so the lists that show collected doctors follow.
 */
public class UserCollectionDoctorManager {
    /**
     * Sent as "action" in the collect_doctor body: 1 adds a doctor and 2 deletes one.
     */
    private static final int ACTION_ADD = 1;
    private static final int ACTION_DELETE = 2;

    private final List<OnCollectChangeListener> listeners = new ArrayList<>();

    /**
     * Duplicates are not checked, so a listener added twice is called twice for each change.
     * remove() drops only one occurrence.
     */
    public void addOnCollectChangeListener(OnCollectChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnCollectChangeListener(OnCollectChangeListener listener) {
        listeners.remove(listener);
    }

    /** The collected doctors, most recently collected first. */
    public void getCollectionDoctorData(OnResultListener<List<DoctorCollectionInfo>> listener) {
        // Sends nothing beyond the base body and parses the reply's "list" array; a reply without
        // "list" throws JSONException in onDumpData.
        new CollectDoctorListRequester(listener).execute();
    }

    /**
     * For collect type 1, hospId and deptId may be null; CollectDoctorRequester sends them as
     * empty strings.
     */
    public void addDoctorToCollection(int collectType, final String docId, String hospId, String deptId,
                                      final OnResultListener<Void> listener) {
        new CollectDoctorRequester(ACTION_ADD, collectType, docId, hospId, deptId, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                // Iterating over a copy lets a listener remove itself during the call without
                // breaking the loop. The listeners are told the code whatever it is, so on failure
                // they see a non-zero code.
                for (OnCollectChangeListener l : new ArrayList<>(listeners)) {
                    l.onAddCollectResult(code, docId);
                }
                // The caller receives only the code, always with null data; the reply JSON is not
                // passed on.
                listener.onResult(code, null);
            }
        }).execute();
    }

    public void deleteDoctorFromCollection(int collectType, final String docId, String hospId, String deptId,
                                           final OnResultListener<Void> listener) {
        new CollectDoctorRequester(ACTION_DELETE, collectType, docId, hospId, deptId, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                // Same rule as for adds: a copy of the listener list, and a notice on every code.
                for (OnCollectChangeListener l : new ArrayList<>(listeners)) {
                    l.onDeleteCollectResult(code, docId);
                }
                listener.onResult(code, null);
            }
        }).execute();
    }

    private static class CollectDoctorListRequester extends BaseHwpRequester<List<DoctorCollectionInfo>> {
        CollectDoctorListRequester(OnResultListener<List<DoctorCollectionInfo>> listener) {
            super(listener);
        }

        @Override
        public String getUrlSuffix() {
            return "user/collect_doctor_list";
        }

        @Override
        public List<DoctorCollectionInfo> onDumpData(JSONObject json) throws JSONException {
            return JsonHelper.toList(json.getJSONArray("list"), DoctorCollectionInfo.class);
        }

        /**
         * This requester returns op 0 and names its endpoint through getUrlSuffix.
         */
        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            return jsonObject;
        }
    }

    /**
     * Both add and delete use this class. The reply JSON is passed on as it is, and the manager's
     * callbacks drop it.
     */
    private static class CollectDoctorRequester extends BaseHwpRequester<JSONObject> {
        private final int action;
        private final int collectType;
        private final String docId;
        private final String hospId;
        private final String deptId;

        CollectDoctorRequester(int action, int collectType, String docId, String hospId, String deptId,
                               OnResultListener<JSONObject> listener) {
            super(listener);
            this.action = action;
            this.collectType = collectType;
            this.docId = docId;
            this.hospId = hospId;
            this.deptId = deptId;
        }

        @Override
        public String getUrlSuffix() {
            return "user/collect_doctor";
        }

        @Override
        public JSONObject onDumpData(JSONObject json) throws JSONException {
            return json;
        }

        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            jsonObject.put("action", action);
            jsonObject.put("collect_type", collectType);
            jsonObject.put("doc_id", docId);
            // org.json removes a key when given null, so the empty-string fallback keeps "hosp_id"
            // and "dept_id" in the body for type 1 doctors.
            jsonObject.put("hosp_id", hospId == null ? "" : hospId);
            jsonObject.put("dept_id", deptId == null ? "" : deptId);
            return jsonObject;
        }
    }
}
