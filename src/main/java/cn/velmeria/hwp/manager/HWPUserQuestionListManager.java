/*
 * Starts a UserQuestionListTask for one page of the token holder's questions; the nested callback
 * receives a state code, a page string and a JSON object.
 */
package cn.velmeria.hwp.manager;

import org.json.JSONObject;

public class HWPUserQuestionListManager {

    public static void getUserQuestionLists(String token, int currentPage, HWPOnGetUserQuestionListCallback callback) {
        new UserQuestionListTask(token, currentPage, callback).execute();
    }

    public interface HWPOnGetUserQuestionListCallback {
        void onGetUserQuestionListChanged(int state, String pageList, JSONObject jsonArray);
    }
}
