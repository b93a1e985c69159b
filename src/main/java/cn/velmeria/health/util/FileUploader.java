package cn.velmeria.health.util;

import android.support.annotation.Nullable;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.hwp.manager.HWPFileManager;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads one file to the file server (op 3002) on a background thread; the listener hears on the
 * UI thread whether it was stored and the cloud id the server gave it.
 */
public class FileUploader {
    /** The file server's upload operation for pictures the user attaches (feedback, archives). */
    private static final int OP_TYPE_UPLOAD = 3002;

    public interface OnFileUploadListener {
        void onUploadFinish(boolean isSuccess, @Nullable String cloud2id);
    }

    private final File file;
    private final OnFileUploadListener listener;

    public FileUploader(File file, OnFileUploadListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String cloud2id = null;
                try {
                    JSONObject json = new JSONObject();
                    json.put("op_type", OP_TYPE_UPLOAD);
                    json.put("user_id", HWPMaster.getUserId());
                    json.put("sid", HWPMaster.getAuthkey());
                    json.put("file_name", file.getName());
                    JSONObject result = HWPFileManager.sendFileToServer(file.getName(), file.getAbsolutePath(), json);
                    if (result != null && result.optInt("code", -1) == 0) {
                        success = true;
                        cloud2id = result.optString("cloud2id", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean isSuccess = success;
                final String id = cloud2id;
                HHandlerProxy.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadFinish(isSuccess, id);
                    }
                });
            }
        }).start();
    }
}
