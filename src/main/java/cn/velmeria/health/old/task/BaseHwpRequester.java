/*
 * Posts the task's JSON to a registration URL built from the subclass suffix and hands the parsed
 * reply to a listener on the handler's thread. Subclasses supply the suffix, the request fields
 * and onDumpData; onFinish and onError are final, so each outcome ends in a listener call.
 */
package cn.velmeria.health.old.task;

import android.os.Handler;

import cn.velmeria.hwp.config.HttpUrlConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHwpRequester<Data> extends HWPRequestTask {

    private OnResultListener<Data> listener;
    /**
     * Handler() binds to the Looper of the thread that first loads this class, so listener calls
     * run there and not on the pool thread.
     */
    private static Handler handler = new Handler();

    public BaseHwpRequester(OnResultListener<Data> listener) {
        this.listener = listener;
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getRegistrationBaseUrl(getUrlSuffix());
    }

    public String getUrlSuffix() {
        // Subclasses that build their URL through getServerUrl here must override this, since the
        // base version throws.
        throw new RuntimeException("请实现方法: getUrlSuffix()");
    }

    @Override
    @Deprecated
    public String getTaskId() {
        return "";
    }

    @Override
    @Deprecated
    public final Map<String, String> onGetParams(Map<String, String> params) {
        return params;
    }

    @Override
    public final void onFinish(final JSONObject jsonRoot) throws JSONException {
        handler.post(() -> {
            Data data = null;

            try {
                // A missing or non-integer "code" throws and ends as onResult(-1, null); code 0
                // must yield non-null data, and any other code is passed on with onDumpErrorData's
                // result, which is null by default.
                int resultCode = jsonRoot.getInt("code");
                if (resultCode == 0) {
                    data = onDumpData(jsonRoot);
                    if (data == null) {
                        throw new JSONException("json数据解析失败，onDumpData返回了null");
                    }
                } else {
                    data = onDumpErrorData(jsonRoot);
                }

                listener.onResult(resultCode, data);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onResult(-1, null);
            }
        });
    }

    public abstract Data onDumpData(JSONObject jsonRoot) throws JSONException;

    public Data onDumpErrorData(JSONObject jsonRoot) throws JSONException {
        return null;
    }

    @Override
    public final void onError() {
        handler.post(() -> listener.onResult(-1, null));
    }
}
