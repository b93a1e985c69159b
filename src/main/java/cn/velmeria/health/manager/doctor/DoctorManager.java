/*
 * Gives the app one shared entry point to HWPDoctorManager for doctor lists, doctor details,
 * topics, consultations, appraisals and follow-up questions. Most public methods forward their
 * arguments, often adding the member id and token stored in HealthPreferences. They wrap the
 * caller's callback in an adapter that is handed this manager. advanceQuestion is stateful:
 * callbacks are kept per topic id and a 60-second timeout is armed. The result arrives through
 * onAdvanceQuestion or onTimeout, which both end in notifyAdvanceState on the UI thread.
 * onAskReply turns an incoming doctor reply into a broadcast or a local notification and updates
 * per-topic and per-user unread markers in HealthPreferences.
 */
package cn.velmeria.health.manager.doctor;

import android.content.Intent;
import android.os.Message;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.entity.AppTopicInfo;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.DoctorCommentInfo;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.entity.RelatedTopicInfo;
import cn.velmeria.health.entity.TopicInfo;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.NetWorkUtils;
import cn.velmeria.health.util.TimeoutHelper;
import cn.velmeria.health.util.OMMap;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.hwp.manager.HWPDoctorManager;

import java.util.ArrayList;

public class DoctorManager implements TimeoutHelper.OnTimeoutCallback<Integer> {

    private final String                         TAG             = DoctorManager.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DoctorManager        instance        = null;

    /**
     * Topic id of the latest advanceQuestion call that actually started a request; a repeat call
     * for an already registered tid leaves it unchanged.
     */
    int                                          pendingQuestionId;
    /**
     * Timeout entries are keyed by topic id; expiry calls back into onTimeout because the
     * constructor registers this manager.
     */
    TimeoutHelper<Integer>                       timeoutHelper   = new TimeoutHelper<Integer>();
    /**
     * Callbacks waiting on the advanceQuestion flow, keyed by topic id.
     */
    OMMap<Integer, OnAdvanceQuestionCallback>    advanceCallbacks;

    /**
     * 获取医生列表监听器
     */
    public static interface OnGetDoctorListCallback {
        public void onGetDoctorListStateChanged(int state, int totalCount, ArrayList<DoctorInfo> doctorList);
    }

    /**
     * 获取医生信息监听器
     */
    public static interface OnGetDoctorInfoCallback {
        public void onGetDoctorInfoStateChanged(int state, DoctorInfo doctorInfo, ArrayList<TopicInfo> topicList, ArrayList<DoctorCommentInfo> commentList);
    }

    /**
     * 获取相关话题列表监听器
     */
    public static interface OnGetRelatedTopicListCallback {
        public void onGetRelatedTopicListStateChanged(int state, ArrayList<RelatedTopicInfo> topicList);
    }

    /**
     * 获取话题监听器
     */
    public static interface OnGetTopicCallback {
        public void onGetTopicStateChanged(int state, AppTopicInfo topicInfo, String personalizedTradeTitle);
    }

    /**
     * 添加话题监听器
     */
    public static interface OnAddTopicCallback {
        public void onAddTopicStateChanged(int state, int tid, String personalizedTradeTitle);
    }

    /**
     * 二次咨询监听器
     */
    public static interface OnInquireCallback {
        public void OnInquireStateChanged(int state, String message);
    }

    /**
     * 评价监听器
     */
    public static interface OnAppraiseCallback {
        public void OnAppraiseStateChanged(int state);
    }

    /**
     * 一次咨询监听器
     */
    public static interface OnGetQuestionCallback {
        public void onGetQuestionStateChanged(QuestionInfo questionInfo);
    }

    /**
     * 一次咨询监听器
     */
    public static interface OnAdvanceQuestionCallback {
        public void onAdvanceQuestionStateChanged(int errorCode);
    }

    /**
     * 上传用户追问监听器
     */
    public static interface OnSubmitUserActionDataCallback {
        public void onSubmitUserActionDataStateChanged(int state, int questionId);
    }

    public DoctorManager() {
        // Must happen at construction so any timeout armed by advanceQuestion reaches onTimeout.
        timeoutHelper.setCallback(this);
        advanceCallbacks = new OMMap<Integer, OnAdvanceQuestionCallback>();
    }

    public static DoctorManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check inside the lock
        // stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (DoctorManager.class) {
                if (null == instance) {
                    instance = new DoctorManager();
                }
            }
        }

        return instance;
    }

    /**
     * 获取医生列表
     * 
     * @param keyWords
     * @param department
     * @param pageIndex
     * @param pageSize
     * @param sortCondition
     * @param extra
     * @param callback
     */
    public void getDoctorListByKeyWords(String keyWords, String department, int pageIndex, int pageSize, int sortCondition, int extra, OnGetDoctorListCallback callback)
        {
        // Results reach the caller only through the adapter, which also gets this manager.
        HWPDoctorManager.getDoctorListByKeyWords(keyWords, department, pageIndex, pageSize, sortCondition, extra, new DoctorListCallbackAdapter(
                DoctorManager.this, callback));
    }

    /**
     * 获取医生信息
     * 
     * @param doctorId
     * @param extra
     * @param callback
     */
    public void getDoctorInfo(String doctorId, int extra, OnGetDoctorInfoCallback callback) {
        HWPDoctorManager.getDoctorInfo(doctorId, extra, new DoctorInfoCallbackAdapter(DoctorManager.this, callback));
    }

    /**
     * 获取相关话题列表
     * 
     * @param tgId
     * @param os
     * @param pageIndex
     * @param pageSize
     * @param callback
     */
    public void getRelatedTopicList(String tgId, String os, int pageIndex, int pageSize, OnGetRelatedTopicListCallback callback) {
        HWPDoctorManager.getRelatedTopicList(tgId, os, pageIndex, pageSize, new RelatedTopicListCallbackAdapter(DoctorManager.this, callback));
    }

    /**
     * 获取话题
     * 
     * @param tid
     * @param extra
     * @param callback
     */
    public void getTopic(final String tid, int extra, OnGetTopicCallback callback) {
        HWPDoctorManager.getTopic(tid, extra, new TopicCallbackAdapter(DoctorManager.this, callback));
    }

    /**
     * 添加话题
     * 
     * @param prodType
     * @param title
     * @param doctorId
     * @param content
     * @param memberType
     * @param replyType
     * @param city
     * @param imageArr
     * @param questionNo
     * @param sysType
     * @param extra
     * @param callback
     */
    public void addTopic(int prodType, String title, int doctorId, String content, int memberType, int replyType, String city, String[] imageArr,
            String questionNo, int sysType, String extra, OnAddTopicCallback callback) {
        // Member id and token fall back to empty strings when nothing is stored. The adapter also
        // keeps the topic fields and callback, so it has them when the response arrives.
        HWPDoctorManager.addTopic(prodType, title, doctorId, content, memberType, replyType, city, imageArr, questionNo, sysType, extra,
                HealthPreferences.getStringValue("login_info_member_id", ""), HealthPreferences.getStringValue("login_info_token_id", ""),
                new AddTopicCallbackAdapter(this, content, doctorId, prodType, title, questionNo, sysType, imageArr, extra, callback));
    }

    /**
     * 上报用户一次咨询提交操作
     * 
     * @param prodType
     * @param questionTitle
     * @param doctorId
     * @param questionContent
     */
    public void submitUserAskData(int prodType, String questionTitle, int doctorId, String questionContent) {
        // The business card is looked up for the current uid; a missing card sends an empty name.
        BusinessCard businessCard = UserPropertyManger.getInstance().getBusinessCardFromLocal(PesLoginManager.getInstance().getUid());
        HWPDoctorManager.submitUserAskData("", 1, businessCard != null ? businessCard.getName() : "", prodType, questionTitle, doctorId, questionContent,
                new SubmitUserAskCallbackAdapter(DoctorManager.this));
    }

    /**
     * 上报用户二次咨询提交操作
     * 
     * @param qid
     * @param sysType
     * @param dpUserId
     * @param dpUserName
     * @param memo
     * @param callback
     */
    public void submitUserReplyData(int qid, int sysType, String dpUserId, String dpUserName, String memo, OnSubmitUserActionDataCallback callback) {
        // No-op.
    }

    /**
     * 上报用户二次咨询接受操作
     */
    public void submitUserAcceptReplyData(int qid, int sysType, String dpUserId, String dpUserName, String memo, OnSubmitUserActionDataCallback callback) {
        // No-op.
    }

    /**
     * 获取医生回答
     * 
     * @param callback
     */
    public void getMyLatestTipFromDb(OnGetQuestionCallback callback) {
        // Runs as a task so the database read happens through the task rather than inline in this
        // call.
        new MyLatestTipTask(DoctorManager.this, callback).execute();
    }

    public void getQuestionByTid(int tid, OnGetQuestionCallback callback) {
        new QuestionByTidTask(DoctorManager.this, tid, callback).execute();
    }

    /**
     * 获取一次咨询
     * 
     * @param tid
     * @param callback
     */
    public void advanceQuestion(int tid, OnAdvanceQuestionCallback callback) {
        // A tid already present means a request is pending: only the callback is put again, with
        // no second timeout and no second HManager call. Example: advanceQuestion(7, a) then
        // advanceQuestion(7, b) before a reply gives one HManager.advanceQuestion call and one
        // 60-second timer.
        if (advanceCallbacks.containsKey(tid)) {
            advanceCallbacks.put(tid, callback);
        } else {
            advanceCallbacks.put(tid, callback);
            pendingQuestionId = tid;
            // 60000 ms is 60 seconds; if no result comes first, onTimeout reports -1.
            timeoutHelper.request(tid, 60000);
            // No tid is passed here; the outcome comes back through onAdvanceQuestion with a pid.
            HManager.advanceQuestion();
        }
    }

    public void onAdvanceQuestion(int errorCode, int pid) {
        // Error code 0 means success, and the question is loaded by AdvanceQuestionTask for the
        // pid; any other code is reported to callbacks as -1.
        if (errorCode == 0) {
            new AdvanceQuestionTask(DoctorManager.this, pid).execute();
        } else {
            notifyAdvanceState(-1);
        }
    }

    public void onAskReply(String doctorName, int userId, int appType, final int tid) {
        // Replies addressed to any other user than the logged-in uid are ignored entirely.
        if (userId == PesLoginManager.getInstance().getUid()) {
            // In the foreground a broadcast lets open screens react; in the background a local
            // notification is shown instead.
            if (!CommonUtils.isBackground(HApplication.getInstance())) {
                Intent intent = new Intent("com.health.action.action.new.doctor.reply");
                intent.putExtra("doctorName", doctorName);
                intent.putExtra("askId", tid);
                HApplication.getInstance().sendBroadcast(intent);
            } else {
                LocalNotificationManager.playDoctorReplyNotice(doctorName);
            }

            // The per-topic flag makes a topic count only once toward the unread total while it
            // stays set. Example: the first reply for tid 12 with 3 unread sets the flag, stores 4
            // and broadcasts 4. Later replies for tid 12 skip this block.
            if (!HealthPreferences.getBooleanValue("topic_is_new_reply_" + tid, false)) {
                Message msg = new Message();
                // Message 15 carries the topic id in arg1; empty message 9 follows it.
                msg.what = 15;
                msg.arg1 = tid;
                MessageSender.sendMessage(msg);
                MessageSender.sendEmptyMessage(9);
                HealthPreferences.setBooleanValue("topic_is_new_reply_" + tid, true);
                // The unread counter is per user id, so different accounts on one device keep
                // separate totals.
                int unreadNum = HealthPreferences.getIntValue("new_doctor_reply_unread_count_" + userId, 0);
                HealthPreferences.setIntValue("new_doctor_reply_unread_count_" + userId, unreadNum + 1);
                Intent intent = new Intent("com.health.action.action.update.new.reply.num");
                intent.putExtra("unread_num", unreadNum + 1);
                HApplication.getInstance().sendBroadcast(intent);
            }
        }
    }

    final void sendRewardBanner(int tid, int rewardType) {
        // Sends the stored member id and token with the topic id and reward type; the response
        // goes to the adapter.
        HWPDoctorManager.rewardBanner(HealthPreferences.getStringValue("login_info_member_id", ""), HealthPreferences.getStringValue(
                "login_info_token_id", ""), tid, rewardType, new RewardBannerCallbackAdapter(DoctorManager.this));
    }

    final void notifyAdvanceState(final int errorCode) {
        // Posted to the UI thread so callbacks can touch views.
        HHandlerProxy.runOnUIThread(new AdvanceQuestionNotifyRunnable(this, errorCode));
    }

    @Override
    public void onTimeout(TimeoutHelper<Integer> timeoutHelper, Integer key) {
        // An expired request is reported the same way as a failed one, with -1.
        notifyAdvanceState(-1);
    }

    public void askAgain(int dpUserId, int flag, String dpUserName, String memo, OnInquireCallback callback) {
        final String memberId = HealthPreferences.getStringValue("login_info_member_id", "");
        // The token comes before the member id in this call, unlike addTopic; the adapter keeps
        // the doctor id, name and caller callback.
        HWPDoctorManager.askAgain(HealthPreferences.getStringValue("login_info_token_id", ""), memberId, dpUserId, flag, dpUserName, memo,
                new AskAgainCallbackAdapter(DoctorManager.this, dpUserId, dpUserName, callback));
    }

    /**
     * 评价医生
     * 
     * @param qid
     * @param dpUserId
     * @param score
     * @param best
     * @param tag
     * @param callback
     */
    public void appraise(int qid, int dpUserId, int score, String best, String tag, OnAppraiseCallback callback) {
        final String memberId = HealthPreferences.getStringValue("login_info_member_id", "");
        // The request sends a constant 1 and the device's local IP address; qid, score, best, tag
        // and the callback are handed to the adapter.
        HWPDoctorManager.appraise(HealthPreferences.getStringValue("login_info_token_id", ""), memberId, qid, dpUserId, 1, NetWorkUtils
                .getLocalIpAddress(HApplication.getInstance()), new AppraiseCallbackAdapter(DoctorManager.this, qid, score, best, tag, callback));
    }
}
