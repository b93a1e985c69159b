package cn.velmeria.health.manager.registration;

import cn.velmeria.health.dialog.ApiCallback;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one level of the address tree: with neither city nor province, the provinces; with a
 * province, its cities; with a city (and its province), its areas. The callback gets the names as
 * an ArrayList of String, or null when the request failed.
 */
public class GetAddress extends BaseHwpRequester<ArrayList<String>> {
    private final String city;
    private final String province;

    public GetAddress(final ApiCallback callback, String city, String province) {
        super(new OnResultListener<ArrayList<String>>() {
            @Override
            public void onResult(int code, ArrayList<String> data) {
                callback.updateUI(code == 0 ? data : null);
            }
        });
        this.city = city;
        this.province = province;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/common/address";
    }

    @Override
    public int getOptType() {
        return 3014;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("province", province);
        jsonObject.put("city", city);
        return jsonObject;
    }

    @Override
    public ArrayList<String> onDumpData(JSONObject jsonObject) throws JSONException {
        JSONArray array = jsonObject.getJSONArray("list");
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getString(i));
        }
        return names;
    }
}
