package cn.velmeria.health.manager;

import android.content.Context;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.util.common.MD5Utils;

import java.io.File;

/**
 * The app's folders for downloaded and temporary files, under the app's external files folder
 * (its internal files folder when there is no external storage). Every path it gives ends with
 * "/" and exists.
 */
public class SdManager extends BaseManager {

    private static SdManager instance;

    private File root;

    public static synchronized SdManager getInstance() {
        if (instance == null) {
            instance = new SdManager();
        }
        return instance;
    }

    private SdManager() {
    }

    /** Sets the folders up (again, after {@link #clear()}). */
    @Override
    public void onManagerCreate(HApplication application) {
        root = null;
        getRoot().mkdirs();
    }

    private synchronized File getRoot() {
        if (root == null) {
            Context context = HApplication.getAppApplicationContext();
            File base = context.getExternalFilesDir(null);
            root = new File(base != null ? base : context.getFilesDir(), "health");
        }
        return root;
    }

    private String dir(String name) {
        File dir = new File(getRoot(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** The local file name for a file downloaded from the address: the address's MD5. */
    public static String getFileName(String url) {
        return MD5Utils.MD5(url == null ? "" : url);
    }

    /** Deletes every file kept in the folders. */
    public void clear() {
        delete(getRoot());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public String getTempPath() {
        return dir("temp");
    }

    public String getDirTempPath() {
        return getTempPath();
    }

    public String getImgAbsolutePath(String fileName, String path) {
        return path + fileName;
    }

    /** The local file of the picture at the address. */
    public String getImagePath(String url) {
        return dir("image") + getFileName(url);
    }

    public String getKnowledgeImgPath() {
        return dir("knowledge");
    }

    public String getHomeImgPath() {
        return dir("home");
    }

    public String getHospitalPath() {
        return dir("hospital");
    }

    public String getDoctorAvatarPath() {
        return dir("doctor_avatar");
    }

    public String getMedicinalIconPath() {
        return dir("medicinal");
    }

    public String getDeviceImgPath() {
        return dir("device");
    }

    /** The device picture folder; callers add the file name, whose own folders are made here. */
    public String getDeviceImgPath(String fileName) {
        String dir = getDeviceImgPath();
        File parent = new File(dir + fileName).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return dir;
    }

    /** The pictures of the user's questions; "temp/" under it holds cropped pictures before sending. */
    public String getTopicImgPath() {
        String path = dir("topic");
        new File(path, "temp").mkdirs();
        return path;
    }

    /** The pictures of one question. */
    public String getTopicImgPath(long topicId) {
        return dir("topic/" + topicId);
    }

    /** The result files of one inquiry's check records. */
    public String getCheckRecordResultPath(String inquiryId) {
        return dir("check_result/" + inquiryId);
    }

    /** The text messages of one inquiry. */
    public String getSmsTxtPath(long inquiryId) {
        return dir("sms/" + inquiryId + "/txt");
    }

    /** The pictures of one inquiry's messages. */
    public String getSmsImgPath(long inquiryId) {
        return dir("sms/" + inquiryId + "/img");
    }
}
