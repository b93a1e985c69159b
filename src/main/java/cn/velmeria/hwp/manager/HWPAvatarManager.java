/*
 * Uploads an avatar file and, once the server accepts it, moves the file into a per-user folder
 * under m_strFilePath; it also offers an MD5 hex-digest helper. uploadAvatar builds the request
 * JSON from HWPMaster session values and from the file's size and name. It sends that JSON through
 * HWPFileManager.sendFileToServer and reads the returned "code". The call runs on the caller's
 * thread until sendFileToServer returns.
 */
package cn.velmeria.hwp.manager;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.hwp.util.FileUtils;
import cn.velmeria.hwp.util.HWPLoger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 头像管理
 *
 */
public class HWPAvatarManager {
    private static final String TAG = HWPAvatarManager.class.getSimpleName();
    /**
     * Base storage path, which must be set before a successful upload because the per-user avatar
     * folder is built by appending the user id to it.
     */
    public static String m_strFilePath;

    /**
     * 上传用户头像
     *
     * @return
     */
    public static int uploadAvatar(String serverPath, String avatarPath, float loadProgress, int cType, int tId, int gender) {
        // Stays -1 if any step throws, if the server returns nothing, or if the response lacks
        // "code".
        int code = -1;
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("op_type", 3001);
            paramsJson.put("user_id", HWPMaster.getUserId());
            paramsJson.put("task_id", tId);
            paramsJson.put("c_type", cType);
            paramsJson.put("pid", 5);
            paramsJson.put("sid", HWPMaster.getSid());
            paramsJson.put("c_ver", HWPMaster.getClientType());
            paramsJson.put("act_type", 1);
            paramsJson.put("ext", "jpg");
            paramsJson.put("gender", gender);
            File avatarFile = new File(avatarPath);
            paramsJson.put("file_size", avatarFile.length());
            // Takes everything from the last slash onward, so "/sdcard/pic/a.jpg" gives "/a.jpg".
            // A path with no slash makes substring throw, and the method then returns -1.
            String fileName = avatarPath.substring(avatarPath.lastIndexOf("/"), avatarPath.length());
            paramsJson.put("file_name", fileName);
            JSONObject returnJson = HWPFileManager.sendFileToServer(serverPath, avatarPath, paramsJson);
            if (HWPConstants.IS_DEBUG_MODE) {
                HWPLoger.log(TAG, TAG + "->uploadAvatar()->returnJson:" + returnJson);
            }
            if (returnJson != null && returnJson.has("code")) {
                // The code is read as a string and then parsed, so a non-numeric code throws
                // NumberFormatException before the assignment, and the catch leaves the return
                // value at -1.
                code = Integer.valueOf(returnJson.getString("code"));
                //上传成功 将文件重命名
                if (code == 0) {
                    String avatarRootPath = m_strFilePath + HWPMaster.getUserId() + "/";
                    File avatarRootDir = new File(avatarRootPath);
                    if (avatarRootDir != null && !avatarRootDir.exists()) {
                        avatarRootDir.mkdirs();
                    }
                    //删除目录下所有文件
                    FileUtils.cleanFilePath(avatarRootPath);
                    // With user id 42 and base "/data/av/", the avatar ends up at
                    // "/data/av/42/42", a single file named after the user with no extension.
                    String newPath = avatarRootPath + HWPMaster.getUserId();
                    File newFile = new File(newPath);
                    File oldFile = new File(avatarPath);
                    // A rename fails across storage volumes, so the file is copied instead.
                    // The method returns 0 whether or not the file is stored.
                    if (!oldFile.renameTo(newFile)) {
                        copyFile(oldFile, newFile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    private static void copyFile(File src, File dst) throws IOException {
        // The nested try/finally blocks close the output stream and then the input stream even
        // when a read or write throws; the exception then propagates to uploadAvatar's catch.
        FileInputStream in = new FileInputStream(src);
        try {
            FileOutputStream out = new FileOutputStream(dst);
            try {
                // Copies in 8 KB chunks and writes only the n bytes each read returned, so a short
                // final read adds no padding.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 计算MD5摘要
     *
     * @param password
     * @return
     */
    public static String MD5(String password) {
        String s = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes differently
            // on platforms with a different default.
            md.update(password.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < digest.length; i++) {
                int x = digest[i];
                // Java bytes are signed, so adding 256 maps -1 to 255 ("ff"). Values below 16 get
                // a leading zero, so 10 becomes "0a", and the 16-byte digest always yields 32 hex
                // characters.
                if (x < 0) x += 256;
                if (x < 16) sb.append("0");
                sb.append(Integer.toHexString(x));
            }
            s = sb.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null is returned if hashing throws, including when password is null.
        return s;
    }
}
