/*
 * Parameters go into an insertion-ordered map that onGetJsonObject copies into the request JSON.
 * exec stores the callback and starts the task, and the task supplies the URL, op type and task id
 * through the getters. onFinish and onError both post to the main thread, where deliver finds the
 * callback's method by reflection and read converts each JSON value to that parameter's declared
 * type.
 */
package cn.velmeria.health.old.web;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One health-server request (op_type) built from parameters: exec sends it and calls the
 * response's one declared method on the main thread, each parameter read from the key its
 * {@link JP} names in the JSON root (a failed request: code -1, the others empty).
 */
public class WebApi extends HWPRequestTask {

    /** Declares one method whose parameters are annotated with {@link JP}. */
    public abstract static class OnResponse {
    }

    /**
     * One static handler bound to the main looper serves every request, so callbacks run on the UI
     * thread whatever thread finishes the task.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final String url;
    private final String taskId;
    private final int opType;
    /**
     * A repeated key replaces its earlier value but keeps its first position in the JSON body.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private OnResponse response;

    /** A request to the registration server's path (for example "inquiry/doctor/list/im/recommend"). */
    public WebApi(String path, int opType) {
        // This passes a null task id, which the other constructor turns into "".
        this(HttpUrlConfig.getRegistrationBaseUrl(path), null, opType);
    }

    public WebApi(String url, String taskId, int opType) {
        this.url = url;
        this.taskId = taskId == null ? "" : taskId;
        this.opType = opType;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public void exec(OnResponse response) {
        this.response = response;
        // The callback is stored before the task starts, so deliver can find it.
        execute();
    }

    @Override
    public int getOptType() {
        return opType;
    }

    @Override
    public String getServerUrl() {
        return url;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // JSONObject.put replaces any key of the same name already in json.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }

    @Override
    public Map<String, String> onGetParams(Map<String, String> params) {
        // The form parameters pass through unchanged, because all request data goes in the JSON
        // body.
        return params;
    }

    @Override
    public void onFinish(final JSONObject jsonRoot) throws JSONException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(jsonRoot);
            }
        });
    }

    @Override
    public void onError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null root marks the failure, and deliver then gives a "code" parameter -1.
                deliver(null);
            }
        });
    }

    private void deliver(JSONObject root) {
        if (response == null) {
            return;
        }
        // getDeclaredMethods has no set order, so the callback should declare one method; the
        // first non-synthetic one found is invoked, and then the loop returns.
        for (Method method : response.getClass().getDeclaredMethods()) {
            if (method.isSynthetic()) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Type[] generics = method.getGenericParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String key = null;
                // A parameter without JP keeps a null key, so it gets the empty value of its type.
                for (Annotation a : annotations[i]) {
                    if (a instanceof JP) {
                        key = ((JP) a).value();
                    }
                }
                Object value = root == null || key == null ? null : root.opt(key);
                // On failure, a @JP("code") int parameter gets -1 and a @JP("msg") String
                // parameter gets null.
                if (root == null && "code".equals(key)) {
                    value = -1;
                }
                args[i] = read(value, types[i], generics[i]);
            }
            try {
                // Accessibility is needed to invoke a method on a private or anonymous callback
                // class.
                method.setAccessible(true);
                method.invoke(response, args);
            } catch (Exception e) {
                // An exception thrown by the callback is rethrown here on the main thread.
                throw new RuntimeException(e);
            }
            return;
        }
    }

    private static Object read(Object value, Class<?> type, Type generic) {
        if (value == null || value == JSONObject.NULL) {
            // For missing or JSON-null values, a boolean gets false, and int, long or double get 0
            // converted through the number branches; boxed and object types get null.
            if (type == boolean.class) {
                return false;
            }
            if (type.isPrimitive()) {
                return read(0, type, generic);
            }
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Strings are trimmed before parsing, so " 42 " gives 42; a non-numeric string throws
            // NumberFormatException.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only "1" and "true" are true, so the number 1 is true while "TRUE" is false.
            return value instanceof Boolean ? value : "1".equals(value.toString()) || "true".equals(value.toString());
        }
        // The element class comes from the generic argument, so List<DoctorInfo> yields
        // DoctorInfo; a raw or wildcard list uses Object.
        if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
            Class<?> element = Object.class;
            if (generic instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    element = (Class<?>) arg;
                }
            }
            return JsonHelper.toList((JSONArray) value, element);
        }
        // A nested object is mapped onto the parameter class, while JSONObject and Object
        // parameters receive it raw.
        if (value instanceof JSONObject && type != JSONObject.class && type != Object.class) {
            return JsonHelper.toObject((JSONObject) value, type);
        }
        // Anything else passes through as-is, such as a JSONArray for a JSONArray parameter.
        return value;
    }
}
