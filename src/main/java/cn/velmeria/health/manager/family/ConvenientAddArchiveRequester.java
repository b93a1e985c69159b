/*
 * Builds one request to user/convenient_add_archive from the three constructor fields. The whole
 * answer object goes to JsonHelper.toObject with ResultInfo.class.
 */
package cn.velmeria.health.manager.family;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonField;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a family member to the user's archives from just a name, sex (1 female, 0 male) and
 * birthday (yyyy-MM-dd); the answer carries the new member's id.
 */
public class ConvenientAddArchiveRequester extends BaseHwpRequester<ConvenientAddArchiveRequester.ResultInfo> {
    private final String name;
    private final int sex;
    private final String birthday;

    /**
     * The three values are sent as given; nothing here checks the sex value or the birthday
     * format.
     */
    public ConvenientAddArchiveRequester(String name, int sex, String birthday, OnResultListener<ResultInfo> listener) {
        super(listener);
        this.name = name;
        this.sex = sex;
        this.birthday = birthday;
    }

    @Override
    public ResultInfo onDumpData(JSONObject json) throws JSONException {
        // The top-level answer is converted, not a nested "info" or "list" as in the other family
        // requesters.
        return JsonHelper.toObject(json, ResultInfo.class);
    }

    @Override
    public String getUrlSuffix() {
        return "user/convenient_add_archive";
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // The keys are added to the object the base class passes in, so anything it already holds
        // is sent alongside them.
        jsonObject.put("name", name);
        jsonObject.put("sex", sex);
        jsonObject.put("birthday", birthday);
        return jsonObject;
    }

    /** The added member's id. */
    public static class ResultInfo {
        /**
         * Read from the answer's "id" key; stays 0 if the conversion never sets it.
         */
        @JsonField("id")
        private int id;

        public int getId() {
            return id;
        }
    }
}
