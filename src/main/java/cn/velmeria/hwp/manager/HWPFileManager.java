/*
 * Moves files between the device and the server over plain HttpURLConnection, outside the
 * request-task pattern of the other managers. sendFileToServer posts a local file's raw bytes,
 * with its parameters in the query string, and parses the reply as JSON; it returns null on any
 * failure. getFileFromServer streams a remote file into a temporary file and renames it into
 * place, returning 0 or -1. Both calls block the calling thread, and each connect or read can wait
 * up to 60 seconds, so on Android they must run off the main thread.
 */
package cn.velmeria.hwp.manager;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.util.FileUtils;
import cn.velmeria.hwp.util.HWPLoger;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HWPFileManager.java
 * @Description: 文件操作管理类
 */
public class HWPFileManager
{
    /**
     * Log tag used only for the debug URL log in sendFileToServer.
     */
    private final static String TAG = "HWPFileManager";
    
    /**
     * 上传文件到服务器端
     * @param _fileName 文件名，此参数暂未使用，可将任意内容字符串作为入参
     * @param _filePath 文件路径
     * @param _json 包含上传参数信息的JSONObject对象
     * @return JSONObject对象，对应本次请求的响应数据
     * @throws IOException
     * @throws JSONException
     */
    public static JSONObject sendFileToServer(String _fileName, String _filePath,
            JSONObject _json) throws IOException, JSONException
    {
        // Stays null unless the server answers 200 with a JSON body, so null is the only failure
        // signal callers get.
        JSONObject _resultJson = null;
        HttpURLConnection _connection =null;

        // A null or empty path skips the request entirely and returns null.
        if (_filePath != null && _filePath.length() > 0)
        {
            try
            {
                String _urlStr = HttpUrlConfig.getBlogUploadUrl();
                // The upload parameters travel in the query string as the JSONObject's text (URL-encoded), and
                // the file bytes go in the body. A null _json yields "?json=null".
                String json = "?json=" + java.net.URLEncoder.encode(String.valueOf(_json), "UTF-8");
                if (HWPConstants.IS_DEBUG_MODE)
                {
                    HWPLoger.log(TAG, "HWPFileManager->sendFileToServer()->URL:" + _urlStr + json);
                }
                URL _url = new URL(_urlStr + json);
                _connection = (HttpURLConnection)_url.openConnection();
                // 60 * 1000 = 60000 ms, set for both connect and read.
                _connection.setConnectTimeout(60 * 1000);
                _connection.setReadTimeout(60 * 1000);
                _connection.setDoInput(true);// 允许输入流
                _connection.setUseCaches(false);// 不允许使用缓存
                _connection.setDoInput(true);
                // 允许输出流
                _connection.setDoOutput(true);
                // POST请求
                _connection.setRequestMethod("POST");// GET或POST必须全大写
                _connection.setRequestProperty("Connection", "Keep-Live");
                _connection.setRequestProperty("Charset", "UTF-8");
                // The body is the file's bytes with no multipart wrapping, hence the octet-stream
                // type.
                _connection.setRequestProperty("Content-Type", "application/octet-stream");
                // Because gzip is requested by hand, the reply is not unzipped automatically; it
                // is checked and unzipped below.
                _connection.setRequestProperty("Accept-Encoding", "gzip");

                // 读取文件并写入请求体
                DataOutputStream _dos = new DataOutputStream(_connection
                        .getOutputStream());
                // The nested try blocks close the file input first and then the output stream,
                // even when copying fails.
                try
                {
                FileInputStream _fis = new FileInputStream(_filePath);
                try
                {

                // Copies in 1024-byte chunks, writing only the count each read returns; a
                // 2500-byte file goes out as 1024, 1024 and 452 bytes, then read gives -1.
                byte[] _temp = new byte[1024];

                int _i = _fis.read(_temp);
                while (_i != -1)
                {
                    _dos.write(_temp, 0, _i);
                    _i = _fis.read(_temp);
                }
                }
                finally
                {
                    _fis.close();
                }
                // Flushed and closed before the response code is read, because the whole body must
                // be written before a reply can come back.
                _dos.flush();
                }
                finally
                {
                    _dos.close();
                }

                // 获取返回信息
                if (_connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // Only a 200 reply is read; any other code leaves the result null.
                    InputStream _is = _connection.getInputStream();
                    String _contentEncoding = _connection.getContentEncoding();
                    String _jsonStr = null;
                    // The gzip test uses contains, so any encoding value containing "gzip" takes
                    // the unzip path.
                    if (_contentEncoding != null
                            && _contentEncoding.contains("gzip"))
                    {
                        _jsonStr = FileUtils
                                .getStringBySream(new GZIPInputStream(_is));
                    }
                    else
                    {
                        _jsonStr = FileUtils.getStringBySream(_is);
                    }
                    // A body that is not a JSON object throws JSONException, which the catch below
                    // turns into a null result.
                    _resultJson = new JSONObject(_jsonStr);
                }
            }
            catch (Exception e)
            {
                // Every exception, including IO and JSON errors, is caught and only printed, so
                // callers see a null result instead of an exception.
                e.printStackTrace();
            } 
            finally
            {
                // Disconnect runs on success and failure alike.
                if(_connection != null)
                {
                    _connection.disconnect();
                }
            }
        }

        return _resultJson;
    }

    /**
     * Downloads a file from the server into _appDir/_fileName: a full address (http...) is used as
     * it is, any other is taken as a name on the file server; a non-empty _imgSize asks for that
     * size of a picture. Returns 0 when the file is stored, -1 otherwise.
     */
    public static int getFileFromServer(String _url, String _imgSize, String _appDir, String _fileName)
    {
        // A null or empty address fails at once with -1, before any file is touched.
        if (_url == null || _url.length() == 0)
        {
            return -1;
        }
        HttpURLConnection _connection = null;
        java.io.File _target = new java.io.File(_appDir, _fileName);
        // Data goes to a .tmp file beside the target, so an interrupted download never overwrites
        // an existing file of the same name.
        java.io.File _temp = new java.io.File(_appDir, _fileName + ".tmp");
        try
        {
            // An address starting with http, which includes https, is used as given; any other
            // address is appended to the file server base, so "a.jpg" becomes that base followed
            // by "a.jpg".
            String _address = _url.startsWith("http") ? _url : HttpUrlConfig.getAvatarFileServerUrl() + _url;
            if (_imgSize != null && _imgSize.length() > 0)
            {
                // The size is joined with ? or & depending on whether a query is already present:
                // "x.jpg" with size 200 gives "x.jpg?size=200", and "x.jpg?id=1" gives
                // "x.jpg?id=1&size=200".
                _address += (_address.contains("?") ? "&" : "?") + "size=" + _imgSize;
            }
            _connection = (HttpURLConnection) new URL(_address).openConnection();
            _connection.setConnectTimeout(60 * 1000);
            _connection.setReadTimeout(60 * 1000);
            // A non-200 reply returns -1 without creating the directory or the temp file; the
            // finally block still disconnects.
            if (_connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return -1;
            }
            // Creates missing parent directories; the result is not checked, and a failure shows
            // up as an IOException when the temp file is opened.
            _target.getParentFile().mkdirs();
            InputStream _in = _connection.getInputStream();
            java.io.FileOutputStream _out = new java.io.FileOutputStream(_temp);
            try
            {
                // 8192-byte buffer; only the n bytes each read returns are written.
                byte[] _buffer = new byte[8192];
                int _n;
                while ((_n = _in.read(_buffer)) != -1)
                {
                    _out.write(_buffer, 0, _n);
                }
            }
            finally
            {
                // Both streams are closed even when a read or write fails, before the catch
                // deletes the partial temp file.
                _out.close();
                _in.close();
            }
            // Success depends on the rename: the result is 0 only when the temp file becomes the
            // target.
            return _temp.renameTo(_target) ? 0 : -1;
        }
        catch (IOException e)
        {
            // Removes the partial temp file on an I/O failure; other exception types are not
            // caught here and propagate to the caller.
            _temp.delete();
            return -1;
        }
        finally
        {
            if (_connection != null)
            {
                _connection.disconnect();
            }
        }
    }
}
