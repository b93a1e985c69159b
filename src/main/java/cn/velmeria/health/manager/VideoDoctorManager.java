/*
 * Wraps the video-consultation requests behind one lazily created shared instance. Most request
 * methods pass the current time in milliseconds, as a string, as the first argument to
 * HWPVideoDoctorManager, and wrap the caller's listener in a nested callback object that receives
 * the answer. Avatar display splits the avatar string at its last "=", URL-encodes the JSON tail
 * for downloading, and loads the image from a local file named by that JSON. Joining and leaving a
 * video room go out through HManager, while the two result methods repack a result code (and room
 * info) into a Bundle posted by MessageSender. The static response classes map server JSON keys
 * onto fields through @JsonField.
 */
package cn.velmeria.health.manager;

import android.content.Context;
import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.JoinVideoRoomInfo;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.entity.VideoDoctorTimeGroupInfo;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.registration.GetInfoQuickInquiry;
import cn.velmeria.health.model.HttpResult;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.json.JsonField;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.util.log.Loger;
import cn.velmeria.hwp.manager.HWPVideoDoctorManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDoctorManager {
    private final String tag = "VideoDoctorManager";

    /**
     * Values for the type argument of addOrDeleteTask: per its doc, 1 adds and 2 deletes; 3 is
     * declared with them for quick add.
     */
    public static final int TYPE_ADD_TASK = 1;
    public static final int TYPE_DELETE_TASK = 2;
    public static final int TYPE_QUICK_ADD_TASK = 3;

    /**
     * Values for the type argument of leaveInquiry: per its doc, 1 adds and 2 leaves a message.
     */
    public static final int TYPE_ADD_INQUIRY = 1;
    public static final int TYPE_LEAVE_INQUIRY = 2;

    /**
     * Receives one page of the doctor list, with the result code, total count and page number.
     */
    public interface OnGetDoctorList {
        void onResult(int resultCode, int total, int currPage, ArrayList<VideoDoctorInfo> data);
    }

    /**
     * Receives the outcome of an add or delete task: result code, server message and task status.
     */
    public interface OnTaskResult {
        void onResult(int resultCode, String message, int taskStatus);
    }

    public interface OnQuickTaskResult {
        void onResult(int resultCode, VideoDoctorInfo doctorInfo);
    }

    public interface OnResultListener{
        void onResult(int resultCode);
    }

    /** The answer to joining a doctor's queue for a patient: the failure, or the places given. */
    public interface VDTimeGroupInfosCallback {
        void onVideoDoctorTimeJsonCallBack(Throwable t, VideoDoctorTimeGroupInfo[] result);
    }

    /** The text to show for a failed request: the server's message, or "request failed". */
    public static String getErrorMsg(Throwable t) {
        // A null throwable or one with an empty message falls through to the localized default, so
        // callers may pass null.
        if (t != null && !CommonUtils.isStringEmpty(t.getMessage())) {
            return t.getMessage();
        }
        return HApplication.getInstance().getString(R.string.request_failed);
    }

    /**
     * Shared instance built on the first getInstances call; the second null check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static VideoDoctorManager mManager;
    public static VideoDoctorManager getInstances() {
        if (mManager == null) {
            synchronized (VideoDoctorManager.class){
                if (mManager == null) {
                    mManager = new VideoDoctorManager();
                }
            }
        }
        return mManager;
    }

    /**
     * 显示视频会诊医生头像
     * @param context
     * @param imageView
     * @param avatar 头像url，最后一个“=”之后为头像文件的json信息，需进行URL编码
     */
    public void showdVideoDoctorAvatar(final Context context, AsyncImageView imageView, final String avatar) {
        // An empty avatar string skips loading and shows the bundled default avatar.
        if (!CommonUtils.isStringEmpty(avatar)) {
            // The JSON after the last "=" is split off; for "x=y={"file_name":"d.png"}" index is
            // {"file_name":"d.png"} and rootUrl is "x=y=". With no "=" at all, lastIndexOf gives
            // -1, so index is the whole string and rootUrl is empty.
            String index = avatar.substring(avatar.lastIndexOf("=") + 1, avatar.length());
            String rootUrl = avatar.substring(0, avatar.lastIndexOf("=") + 1);
            String encodedIndex = "";
            try {
                // UTF-8 is always supported by Java, so the catch does not run in practice; if it
                // did, encodedIndex would stay "" and url would be rootUrl alone.
                encodedIndex = URLEncoder.encode(index, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final String url = rootUrl + encodedIndex;
            try {
                // index must parse as JSON holding file_name; otherwise the JSONException is
                // caught and the image view is left as it was.
                JSONObject jsonObject = new JSONObject(index);
                final String fileName = jsonObject.getString("file_name");
                final String rootPath = SdManager.getInstance().getDoctorAvatarPath();
                // The loader reads this local file; the download handler is given the encoded URL,
                // the file name and the directory.
                String path = rootPath + fileName;
                Loger.log("nsh","showdVideoDoctorAvatar --- url:" + avatar + "tempUrl:" + url + "json:" + index +  "filePath:" + rootPath + "fileName:" + fileName);
                AsyncImageView.ImgLoadParams loadParams = new AsyncImageView.ImgLoadParams(path);
                loadParams.setLoadingDrawable(context.getResources().getDrawable(R.drawable.doctor_default_avatar));
                loadParams.setLoadfailDrawable(context.getResources().getDrawable(R.drawable.doctor_default_avatar));
                loadParams.setImgProcesser(new AvatarImageProcesser(this));
                loadParams.setCacheKeySuffix("_videodoc");
                loadParams.setDiskCacheEnable(false);
                loadParams.setDownloadHandler(new AvatarDownloadHandler(this, url, fileName, rootPath));
                imageView.loadImage(loadParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            imageView.setImageResources(R.drawable.defaule_avatar);
        }
    }

    /**
     * 获取视频会诊可会诊医生列表
     * @param currPage 当前页
     * @param pageCount 每页个数
     * @param listener 查询结果回调
     */
    public void getVideoDoctorList(int currPage, int pageCount, final OnGetDoctorList listener) {
        // The answer reaches the listener through DoctorListCallback.
        HWPVideoDoctorManager.getVideoDoctorList(String.valueOf(System.currentTimeMillis()), currPage, pageCount, new DoctorListCallback(this, listener));
    }

    /**
     * 添加或者删除任务
     * @param doctorId
     * @param type
     *             1 添加
     *             2 删除
     * @param patientInfoId
     * @param listener
     */
    public void addOrDeleteTask(int doctorId, int type, int patientInfoId, final OnTaskResult listener) {
        // Only doctor, type and patient are supplied; every other parameter of the server call is
        // 0 or null.
        HWPVideoDoctorManager.addOrDeleteTask(String.valueOf(System.currentTimeMillis()), String.valueOf(doctorId), type, patientInfoId, 0, null, 0, null, null, new TaskCallback(this, listener));
    }

    /**
     * Joins (type 1) or leaves (type 2) the doctor's queue for one of the user's patients; the
     * callback hears on the main thread.
     */
    public void addOrDeleteTask(int doctorId, int type, int patientInfoId, final VDTimeGroupInfosCallback callback) {
        // Sends exactly the same request as the overload above; only the callback wrapper differs.
        HWPVideoDoctorManager.addOrDeleteTask(String.valueOf(System.currentTimeMillis()), String.valueOf(doctorId), type, patientInfoId, 0, null, 0, null, null, new TimeGroupTaskCallback(callback));
    }

    /**
     * 快速会诊加入任务
     * @param listener
     */
    public void quickAddTask(final OnQuickTaskResult listener) {
        // Quick add does not use HWPVideoDoctorManager; a GetInfoQuickInquiry task runs and
        // reports to QuickTaskCallback.
        new GetInfoQuickInquiry(new QuickTaskCallback(this, listener)).execute();
    }

    /**
     * 添加或留言会诊
     * @param doctorId
     * @param desc
     * @param type 1 添加 2 留言
     */
    public void leaveInquiry(int doctorId, String desc, int type, final OnResultListener listener) {
        HWPVideoDoctorManager.addOrLeaveInquiry(String.valueOf(System.currentTimeMillis()), String.valueOf(doctorId), desc, type, null, new LeaveInquiryCallback(this, listener));
    }

    /**
     * 查询医生是否在线
     * @param doctorId
     * @param listener
     */
    public void checkDoctorOnlineState(int doctorId,  final OnResultListener listener) {
        // The doctor id goes out as an int here, unlike the string form the other calls use.
        HWPVideoDoctorManager.checkDoctorOnlineState(String.valueOf(System.currentTimeMillis()), doctorId, new OnlineStateCallback(this, listener));
    }

    /**
     * 视频问诊评论
     * @param orderId
     * @param content
     * @param score
     * @param doctorId
     * @param listener
     */
    public void addForDoctorComment(String orderId, String content, float score, int doctorId, final OnResultListener listener) {
        // The two trailing integers are fixed at 1 and 0 for every comment sent.
        HWPVideoDoctorManager.addForDoctorComment(String.valueOf(System.currentTimeMillis()), orderId, content, score, String.valueOf(doctorId), 1, 0, new CommentCallback(this, listener));
    }
    /**
     * 加入视频房间请求
     * @param docID 医生的id
     */
    public void joinVideoRoom(int docID){
        HManager.sendJoinVideoRoom(docID);
    }
    /**
     * 退出视频房间请求
     * @param doctorId
     */
    public void exitVideoRoom(int doctorId){
        // Leaving also sends the current user's uid from PesLoginManager, while joining sends only
        // the doctor id.
        HManager.sendExitVideoRoom(PesLoginManager.getInstance().getUid(),doctorId);
    }

    /**
     * 获取加入视频数据
     * @param resultCode
     * @param jsonObject
     */
    public void getJoinVideoRoomData(int resultCode, JSONObject jsonObject){
        JoinVideoRoomInfo info = null ;
        // Room info is parsed only when resultCode is 0; any other code, or a null parse, leaves
        // KEY_INFO out of the bundle, so receivers must check for it.
        if (resultCode == 0) {
            info = JsonHelper.toObject(jsonObject, JoinVideoRoomInfo.class);
        }
        Bundle bundle = new Bundle();
        if (info != null) {
            bundle.putSerializable("KEY_INFO",info);
        }
        // key_result is always present, and the bundle is posted under message code 24.
        bundle.putInt("key_result",resultCode);
        MessageSender.sendMessage(24,bundle);
    }

    /**
     * Only the result code is forwarded, under message code 25.
     */
    public void getExitVideoRoomResult(int resultCode,JSONObject jsonObject){
        Bundle bundle = new Bundle();
        bundle.putInt("key_result",resultCode);
        MessageSender.sendMessage(25,bundle);
    }
    //-------------------------------------------------------------------

    public static class VideoDoctorListResponse extends HttpResult {
        @JsonField("total")
        int total;

        @JsonField("curr_page")
        int currPage;

        @JsonField("list")
        private ArrayList<VideoDoctorInfo> list;

        public ArrayList<VideoDoctorInfo> getData() {
            return list;
        }

        public void setData(ArrayList<VideoDoctorInfo> list) {
            this.list = list;
        }
    }

    public static class TaskResponse extends HttpResult {
        @JsonField("message")
        String message;

        @JsonField("order")
        int order;
    }

    /**
     * The "list" key maps to a single VideoDoctorInfo here, not to a list.
     */
    public static class QuickTaskResponse extends HttpResult {
        @JsonField("order")
        private int order;

        @JsonField("message")
        private String message;

        @JsonField("list")
        private VideoDoctorInfo doctorInfo;

    }

}
