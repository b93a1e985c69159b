package cn.velmeria.health.manager.measure;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.measure.model.LayaInfoAnnotation;
import cn.velmeria.health.manager.measure.model.LayaMeasureResultInfo;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.config.HttpUrlConfig;

import com.guijk.layasdk.LaYaSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LaYa meter: holds the meter SDK, and submits and loads the user's LaYa readings on the
 * health server (op 1101 save a reading, 1102 the latest reading of a record type, 1103 one page
 * of a record type's readings; code -102 means there is none). A saved reading is also told to
 * every {@link OnSaveDataStateChangeListener}.
 */
public class LaYaMeasureManager extends BaseManager {

    static final int OP_SAVE = 1101;
    static final int OP_LATEST = 1102;
    static final int OP_LIST = 1103;

    /** Told of every reading saved on the server. */
    public interface OnSaveDataStateChangeListener {
        void onSaveSuccess(LayaMeasureResultInfo resultInfo);
    }

    private LaYaSDK laYaSDK;
    private boolean hasInit;
    private final List<OnSaveDataStateChangeListener> saveListeners = new ArrayList<>();

    @Override
    public void onManagerCreate(HApplication application) {
        laYaSDK = new LaYaSDK(application);
        hasInit = laYaSDK.init();
    }

    /** Whether the meter SDK could start (Bluetooth LE is there). */
    public boolean isHasInit() {
        return hasInit;
    }

    public LaYaSDK getInstance() {
        return laYaSDK;
    }

    public void addOnSaveDataStateChangeListener(OnSaveDataStateChangeListener listener) {
        if (!saveListeners.contains(listener)) {
            saveListeners.add(listener);
        }
    }

    public void removeOnSaveDataStateChangeListener(OnSaveDataStateChangeListener listener) {
        saveListeners.remove(listener);
    }

    /**
     * Saves one reading. extraValue is the choice made with it: the dining state for blood glucose,
     * the gender for uric acid and triglyceride, 0 for cholesterol. The listener gets 0 and the
     * saved reading, else the server's code (or -1) and null.
     */
    public void submitMeasureData(final float value, final int extraValue, @LayaInfoAnnotation.LaYaRecordType final int recordType,
                                  final OnResultListener listener) {
        new Requester<LayaMeasureResultInfo>(OP_SAVE, new OnResultListener<LayaMeasureResultInfo>() {
            @Override
            public void onResult(int code, LayaMeasureResultInfo info) {
                if (code == 0) {
                    for (OnSaveDataStateChangeListener l : new ArrayList<>(saveListeners)) {
                        l.onSaveSuccess(info);
                    }
                }
                listener.onResult(code, info);
            }
        }) {
            @Override
            public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
                json.put("record_type", recordType);
                json.put("value", value);
                json.put("user_state", recordType == LayaInfoAnnotation.RECORD_TYPE_BLOOD_SUGAR ? extraValue : 0);
                json.put("user_gender", recordType == LayaInfoAnnotation.RECORD_TYPE_BLOOD_SUGAR ? 0 : extraValue);
                return json;
            }

            @Override
            public LayaMeasureResultInfo onDumpData(JSONObject jsonRoot) throws JSONException {
                return parseInfo(jsonRoot.getJSONObject("data"));
            }
        }.execute();
    }

    /** The latest reading of a record type: 0 and the reading, -102 when there is none. */
    public void getInspectData(@LayaInfoAnnotation.LaYaRecordType final int recordType, OnResultListener listener) {
        new Requester<LayaMeasureResultInfo>(OP_LATEST, listener) {
            @Override
            public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
                json.put("record_type", recordType);
                return json;
            }

            @Override
            public LayaMeasureResultInfo onDumpData(JSONObject jsonRoot) throws JSONException {
                return parseInfo(jsonRoot.getJSONObject("data"));
            }
        }.execute();
    }

    /** One page (from 1) of a record type's readings, newest first; -102 when the page is empty. */
    public void getInspectListData(final int pageSize, final int page, @LayaInfoAnnotation.LaYaRecordType final int recordType,
                                   OnResultListener listener) {
        new Requester<List<LayaMeasureResultInfo>>(OP_LIST, listener) {
            @Override
            public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
                json.put("record_type", recordType);
                json.put("page_size", pageSize);
                json.put("page", page);
                return json;
            }

            @Override
            public List<LayaMeasureResultInfo> onDumpData(JSONObject jsonRoot) throws JSONException {
                JSONArray list = jsonRoot.getJSONArray("list");
                List<LayaMeasureResultInfo> infos = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    infos.add(parseInfo(list.getJSONObject(i)));
                }
                return infos;
            }
        }.execute();
    }

    static LayaMeasureResultInfo parseInfo(JSONObject o) {
        LayaMeasureResultInfo info = new LayaMeasureResultInfo(o.optInt("record_type", LayaInfoAnnotation.RECORD_TYPE_BLOOD_SUGAR));
        float value = (float) o.optDouble("value", 0);
        switch (info.getRecordType()) {
            case LayaInfoAnnotation.RECORD_TYPE_URIC_ACID:
                info.setUricAcid(value);
                break;
            case LayaInfoAnnotation.RECORD_TYPE_CHOLESTEROL:
                info.setCholesterol(value);
                break;
            case LayaInfoAnnotation.RECORD_TYPE_TRIGLYCERIDE:
                info.setTriglyceride(value);
                break;
            default:
                info.setBloodSugar(value);
                break;
        }
        info.setHasData(true);
        info.setUserState(o.optInt("user_state", 0));
        info.setUserGender(o.optInt("user_gender", 0));
        info.setInsertDt(o.optString("insert_dt", ""));
        info.setRangeDesc(o.optString("range_desc", ""));
        return info;
    }

    /** A health-server request of this manager. */
    private abstract static class Requester<T> extends BaseHwpRequester<T> {
        private final int opType;

        Requester(int opType, OnResultListener<T> listener) {
            super(listener);
            this.opType = opType;
        }

        @Override
        public int getOptType() {
            return opType;
        }

        @Override
        public String getServerUrl() {
            return HttpUrlConfig.getServerUrl();
        }
    }
}
