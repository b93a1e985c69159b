/*
 * Base for request tasks that turn the reply into a typed result and deliver it on the shared
 * handler's thread. Subclasses provide onDumpData and either a URL suffix or their own
 * getServerUrl. The final onFinish and onError both post work to one static Handler, which reads
 * code. It calls onDumpData for 0 or onDumpErrorData otherwise, then notifies the listener once
 * with (code, data); any JSONException along the way becomes (-1, null).
 */
package cn.velmeria.hwp.task;

import android.os.Handler;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果通过 Handler 投递回调
 */
public abstract class BaseHwpRequester<Data> extends HWPRequestTask {
    /**
     * Created once when the class loads, so it binds to the Looper of the thread that first loads
     * the class. That thread needs a Looper or the Handler constructor throws, and every
     * subclass's results run on it.
     */
    private static Handler handler = new Handler();
    private OnResultListener<Data> resultListener;

    public BaseHwpRequester(OnResultListener<Data> resultListener) {
        this.resultListener = resultListener;
    }

    @Deprecated
    @Override
    public String getTaskId() {
        return "";
    }

    /** 获取服务器地址，默认使用注册服务器 */
    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getRegistrationBaseUrl(getUrlSuffix());
    }

    /** 注册服务器，地址后缀 */
    public String getUrlSuffix() {
        // The default throws. A subclass that keeps the inherited getServerUrl must override this,
        // while one that overrides getServerUrl never reaches it.
        throw new RuntimeException("请实现方法: getUrlSuffix()");
    }

    @Override
    public final int getServerType() {
        return HWPConstants.SERVER_TYPE_HEALTH;
    }

    @Deprecated
    @Override
    public final Map<String, String> onGetParams(Map<String, String> params) {
        return params;
    }

    /** 解析成功的json数据 */
    public abstract Data onDumpData(JSONObject json) throws JSONException;

    /** 解析失败的json数据 */
    public Data onDumpErrorData(JSONObject json) throws JSONException {
        // The default yields null, so a non-zero code reaches the listener as (code, null); for
        // example {"code":3} becomes onResult(3, null).
        return null;
    }

    @Override
    public final void onFinish(final JSONObject object) throws JSONException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // getInt throws a JSONException when code is missing or not numeric, and the
                    // catch below turns that into (-1, null).
                    int resultCode = object.getInt("code");
                    Data data;
                    if (resultCode == 0) {
                        data = onDumpData(object);
                        // A null from onDumpData on success is treated as a parse failure. A
                        // listener that sees code 0 therefore always gets non-null data.
                        if (data == null) {
                            throw new JSONException("json数据解析失败，onDumpData返回了null");
                        }
                    } else {
                        data = onDumpErrorData(object);
                    }
                    resultListener.onResult(resultCode, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultListener.onResult(-1, null);
                }
            }
        });
    }

    @Override
    public final void onError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onResult(-1, null);
            }
        });
    }
}
