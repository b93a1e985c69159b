/*
 * Turns the server's answer to a new question into a callback on the UI thread, and on success
 * writes a local record first. Both branches go through an HAsyncTask, so the callback is called
 * from runOnUIThread in either case. On success, runOnBackground builds and inserts the
 * QuestionInfo row. runOnUIThread then reports the ask to the manager and passes on the tid and
 * the trade title. The fields hold the values given when the adapter was built, because only the
 * code, the tid and the trade title are read from the answer.
 */
package cn.velmeria.health.manager.doctor;

import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The answer to a new question: on code 0 the question is kept in the local question table under
 * the tid the server gave it, the ask is reported (submitUserAskData) and the callback gets 0 and
 * the tid; otherwise the callback gets the server's code (-1 when it could not be reached) and 0.
 */
class AddTopicCallbackAdapter implements HWPCallback {
    private final DoctorManager manager;
    private final String content;
    private final int doctorId;
    private final int prodType;
    private final String title;
    private final String questionNo;
    private final int sysType;
    private final String[] imageArr;
    private final String extra;
    private final DoctorManager.OnAddTopicCallback callback;

    AddTopicCallbackAdapter(DoctorManager manager, String content, int doctorId, int prodType, String title, String questionNo, int sysType,
            String[] imageArr, String extra, DoctorManager.OnAddTopicCallback callback) {
        this.manager = manager;
        this.content = content;
        this.doctorId = doctorId;
        this.prodType = prodType;
        this.title = title;
        this.questionNo = questionNo;
        this.sysType = sysType;
        this.imageArr = imageArr;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        // A null answer and an answer without "code" both become -1, so the failure branch also
        // covers a server that could not be reached.
        final int code = data == null ? -1 : data.optInt("code", -1);
        if (code != 0) {
            // This task does no background work. It is used only to reach the UI thread, so both
            // outcomes reach the callback on the same thread.
            new HAsyncTask<Void>() {
                @Override
                public HAsyncTaskExecuteResult<Void> runOnBackground(HAsyncTaskExecuteResult<Void> taskResult) {
                    return taskResult;
                }

                @Override
                public void runOnUIThread(HAsyncTaskExecuteResult<Void> result) {
                    if (callback != null) {
                        callback.onAddTopicStateChanged(code, 0, "");
                    }
                }
            }.execute();
            // Returning here keeps the storing task from running after a failure.
            return;
        }
        // optInt gives 0 when "tid" is absent, so a code-0 answer without it stores and reports
        // tid 0.
        final int tid = data.optInt("tid");
        final String tradeTitle = data.optString("personalized_trade_title");
        new HAsyncTask<Void>() {
            @Override
            public HAsyncTaskExecuteResult<Void> runOnBackground(HAsyncTaskExecuteResult<Void> taskResult) {
                // The row is built and written off the UI thread. Status 1, reply count 0 and an
                // empty image URL describe a question that has just been sent.
                QuestionInfo info = new QuestionInfo();
                info.setUserId(PesLoginManager.getInstance().getUid());
                info.setTid(tid);
                info.setStatus(1);
                info.setAgeWhenAsk(parseAge(content));
                info.setGenderWhenAsk(doctorId);
                info.setIsTreat(prodType);
                info.setDesc(title);
                // The send time is stored as local clock text in yyyy-MM-dd HH:mm:ss form, taken
                // from the device and not from the answer.
                info.setDate(DateUtils.getTimeStringByMillisecondsWithFormatString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                info.setReplyCount(0);
                info.setTreatResult(questionNo);
                info.setContinueTime(String.valueOf(sysType));
                info.setAskType(prodType);
                // A null image array counts as 0 images instead of throwing.
                info.setImgCount(imageArr == null ? 0 : imageArr.length);
                info.setImgDownloadUrl("");
                info.setIsDelete(0);
                info.setCustomExt(extra);
                info.setIsSendToHws(1);
                DBManager.getInstance().getHealthDBHelper().getDbQuestion().addQuestionToDb(info);
                return taskResult;
            }

            @Override
            public void runOnUIThread(HAsyncTaskExecuteResult<Void> result) {
                // The report and the callback run here on the UI thread, after the background step
                // has returned its result.
                manager.submitUserAskData(prodType, title, doctorId, content);
                if (callback != null) {
                    callback.onAddTopicStateChanged(0, tid, tradeTitle);
                }
            }
        }.execute();
    }

    /** The age text ("35 years") as a number of years; 0 when it holds no digits. */
    static int parseAge(String age) {
        StringBuilder digits = new StringBuilder();
        // A null age skips the loop and gives 0.
        for (int i = 0; age != null && i < age.length(); i++) {
            char c = age.charAt(i);
            // Only the first run of digits is kept. Leading non-digits are skipped, and the first
            // non-digit after a digit stops the scan, so "age 35, 2 kids" gives 35.
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (digits.length() > 0) {
                break;
            }
        }
        // A digit run longer than an int can hold makes parseInt throw NumberFormatException.
        return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
    }
}
