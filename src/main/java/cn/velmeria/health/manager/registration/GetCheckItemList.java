/*
 * Fetches the check items a department offers as an add-on to a registration, for a hospital id, a
 * department id and an extend message. onGetJsonObject puts the three values into the request
 * body, and onDumpData maps the answer's list array to CheckItemInfo objects through JsonHelper.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.registration.CheckItemInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室可加选的检查项目（挂号增值服务）。
 */
public class GetCheckItemList extends BaseHwpRequester<List<CheckItemInfo>> {
    private final String hospitalId;
    private final String deptId;
    private final String extendMsg;

    public GetCheckItemList(String hospitalId, String deptId, String extendMsg, OnResultListener<List<CheckItemInfo>> listener) {
        super(listener);
        this.hospitalId = hospitalId;
        this.deptId = deptId;
        this.extendMsg = extendMsg;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/gz/check_items";
    }

    @Override
    public List<CheckItemInfo> onDumpData(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when list is missing or is not an array, so such an
        // answer fails the parse rather than giving an empty list.
        return JsonHelper.toList(json.getJSONArray("list"), CheckItemInfo.class);
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // Both ids go out as the strings given. A null extendMsg drops extend_msg from the body,
        // since org.json removes a key that is put with a null value.
        jsonObject.put("hospital_id", hospitalId);
        jsonObject.put("dept_id", deptId);
        jsonObject.put("extend_msg", extendMsg);
        return jsonObject;
    }
}
