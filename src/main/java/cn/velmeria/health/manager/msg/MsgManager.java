package cn.velmeria.health.manager.msg;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DoctorStateInfo;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.entity.inquiry.TxInquiryInfo;
import cn.velmeria.health.manager.HealthHandlerProxy;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.av.inquiry.InquirySubmitListener;
import cn.velmeria.health.manager.msg.list.MsgSessionInfo;
import cn.velmeria.health.manager.msg.list.MsgSessionManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.FileUploader;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The inquiry messages: each user's messages per inquiry, kept in the local store and fetched from
 * or sent to the message service (inquiry server); tells listeners of new and changed messages,
 * and holds the session list and the inquiries' details.
 *
 * Message service ops: 6101 send, 6102 an inquiry's messages after a msg id, 6104 the user's
 * sessions, 6105 a doctor's state, 6106 an inquiry's details, 6107 submit an inquiry, 6108 recall,
 * 6109 delete an inquiry's record.
 */
public class MsgManager extends BaseManager {

    private static final long POLL_INTERVAL = 10 * 1000L;

    @HApplication.Manager
    private PesUserManager pesUserManager;

    private MsgDatabaseOperator databaseOperator;
    private MsgSessionManager msgSessionManager;
    private final MsgInquiryInfoCache msgInquiryInfoCache = new MsgInquiryInfoCache();
    private final List<OnMsgListener> msgListeners = new ArrayList<>();
    private final List<InquirySubmitListener> submitListeners = new ArrayList<>();
    private boolean polling;

    /**
     * Every ten seconds, while a user is signed in and a conversation or the messages tab listens
     * to the sessions, takes the service's new messages of the going-on sessions.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            polling = !pesUserManager.isNeedLogin() && msgSessionManager.hasListeners();
            if (polling) {
                for (MsgSessionInfo session : databaseOperator.getSessions(uid())) {
                    if (session.getInquiryState() == 0) {
                        getMsgByInquiryId(session.getInquiryId(), (code, list) -> { });
                    }
                }
                HealthHandlerProxy.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    @Override
    public void onManagerCreate(HApplication application) {
        databaseOperator = new MsgDatabaseOperator(application);
        msgSessionManager = new MsgSessionManager(databaseOperator, new MsgSessionManager.SessionListFetcher() {
            @Override
            public void fetch(OnResultListener<JSONObject> listener) {
                new MsgRequester(6104, new JSONObject(), listener).execute();
            }
        });
    }

    private int uid() {
        int uid = pesUserManager.getUid();
        msgSessionManager.setUid(uid);
        return uid;
    }

    /** The screens listen to the sessions through it: the poll runs while they do. */
    public MsgSessionManager getMsgSessionManager() {
        uid();
        if (!polling) {
            polling = true;
            HealthHandlerProxy.postDelayed(pollTask, POLL_INTERVAL);
        }
        return msgSessionManager;
    }

    public MsgInquiryInfoCache getMsgInquiryInfoCache() {
        return msgInquiryInfoCache;
    }

    public MsgDatabaseOperator getMsgDatabaseOperator() {
        return databaseOperator;
    }

    public void addOnMsgListener(OnMsgListener listener) {
        if (!msgListeners.contains(listener)) {
            msgListeners.add(listener);
        }
    }

    public void removeOnMsgListener(OnMsgListener listener) {
        msgListeners.remove(listener);
    }

    /**
     * The inquiry's messages, oldest first: the service's new ones are stored and told to the
     * session list and the listeners first; on a failed fetch the kept ones are answered.
     */
    public void getMsgByInquiryId(final long inquiryId, final OnResultListener<List<MsgInfo>> listener) {
        final int uid = uid();
        JSONObject fields = new JSONObject();
        try {
            fields.put("inquiry_id", inquiryId);
            fields.put("after_msg_id", databaseOperator.getLastServerMsgId(uid, inquiryId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MsgRequester(6102, fields, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                if (code == 0 && data != null) {
                    JSONArray array = data.optJSONArray("list");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        MsgInfo info = MsgInfo.fromJson(array.optJSONObject(i));
                        if (databaseOperator.getMsgByServerId(uid, info.getMsgId()) == null && databaseOperator.getSendingMsg(uid, info) == null) {
                            databaseOperator.insertMsg(uid, info);
                            notifyNewMsg(info);
                        }
                    }
                }
                listener.onResult(0, databaseOperator.getMsgList(uid, inquiryId));
            }
        }).execute();
    }

    /** Stores the user's new message, shows it, and sends it; the listeners hear when it is sent or failed. */
    public void sendMsg(final MsgInfo info) {
        int uid = uid();
        info.setSenderId(uid);
        // seconds, as the server's send_dt and the inquiry's insert_dt that buildFalseMsg is given
        info.setSendTime(System.currentTimeMillis() / 1000);
        info.setSendState(MsgInfo.STATE_SENDING);
        databaseOperator.insertMsg(uid, info);
        notifyNewMsg(info);
        JSONObject fields;
        try {
            fields = info.toJson();
        } catch (JSONException e) {
            fields = new JSONObject();
        }
        new MsgRequester(6101, fields, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                if (code == 0 && data != null) {
                    info.setMsgId(data.optLong("msg_id"));
                    info.setSendState(MsgInfo.STATE_SENT);
                } else {
                    info.setSendState(MsgInfo.STATE_FAILED);
                }
                databaseOperator.updateMsg(info);
                for (OnMsgListener l : new ArrayList<>(msgListeners)) {
                    l.onMsgInfoChange(info);
                }
            }
        }).execute();
    }

    /** Recalls the user's sent message (op 6108): on success its payload is marked "isr" 1. */
    public void recallMsg(final MsgInfo info) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("msg_id", info.getMsgId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MsgRequester(6108, fields, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                if (code != 0) {
                    return;
                }
                MsgInfo recalled = new MsgInfo(info);
                try {
                    recalled.setContent(new JSONObject(info.getContent()).put("isr", 1).toString());
                } catch (JSONException e) {
                    return;
                }
                databaseOperator.updateMsg(recalled);
                for (OnMsgListener l : new ArrayList<>(msgListeners)) {
                    l.onMsgInfoChange(recalled);
                }
            }
        }).execute();
    }

    /**
     * Adds a message that the service already knows (the inquiry itself, type 101, sent when the
     * inquiry was submitted) to the store, as the first message of the inquiry's session.
     */
    public void buildFalseMsg(long insertDt, long inquiryId, int inquiryType, MsgPayload msgPayload) {
        MsgInfo info = new MsgInfo();
        info.setInquiryId(inquiryId);
        info.setSenderId(uid());
        info.setMsgType(101);
        info.setContent(msgPayload.toString());
        info.setSendTime(insertDt);
        databaseOperator.insertMsg(info.getSenderId(), info);
        notifyNewMsg(info);
    }

    private void notifyNewMsg(MsgInfo info) {
        msgSessionManager.onMsgAdded(info, getMsgText(info));
        for (OnMsgListener l : new ArrayList<>(msgListeners)) {
            l.onNewMsg(info);
        }
    }

    /** The text a message shows in the session list. */
    private static String getMsgText(MsgInfo info) {
        MsgPayload payload = info.getMsgPayload();
        String text = payload.getString("c");
        return text.isEmpty() ? payload.getString("t") : text;
    }

    /**
     * The payload of an inquiry's first message: "c" the condition, "pl" the pictures, the patient
     * ("pn", "ps", "pa"), the report ("rt", "rpid", "rpurl", "rh", "rhi", "rpn", "rpg", "rit") and
     * where the inquiry started ("from", "fc").
     */
    public MsgPayload getMsgPayload(InquiryInfo inquiryInfo, List<String> images) {
        JSONObject json = new JSONObject();
        try {
            json.put("c", inquiryInfo.getContent());
            JSONArray pictures = new JSONArray();
            if (images != null) {
                for (String image : images) {
                    pictures.put(image);
                }
            }
            json.put("pl", pictures);
            PatientInfo patient = inquiryInfo.getPatientInfo();
            if (patient != null) {
                json.put("pn", patient.getName());
                json.put("ps", patient.getSex());
                json.put("pa", patient.getAge());
            }
            MsgReportInfo report = inquiryInfo.getMsgReportInfo();
            if (report != null) {
                json.put("rt", report.getReportType());
                json.put("rpid", report.getReportId());
                json.put("rpurl", report.getReportUrl());
                json.put("rh", report.getReportHospitalName());
                json.put("rhi", report.getReportHospitalImage());
                json.put("rpn", report.getReportPatientName());
                json.put("rpg", report.getReportPatientGender());
                json.put("rit", report.getReportInsertTime());
            }
            if (inquiryInfo.getInquiryFrom() != null) {
                json.put("from", inquiryInfo.getInquiryFrom().getFrom());
                json.put("fc", inquiryInfo.getInquiryFrom().getFromCode());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new MsgPayload(json.toString());
    }

    /** The doctor's online and business state. */
    public void queryDoctorState(int doctorId, final OnResultListener<DoctorStateInfo> listener) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("doctor_id", doctorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MsgRequester(6105, fields, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                listener.onResult(code, code == 0 ? JsonHelper.toObject(data, DoctorStateInfo.class) : null);
            }
        }).execute();
    }

    /**
     * Submits a picture-and-text inquiry; the answer carries the created inquiry (with its price),
     * or, on a refusal, the service's message. The new pictures are uploaded to the file server
     * first, one after another, and sent by the names it gave them; a failed upload answers -1.
     */
    public void startWebInquiry(InquiryInfo inquiryInfo, OnResultListener<TxInquiryInfo> listener) {
        uploadImages(inquiryInfo, new ArrayList<String>(), listener);
    }

    private void uploadImages(final InquiryInfo inquiryInfo, final List<String> images, final OnResultListener<TxInquiryInfo> listener) {
        List<InquiryInfo.InquiryImgFile> files = inquiryInfo.getFileList();
        if (images.size() == files.size()) {
            submitWebInquiry(inquiryInfo, images, listener);
            return;
        }
        InquiryInfo.InquiryImgFile file = files.get(images.size());
        if (file.getLocalPath() == null) {
            images.add(file.getServerPath());
            uploadImages(inquiryInfo, images, listener);
            return;
        }
        new FileUploader(file.getLocalPath(), new FileUploader.OnFileUploadListener() {
            @Override
            public void onUploadFinish(boolean isSuccess, String cloud2id) {
                if (isSuccess) {
                    images.add(cloud2id);
                    uploadImages(inquiryInfo, images, listener);
                } else {
                    for (InquirySubmitListener l : new ArrayList<>(submitListeners)) {
                        l.submitState(1);
                    }
                    listener.onResult(-1, null);
                }
            }
        }).start();
    }

    private void submitWebInquiry(InquiryInfo inquiryInfo, List<String> images, final OnResultListener<TxInquiryInfo> listener) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("doc_id", inquiryInfo.getDocId());
            fields.put("doc_uid", inquiryInfo.getDocUid());
            fields.put("inquiry_type", inquiryInfo.getInquiryType());
            fields.put("content", inquiryInfo.getContent());
            PatientInfo patient = inquiryInfo.getPatientInfo();
            if (patient != null) {
                fields.put("patient_id", patient.getId());
                fields.put("patient_name", patient.getName());
                fields.put("patient_sex", patient.getSex());
                fields.put("patient_age", patient.getAge());
            }
            fields.put("images", new JSONArray(images));
            fields.put("msg_content", getMsgPayload(inquiryInfo, images).toString());
            fields.put("latitude", inquiryInfo.getLatitude());
            fields.put("longitude", inquiryInfo.getLongitude());
            fields.put("ad_code", inquiryInfo.getAdCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MsgRequester(6107, fields, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                TxInquiryInfo result = null;
                if (data != null) {
                    result = new TxInquiryInfo();
                    result.setMessage(data.optString("msg"));
                    if (data.optJSONObject("info") != null) {
                        result.setInfo(JsonHelper.toObject(data.optJSONObject("info"), TxImgInquiryInfo.class));
                    }
                }
                for (InquirySubmitListener l : new ArrayList<>(submitListeners)) {
                    l.submitState(code == 0 ? 0 : 1);
                }
                listener.onResult(code, result);
            }
        }).execute();
    }

    public void addInquirySubmitListener(InquirySubmitListener listener) {
        if (!submitListeners.contains(listener)) {
            submitListeners.add(listener);
        }
    }

    public void removeInquirySubmitListener(InquirySubmitListener listener) {
        submitListeners.remove(listener);
    }

    /**
     * Deletes the inquiry's record from the user's list (op 6109); on success its messages and
     * session are removed from the store too. The answer is the service's message.
     */
    public void asyncDeleteInquiryRecord(final TxImgInquiryInfo inquiryInfo, final OnResultListener<String> listener) {
        final long inquiryId = Long.parseLong(inquiryInfo.getInquiryId());
        JSONObject fields = new JSONObject();
        try {
            fields.put("inquiry_id", inquiryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int uid = uid();
        new MsgRequester(6109, fields, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                if (code == 0) {
                    databaseOperator.deleteInquiry(uid, inquiryId);
                    msgSessionManager.onSessionDeleted(inquiryId);
                }
                listener.onResult(code, data == null ? null : data.optString("msg"));
            }
        }).execute();
    }
}
