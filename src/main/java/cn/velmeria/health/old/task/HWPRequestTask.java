/*
 * Runs one HTTP request on a shared thread pool and turns the text reply into a JSONObject for the
 * subclass. execute captures the URL and server type on the calling thread, then run picks a
 * transport by type: the health type posts a single json form field, the YPT and club types send
 * GET with a query string, and the ask type posts form fields or a multipart upload when file
 * parameters are set. run calls onError for an empty or null reply, a parse error or any
 * exception, and onFinish otherwise.
 */
package cn.velmeria.health.old.task;

import android.support.annotation.NonNull;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.hwp.util.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class HWPRequestTask implements Runnable {

    public interface OnLogListener {
        void onLog(String tag, String msg);
    }

    /**
     * Static and shared by every task; log passes messages to it with tag WEB only when it is set,
     * and run logs only in debug mode.
     */
    public static OnLogListener onLogListener;

    /**
     * One cached pool serves every task, reusing idle threads and adding new ones when all are
     * busy, so concurrent requests do not wait behind each other.
     */
    public static Executor executor = Executors.newCachedThreadPool();

    /**
     * Filled by execute before the task is queued; run reads them, so running the task without
     * execute leaves them at null and zero.
     */
    private String serverUrl;
    private int serverType;
    /**
     * Set only through setFileParams; any non-null map suppresses the GET query string in the YPT
     * and club branches, and a non-empty one switches ask requests to multipart upload.
     */
    private Map<String, String> fileParams;

    private void log(String msg) {
        if (onLogListener != null) {
            onLogListener.onLog("WEB", msg);
        }
    }

    @Override
    public void run() {
        // Starts empty so a server type that matches no branch below falls through to onError.
        String internalServerResult = "";

        if (serverType == HWPConstants.SERVER_TYPE_HEALTH) {
            // The body is the common fields plus the subclass fields, and the same string is both
            // logged and sent.
            JSONObject jObj = getJsonObject();

            if (HWPConstants.IS_DEBUG_MODE) {
                log("request  " + getOptType() + "  url = " + serverUrl + "?json=" + jObj.toString());
            }

            internalServerResult = getStringFromHealthServer(serverUrl, jObj.toString());
            if (HWPConstants.IS_DEBUG_MODE) {
                log("response  " + getOptType() + "  result = " + internalServerResult);
            }
        } else if ((serverType == HWPConstants.SERVER_TYPE_YPT) || (serverType == HWPConstants.SERVER_TYPE_ASK)) {
            String url = serverUrl;
            Map<String, String> params = getParams();

            if (serverType == HWPConstants.SERVER_TYPE_YPT) {
                // GET方式请求参数（默认）
                if (params == null || params.size() == 0 || fileParams != null) {

                } else {
                    // getParams runs again here, calling onGetParams a second time; for example
                    // {a=1, b=x y} gives url?a=1&b=x+y, with pair order following the HashMap.
                    url += "?" + buildQueryString(getParams());// 拼接get请求字串
                }

                if (HWPConstants.IS_DEBUG_MODE) {
                    log("request  YPT  url = " + url);
                }

                // 开始请求
                internalServerResult = requestGet(url);
                if (HWPConstants.IS_DEBUG_MODE) {
                    log("response  YPT  result = " + internalServerResult);
                }
            } else if (serverType == HWPConstants.SERVER_TYPE_ASK) {// 问答
                if (HWPConstants.IS_DEBUG_MODE) {
                    log("request  ASK  url = " + url + ", params = " + buildQueryString(params));
                }

                // Multipart is used only when the file map has entries; an empty map posts
                // ordinary form fields.
                if (fileParams != null && fileParams.size() != 0) {
                    internalServerResult = postFile(url, params, fileParams);
                } else {
                    internalServerResult = postUrl(url, params);
                }

                if (HWPConstants.IS_DEBUG_MODE) {
                    log("response  ASK  result = " + internalServerResult);
                }
            }
        } else if (serverType == HWPConstants.SERVER_TYPE_HEALTH_CLUB) {// 俱乐部
            String url = serverUrl;
            Map<String, String> params = getParams();

            // GET方式请求参数（默认）
            if (params == null || params.size() == 0 || fileParams != null) {
                // 不做处理
            } else {
                // Same rule as the YPT branch: the query is appended only when parameters exist
                // and no file map is set.
                url += "?" + buildQueryString(getParams());// 拼接get请求字串
            }

            if (HWPConstants.IS_DEBUG_MODE) {
                log("request  CLUB  url = " + url);
            }

            // 开始请求
            internalServerResult = requestGet(url);
            if (HWPConstants.IS_DEBUG_MODE) {
                log("response  CLUB  result = " + internalServerResult);
            }
        }


        try {
            // postUrl and postFile can return null; equals then throws inside this try, so null
            // also ends in onError.
            if (internalServerResult.equals("")) {
                onError();
            } else {
                // Anything thrown by the JSON parser or by onFinish is caught below and reported
                // through onError.
                JSONObject jsonResult = new JSONObject(internalServerResult);

                onFinish(jsonResult);
            }
        } catch (Exception e) {
            e.printStackTrace();

            onError();
        }
    }

    /**
     * Must be called before execute for run to see it; keys are field names and values are file
     * paths read by postFile.
     */
    public void setFileParams(Map<String, String> fileParams) {
        this.fileParams = fileParams;
    }

    /**
     * Sent as op_type in health requests and shown in the debug log lines.
     */
    public abstract int getOptType();

    public abstract void onError();

    public abstract void onFinish(JSONObject jsonRoot) throws JSONException;

    public abstract String getServerUrl();

    public abstract String getTaskId();

    /**
     * 子类返回自身参数
     */
    @NonNull
    public abstract JSONObject onGetJsonObject(JSONObject json) throws JSONException;

    /**
     * Defaults to the health transport; execute reads this once, so a subclass overrides it to
     * take another branch of run.
     */
    public int getServerType() {
        return HWPConstants.SERVER_TYPE_HEALTH;
    }

    /**
     * 子类返回请求参数
     */
    public abstract Map<String, String> onGetParams(Map<String, String> params);

    /**
     * For the health type eight common fields go in first, so onGetJsonObject can add to or
     * overwrite them; on a JSONException the trace is printed and json is returned as it stands,
     * possibly without the subclass fields.
     */
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            if (serverType == HWPConstants.SERVER_TYPE_HEALTH) {
                json.put("op_type", getOptType());
                json.put("task_id", getTaskId());

                json.put("pid", 5);
                json.put("sid", HWPMaster.getAuthkey());
                json.put("user_id", HWPMaster.getUserId());

                json.put("c_type", HWPMaster.getClientType());

                json.put("gender", HWPMaster.getGender());

                json.put("c_ver", HWPMaster.getClientVer());
            }

            json = onGetJsonObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public Map<String, String> getParams() {
        // onGetParams may return a different map; the credential pairs for YPT and ask are put
        // into whatever it returns, so for those types it must return a non-null, modifiable map.
        Map<String, String> params = new HashMap<>();

        params = onGetParams(params);

        if (serverType == HWPConstants.SERVER_TYPE_YPT) {
            params.put("app_key", "YOUR_APP_KEY");
            params.put("sign", "YOUR_SIGN");
        } else if (serverType == HWPConstants.SERVER_TYPE_ASK) {// 问答
            params.put("appkey", "YOUR_APP_KEY");
            params.put("appsecret", "YOUR_APP_SECRET");
        }

        return params;
    }

    /**
     * Posts the JSON as one URL-encoded form field and reads the reply, unzipping it when the
     * server says gzip; any exception or a status other than 200 leaves the result as the empty
     * string, which run treats as failure.
     */
    public String getStringFromHealthServer(String serverUrl, String json) {
        String result = "";

        HttpURLConnection conn = null;
        try {
            URL httpUrl = new URL(serverUrl);
            conn = (HttpURLConnection) httpUrl.openConnection();
            // Both timeouts are 60 seconds, given in milliseconds.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // This only offers gzip; the Content-Encoding check below decides whether the reply is
            // actually unzipped.
            conn.addRequestProperty("Accept-Encoding", "gzip");

            conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.connect();

            OutputStream out = conn.getOutputStream();

            // 有时候字符串里面会出现如：+的字符，不做URLEncoder处理，服务端会当作空格处理

            out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));

            out.flush();
            out.close();

            // Only 200 counts as success; any other status, including other 2xx codes, returns the
            // empty string.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String contentEncoding = conn.getContentEncoding();
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    result = FileUtils.getStringBySream(new GZIPInputStream(conn.getInputStream()));
                } else {
                    result = FileUtils.getStringBySream(conn.getInputStream());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on every path, including after
                // an exception.
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * GET counterpart of the health call, with the same 60-second timeouts, gzip handling and
     * empty-string result on an exception or non-200 status; the caller has already put any
     * parameters into the URL.
     */
    private String requestGet(String url) {
        String result = "";

        HttpURLConnection conn = null;
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();

            conn.setRequestMethod("GET");
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.addRequestProperty("Accept-Encoding", "gzip");
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String contentEncoding = conn.getContentEncoding();
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    result = FileUtils.getStringBySream(new GZIPInputStream(conn.getInputStream()));
                } else {
                    result = FileUtils.getStringBySream(conn.getInputStream());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Posts params as a UTF-8 form body; returns the reply on 200, the empty string on any
     * exception and null on any other status, and run reports both through onError.
     */
    public String postUrl(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);

            conn.setDefaultUseCaches(false);

            conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.addRequestProperty("Accept-Encoding", "gzip");

            conn.connect();
            OutputStream out = conn.getOutputStream();

            // get post的请求字串
            if (params != null) {
                // With null params the body stays empty but the request is still sent.
                String postQueryString = buildQueryString(params);
                out.write(postQueryString.getBytes("UTF-8"));
            }

            out.close();

            // getResponseCode completes the request and blocks until the status line arrives.
            int rspCode = conn.getResponseCode();
            if (rspCode == HttpURLConnection.HTTP_OK) {
                InputStream is = getResponseStream(conn, rspCode);
                return FileUtils.getStringBySream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Takes the error stream for non-200 codes and wraps either stream in GZIPInputStream when
     * Content-Encoding mentions gzip; both callers here reach it only with 200.
     */
    private static InputStream getResponseStream(HttpURLConnection conn, int rspCode) throws IOException {
        InputStream is;
        if (rspCode == HttpURLConnection.HTTP_OK) {
            is = conn.getInputStream();
        } else {
            is = conn.getErrorStream();
        }

        String encoding = conn.getContentEncoding();
        if (encoding != null && encoding.contains("gzip")) {// 判断是否采用gzip压缩，是，则进行对应的解压
            return new GZIPInputStream(is);
        } else {
            return is;
        }
    }

    /**
     * Builds a multipart/form-data body by hand with a random UUID boundary and shorter timeouts,
     * 10 seconds to connect and 15 to read. Text fields are written first, then each file, then
     * the closing boundary; the reply is returned only on 200, and null otherwise or when any
     * exception is thrown.
     */
    public String postFile(String url, Map<String, String> params, Map<String, String> files) {
        final String NEWLINE = "\r\n";
        final String PREFIX = "--";

        String BOUNDARY = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            URL uri = new URL(url);
            conn = (HttpURLConnection) uri.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            if (params != null && params.size() > 0) {
                Iterator it = params.keySet().iterator();
                while (it.hasNext()) {
                    StringBuffer sb = new StringBuffer();
                    String key = (String) it.next();
                    String value = params.get(key);
                    // Each text part is the delimiter line, a Content-Disposition line, a blank
                    // line and the value, every line ending in CRLF; getBytes here uses the
                    // platform default charset.
                    sb.append(PREFIX).append(BOUNDARY).append(NEWLINE);
                    sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(NEWLINE);
                    sb.append(NEWLINE);
                    sb.append(value).append(NEWLINE);
                    dos.write(sb.toString().getBytes());
                    dos.flush();
                }
            }
            if (files == null || files.isEmpty()) {

            } else {
                for (Map.Entry<String, String> entry : files.entrySet()) {
                    StringBuffer sb = new StringBuffer();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    File file = new File(val);
                    // A missing path aborts the whole upload through the catch below, which
                    // returns null.
                    if (!file.exists()) {
                        throw new FileNotFoundException();
                    }

                    sb.append(PREFIX).append(BOUNDARY).append(NEWLINE);
                    // The form field name drops the key's last character, so a key "photo1" is
                    // sent as "photo"; an empty key makes substring throw and the upload return
                    // null.
                    sb.append("Content-Disposition:form-data; name=\"").append(key.substring(0, key.length() - 1)).append("\"; filename=\"").append(file.getName()).append("\"").append(NEWLINE);
                    sb.append("Content-Type:multipart/form-data").append(NEWLINE);
                    sb.append(NEWLINE);
                    dos.write(sb.toString().getBytes());
                    InputStream is = new FileInputStream(file);
                    try {
                        byte[] bs = new byte[1024];
                        int len = 0;
                        // Copies the file into the request body in 1 KB chunks, so the whole file
                        // is never held in memory.
                        while ((len = is.read(bs)) != -1) {
                            dos.write(bs, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    dos.write(NEWLINE.getBytes());
                    dos.flush();
                }
                // The final delimiter adds a trailing "--" after the boundary to mark the end of
                // the body.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + NEWLINE).getBytes();
                dos.write(end_data);
                dos.flush();
            }
            dos.close();
            int res = conn.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK) {
                InputStream is = getResponseStream(conn, res);
                return FileUtils.getStringBySream(is);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins pairs as key=value separated by "&"; only values are URL-encoded and keys are sent as
     * given, so {q=a&b} becomes q=a%26b, and every value must be non-null for URLEncoder.
     */
    private String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append("&");
            } else {
                first = false;
            }

            try {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    private Map<String, String> encodeParams(Map<String, String> params) {
        Map<String, String> encodeParams = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                encodeParams.put(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return encodeParams;
    }

    /**
     * Reads the URL and server type on the calling thread before handing the task to the pool, so
     * run uses the values from the moment of the call.
     */
    public void execute() {
        serverUrl = getServerUrl();
        serverType = getServerType();
        executor.execute(this);
    }
}
