/*
 * Reads and writes the "top_module" section of the home data. initWithJson turns each element of
 * that JSON array into a HomeFunctionInfo through JsonHelper and tags the section with homeType 2.
 * toJson writes the list back under the same key.
 */
package cn.velmeria.health.manager.home.model;

import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTopFuctionData extends HomeBaseData {

    private List<HomeFunctionInfo> functionInfos;

    public HomeTopFuctionData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("top_module");
        // If "top_module" is missing or is not an array, functionInfos keeps whatever it already
        // held, but homeType is still set to 2 below.
        if (null != array) {
            functionInfos = JsonHelper.toList(array, HomeFunctionInfo.class);
        }
        homeType = 2;
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        // A JSONException is printed and swallowed, and jsonObject is left without "top_module".
        try {
            jsonObject.put("top_module", JsonHelper.toJSONArray(functionInfos));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<HomeFunctionInfo> getFunctionInfos() {
        return functionInfos;
    }

    public void setFunctionInfos(List<HomeFunctionInfo> functionInfos) {
        this.functionInfos = functionInfos;
    }
}
