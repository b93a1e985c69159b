package cn.velmeria.health.manager.av;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.velmeria.hwp.manager.HWPVideoDoctorManager;
import cn.velmeria.hwp.util.HWPCallback;
import cn.velmeria.health.util.handler.MessageSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The video doctor requests on the video server: joining and leaving a doctor's waiting queue
 * (tasks, op 2308), leaving an inquiry (op 2309), evaluating a doctor (op 2005, heard by the
 * evaluate listeners), and, while a patient waits, checking every few seconds that the doctor is
 * still online (op 2006). A doctor found offline is announced like the server's doctor-offline
 * notice (message 23 and 28, notice_type 2007).
 */
public class VideoDoctorManager {
    /** The server's notice type for a doctor who went offline. */
    public static final int NOTICE_TYPE_DOCTOR_OFF_LINE = 2007;

    private static final long ONLINE_STATE_INTERVAL = 10 * 1000L;

    public interface OnTaskResult {
        void onResult(int resultCode, String message, int taskStatus);
    }

    public interface OnResultListener {
        void onResult(int resultCode);
    }

    private final List<OnEvaluateResultListener> evaluateResultListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable onlineStateTask;

    public void addEvaluateResultListener(OnEvaluateResultListener listener) {
        evaluateResultListeners.add(listener);
    }

    public void removeEvaluateResultListener(OnEvaluateResultListener listener) {
        evaluateResultListeners.remove(listener);
    }

    /**
     * Joins (type 1) or leaves (type 2) the doctor's waiting queue. callDuration 0, platId null
     * and patientInfoId -1 are not sent. The listener gets the server's code (-1: not reached),
     * its message and the task's state.
     */
    public void addOrDeleteTask(String docNo, int type, int patientInfoId, int callDuration, String platId, int stateId,
                                String userTel, String extendMsg, final OnTaskResult listener) {
        HWPVideoDoctorManager.addOrDeleteTask(String.valueOf(System.currentTimeMillis()), docNo, type, patientInfoId,
                callDuration, platId, stateId, userTel, extendMsg, new HWPCallback() {
                    @Override
                    public void onHWPCallback(JSONObject data) {
                        if (data == null) {
                            listener.onResult(-1, "", 0);
                            return;
                        }
                        listener.onResult(data.optInt("code", -1), data.optString("msg"), data.optInt("task_status"));
                    }
                });
    }

    /** Tells the server the patient left the inquiry; the listener gets the server's code. */
    public void leaveInquiry(String docNo, String inquiryId, int stateId, String userTel, final OnResultListener listener) {
        HWPVideoDoctorManager.addOrLeaveInquiry(String.valueOf(System.currentTimeMillis()), docNo, inquiryId, stateId,
                userTel, new HWPCallback() {
                    @Override
                    public void onHWPCallback(JSONObject data) {
                        listener.onResult(data == null ? -1 : data.optInt("code", -1));
                    }
                });
    }

    /**
     * Evaluates the doctor of an inquiry (score, advice text, anonymous or not). The listener gets
     * the server's code, then the evaluate listeners hear of it.
     */
    public void addForDoctorComment(String content, final String inquiryId, int score, String docId, int docType,
                                    int anonymous, final OnResultListener listener) {
        HWPVideoDoctorManager.addForDoctorComment(String.valueOf(System.currentTimeMillis()), content, inquiryId, score,
                docId, docType, anonymous, new HWPCallback() {
                    @Override
                    public void onHWPCallback(final JSONObject data) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int code = data == null ? -1 : data.optInt("code", -1);
                                listener.onResult(code);
                                for (OnEvaluateResultListener l : new ArrayList<>(evaluateResultListeners)) {
                                    l.onEvaluateResultChange(code, inquiryId);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Checks every ten seconds whether the doctor is still online, until cancelled; one timer at a
     * time, a new start replaces the running one.
     */
    public void startGetDoctorOnlineStateTimer(final String docId) {
        cancelGetDoctorOnlineStateTimer();
        final int doctorId = parseId(docId);
        onlineStateTask = new Runnable() {
            @Override
            public void run() {
                final Runnable task = this;
                HWPVideoDoctorManager.checkDoctorOnlineState(String.valueOf(System.currentTimeMillis()), doctorId,
                        new HWPCallback() {
                            @Override
                            public void onHWPCallback(final JSONObject data) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onlineStateTask != task) {
                                            return;
                                        }
                                        if (data != null && data.optInt("code", -1) == 0 && data.optInt("online_state", 1) == 0) {
                                            onlineStateTask = null;
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("notice_type", NOTICE_TYPE_DOCTOR_OFF_LINE);
                                            bundle.putInt("doc_id", doctorId);
                                            MessageSender.sendMessage(23, bundle);
                                            MessageSender.sendMessage(28, bundle);
                                            return;
                                        }
                                        handler.postDelayed(task, ONLINE_STATE_INTERVAL);
                                    }
                                });
                            }
                        });
            }
        };
        handler.postDelayed(onlineStateTask, ONLINE_STATE_INTERVAL);
    }

    public void cancelGetDoctorOnlineStateTimer() {
        if (onlineStateTask != null) {
            handler.removeCallbacks(onlineStateTask);
            onlineStateTask = null;
        }
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
