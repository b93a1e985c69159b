/*
 * Receives doctor and queue notices as handler messages on the main thread and fans them out to
 * two listener lists: queue-order changes go to OnVideoTaskChangeListener, and doctor room events
 * go to OnVideoDoctorStateChangeListener. Adding either kind of listener starts a single polling
 * loop on the same handler, and removing the last listener of both kinds stops it. Referral
 * notices go through a doctor-detail request before the listeners hear them. onManagerCreate
 * registers the handler for messages 23 and 27.
 */
package cn.velmeria.health.manager.av.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HcpMultipleRequester;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.av.doctor.GZDoctorDetailRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.handler.MessageSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes the server's video notices on to the waiting and session screens: message 23 (doctor
 * notices, by notice_type: 2004 the doctor opened the room, 2005/2006 the doctor closed or left it,
 * 2007 the doctor went offline, 2008 the doctor referred the patient to another doctor, whose
 * detail is fetched first) and message 27 (the patient's place in the queue changed).
 * The notices come from the session server: while a waiting or session screen listens, the
 * signed-in user's pending notices are fetched every two seconds (session request "pes/getNotices",
 * user_id and login_auth_key -> list of {_noticeType, _noticeMsg}) and each goes through the HCP
 * notice reader {@link cn.velmeria.health.manager.DoctorStateManager#getHcpJsonData}, which sends
 * messages 23, 27 and 28.
 */
public class DoctorStateManager extends BaseManager {

    private static final int NOTICE_DOCTOR_START_INQUIRY = 2004;
    private static final int NOTICE_DOCTOR_CLOSE_INQUIRY = 2005;
    private static final int NOTICE_DOCTOR_LEAVE_VIDEO = 2006;
    private static final int NOTICE_DOCTOR_OFF_LINE = 2007;
    private static final int NOTICE_DOCTOR_REFERRAL = 2008;

    private final List<OnVideoTaskChangeListener> taskChangeListeners = new ArrayList<>();
    private final List<OnVideoDoctorStateChangeListener> doctorStateChangeListeners = new ArrayList<>();

    /**
     * Delay between the end of one fetch and the start of the next; a loop schedules its next tick
     * only after a reply or timeout, so it waits for each answer.
     */
    private static final long NOTICE_INTERVAL = 2 * 1000L;
    /**
     * The running poll loop's runnable, or null when none runs; it doubles as the loop's identity
     * for the stale-reply check in next().
     */
    private Runnable noticeTask;
    private final HcpMultipleRequester noticeRequester = new HcpMultipleRequester("getNotices", "onGetNotices") {
        @Override
        protected String getTaskIdFromResult(JSONObject jsonObject) {
            return "";
        }
    };

    /**
     * Bound to the main looper, so notice dispatch and the poll loop's own posts run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Message 27 carries doc_id and order; every other message is read as a doctor notice
            // by notice_type.
            if (msg.what == 27) {
                for (OnVideoTaskChangeListener l : new ArrayList<>(taskChangeListeners)) {
                    l.onOrderChange(bundle.getInt("doc_id"), bundle.getInt("order"));
                }
                return;
            }
            // A bundle without notice_type yields 0, which falls to default and is dropped.
            switch (bundle.getInt("notice_type")) {
                case NOTICE_DOCTOR_START_INQUIRY:
                    // Missing keys fall back to "" for strings and 0 for ports, so listeners get
                    // no null strings.
                    JoinWebRtcVideoRoomInfo info = new JoinWebRtcVideoRoomInfo();
                    info.setInquiryId(bundle.getString("inquiry_id", ""));
                    info.setDomain(bundle.getString("domain", ""));
                    info.setPort(bundle.getInt("port"));
                    info.setStunDomain(bundle.getString("stun_domain", ""));
                    info.setStunPort(bundle.getInt("stun_port"));
                    for (OnVideoDoctorStateChangeListener l : new ArrayList<>(doctorStateChangeListeners)) {
                        l.onStartInquiry(info);
                    }
                    break;
                case NOTICE_DOCTOR_CLOSE_INQUIRY:
                case NOTICE_DOCTOR_LEAVE_VIDEO:
                    for (OnVideoDoctorStateChangeListener l : new ArrayList<>(doctorStateChangeListeners)) {
                        l.onStopInquiry();
                    }
                    break;
                case NOTICE_DOCTOR_OFF_LINE:
                    for (OnVideoDoctorStateChangeListener l : new ArrayList<>(doctorStateChangeListeners)) {
                        l.onDoctorOffline();
                    }
                    break;
                case NOTICE_DOCTOR_REFERRAL:
                    // doc_id arrives as an int and is turned into text for the detail request,
                    // e.g. 42 becomes "42".
                    referral(String.valueOf(bundle.getInt("doc_id")), bundle.getString("inquiry_id", ""));
                    break;
                default:
                    break;
            }
        }
    };

    /** Fetches the doctor the patient was referred to, then tells the listeners. */
    private void referral(final String docId, final String inquiryId) {
        new GZDoctorDetailRequester(new OnResultListener<GZDoctorDetail>() {
            @Override
            public void onResult(int code, GZDoctorDetail detail) {
                // When the detail request gives nothing, a bare detail holding only the doctor id
                // is sent, so the referral is still reported.
                if (detail == null) {
                    detail = new GZDoctorDetail();
                    detail.setDocId(docId);
                }
                for (OnVideoDoctorStateChangeListener l : new ArrayList<>(doctorStateChangeListeners)) {
                    l.onDoctorReferral(detail, inquiryId);
                }
            }
        }, docId).execute();
    }

    /** Fetches the pending notices now and then every NOTICE_INTERVAL, while anybody listens. */
    private void startNotices() {
        // One loop at a time: repeated adds while a loop runs do nothing here.
        if (noticeTask != null) {
            return;
        }
        noticeTask = new Runnable() {
            @Override
            public void run() {
                // Keeps this runnable so replies can later check that their loop is still the
                // current one.
                final Runnable task = this;
                // A guest has no notices to fetch, but the loop keeps ticking, so fetching begins
                // once the user is no longer a guest.
                if (HApplication.getInstance().getManager(PesUserManager.class).getPesUserInfo().isGuest()) {
                    handler.postDelayed(task, NOTICE_INTERVAL);
                    return;
                }
                noticeRequester.doRequest("", new HashMap<String, Object>(), new HcpMultipleRequester.HcpMultipleRequestResult() {
                    @Override
                    public void onHcpRequestSuccess(String requestId, int result, JSONObject reply) {
                        JSONArray notices = reply.optJSONArray("list");
                        // A reply without list skips the loop; each notice goes to the shared
                        // notice reader together with the reply's result code.
                        for (int i = 0; notices != null && i < notices.length(); i++) {
                            cn.velmeria.health.manager.DoctorStateManager.getInstances()
                                    .getHcpJsonData(result, notices.optJSONObject(i));
                        }
                        next();
                    }

                    @Override
                    public void onHcpRequestTimeout(String requestId) {
                        // A timeout also reschedules, so one lost reply does not end polling.
                        next();
                    }

                    private void next() {
                        // After a stop or restart, noticeTask no longer points at this task, so a
                        // late reply from the old loop ends here instead of reviving it.
                        if (noticeTask == task) {
                            handler.postDelayed(task, NOTICE_INTERVAL);
                        }
                    }
                });
            }
        };
        // The first fetch runs at the next handler turn, not after an interval.
        handler.post(noticeTask);
    }

    private void stopNoticesIfUnheard() {
        // Polling continues while either list still has a listener.
        if (noticeTask != null && taskChangeListeners.isEmpty() && doctorStateChangeListeners.isEmpty()) {
            // Drops a pending tick; a request already in flight is kept from rescheduling by the
            // check in next().
            handler.removeCallbacks(noticeTask);
            noticeTask = null;
        }
    }

    @Override
    public void onManagerCreate(HApplication application) {
        MessageSender.register(23, handler);
        MessageSender.register(27, handler);
    }

    public void addOnVideoTaskChangeListener(OnVideoTaskChangeListener listener) {
        if (!taskChangeListeners.contains(listener)) {
            taskChangeListeners.add(listener);
        }
        startNotices();
    }

    public void removeOnVideoTaskChangeListener(OnVideoTaskChangeListener listener) {
        taskChangeListeners.remove(listener);
        stopNoticesIfUnheard();
    }

    public void addOnVideoDoctorStateChangeListener(OnVideoDoctorStateChangeListener listener) {
        if (!doctorStateChangeListeners.contains(listener)) {
            doctorStateChangeListeners.add(listener);
        }
        startNotices();
    }

    public void removeOnVideoDoctorStateChangeListener(OnVideoDoctorStateChangeListener listener) {
        doctorStateChangeListeners.remove(listener);
        stopNoticesIfUnheard();
    }
}
